/*
 * Stores one holding as mutable, Serializable state. Identifiers, quantities and prices are mostly
 * Strings, while pandl, pchange, buy_avg and buy_avg_mtm are boxed Doubles. The no-argument
 * constructor sets every String to "", starts pandl and pchange at 0.0 and leaves buy_avg and
 * buy_avg_mtm null, so a fresh item reports zero for the first pair and no value for the second.
 * Each field has one getter and one setter, with no validation.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class HoldingItem implements Serializable {
    private String used_quantity;
    private String trading_symbol;
    private String t1_quantity;
    /**
     * Quantities are Strings, so summing them needs parsing, and an empty "" will not parse as a
     * number.
     */
    private String quantity;
    private String product;
    private String nse_ltp;
    private String instrument_token;
    private String collateral_quantity;
    private String bse_ltp;
    /**
     * pandl and pchange are boxed Doubles that a setter can still set to null, even though the
     * constructor starts them at 0.0.
     */
    private Double pandl;
    private Double pchange;
    private String exchange;
    private Double buy_avg;
    private Double buy_avg_mtm;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getbuy_avg_mtm() {
        return buy_avg_mtm;
    }

    public void setbuy_avg_mtm(Double buy_avg_mtm) {
        this.buy_avg_mtm = buy_avg_mtm;
    }

    public Double getbuy_avg() {
        return buy_avg;
    }

    public void setbuy_avg(Double buy_avg) {
        this.buy_avg = buy_avg;
    }

    public String getbse_ltp() {
        return bse_ltp;
    }

    public void setbse_ltp(String bse_ltp) {
        this.bse_ltp = bse_ltp;
    }

    public Double getpandl() {
        return pandl;
    }

    public void setpandl(Double pandl) {
        this.pandl = pandl;
    }

    public Double getpchange() {
        return pchange;
    }

    public void setpchange(Double pchange) {
        this.pchange = pchange;
    }

    public HoldingItem() {
        used_quantity = "";
        trading_symbol = "";
        t1_quantity = "";
        quantity = "";
        product = "";
        nse_ltp = "";
        instrument_token = "";
        collateral_quantity = "";
        bse_ltp = "";
        // Chained assignment: pchange receives a boxed 0.0 and pandl then receives that same
        // Double. Double is immutable, so a later setter on one field does not change the other.
        pandl = pchange = 0.0;
        exchange = "";
        // buy_avg and buy_avg_mtm stay null until set, so unboxing them to double before a setter
        // runs throws NullPointerException.
        buy_avg = null;
        buy_avg_mtm = null;
        type = "";
    }

    public String getUsed_quantity() {
        return used_quantity;
    }

    public void setUsed_quantity(String used_quantity) {
        this.used_quantity = used_quantity;
    }
    public String gettrading_symbol() {
        return trading_symbol;
    }
    public void settrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }
    public String gett1_quantity() {
        return t1_quantity;
    }

    public void sett1_quantity(String t1_quantity) {
        this.t1_quantity = t1_quantity;
    }

    public String getquantity() {
        return quantity;
    }

    public void setquantity(String quantity) {
        this.quantity = quantity;
    }
    public String getproduct() {
        return product;
    }

    public void setproduct(String product) {
        this.product = product;
    }

    public String getnse_ltp() {
        return nse_ltp;
    }

    public void setnse_ltp(String nse_ltp) {
        this.nse_ltp = nse_ltp;
    }

    public String getcollateral_quantity() {
        return collateral_quantity;
    }

    public void setcollateral_quantity(String collateral_quantity) {
        this.collateral_quantity = collateral_quantity;
    }

    public String getinstrument_token() {
        return instrument_token;
    }

    public void setinstrument_token(String instrument_token) {
        this.instrument_token = instrument_token;
    }
    public String getexchange() {
        return exchange;
    }

    public void setexchange(String exchange) {
        this.exchange = exchange;
    }
}
