/*
 * Holds one position record as a mutable, serializable bean whose getters and setters read and
 * overwrite single fields with no checks, parsing or arithmetic. Quantities, prices, amounts and
 * profit figures are mostly held as text, and six of the amount and price fields each have a
 * matching _mtm twin kept apart from them. Only pandl, pchange and buy_avg hold numbers as boxed
 * Doubles. The remaining non-text fields are a long multiplier, an int isColor and a Boolean
 * enabled flag, so any sum or parse across fields is left to the caller.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class PositionItem implements Serializable {

     /**
      * Quantities such as cf_buy_quantity and net_quantity are strings, so a caller must parse
      * them before doing arithmetic and must handle "" when nothing was set.
      */
     private String cf_buy_quantity    = "";
    private String cf_sell_quantity    = "";
    /**
     * unrealised_pnl, realised_pnl and m2m are separate strings, and none is computed from another
     * here.
     */
    private String unrealised_pnl    = "";
    private String trading_symbol    = "";
    private String strike_price   = "";
    private String sell_quantity   = "";
    private String realised_pnl   = "";
    private String product    = "";
    private String net_quantity    = "";
    private String m2m    = "";
    private String ltp    = "";
    /**
     * instrument_token is a String in this class, while the order and trade models hold it as a
     * long.
     */
    private String instrument_token    = "";
    private String exchange    = "";
    private String buy_quantity    = "";
    private String total_sell_quantity    = "";
    private String total_buy_quantity    = "";
    private String bep    = "";
    /**
     * multiplier is 0 until set, so a caller that divides by it must check it first.
     */
    private long multiplier =0;
    /**
     * isColor is an int defaulting to 0, and only its own getter and setter touch it.
     */
    private int isColor=0;
    /**
     * enabled is a boxed Boolean that starts as false. setEnabled accepts null, and a caller that
     * unboxes getEnabled's result after that gets a NullPointerException.
     */
    private Boolean enabled = false;

    private String average_sell_price    = "";
    private String average_buy_price    = "";
    private String buy_amount    = "";
    private String sell_amount   = "";
    private String net_amount   = "";
    private String close_price    = "";
    private String type   = "";

    /**
     * Each _mtm field mirrors one of the amount and price fields above it by name but is set
     * independently. For example, writing average_buy_price leaves average_buy_price_mtm as it
     * was.
     */
    private String average_buy_price_mtm="";
    private String average_sell_price_mtm = "";
    private String buy_amount_mtm     = "";
    private String sell_amount_mtm    = "";
    private String net_amount_mtm    = "";
    private String close_price_mtm    = "";

    /**
     * pandl and pchange default to 0.0 while buy_avg starts as null, so of these three only
     * buy_avg can be null on a fresh instance.
     */
    private Double pandl = 0.0;
    private Double pchange = 0.0;
    private Double buy_avg = null;



    /**
     * The constructor is empty, so every field takes the initial value given at its declaration.
     */
    public PositionItem()
    {

    }

    public String getType()
    {
        return type;
    }

    public void setType(String type_)
    {
        type=type_;
    }


    public String getAverage_sell_price() {
        return average_sell_price;
    }

    public void setAverage_sell_price(String average_sell_price) {
        this.average_sell_price = average_sell_price;
    }

    public String getAverage_buy_price() {
        return average_buy_price;
    }

    public void setAverage_buy_price(String average_buy_price) {
        this.average_buy_price = average_buy_price;
    }

    public String getBuy_amount() {
        return buy_amount;
    }

    public void setBuy_amount(String buy_amount) {
        this.buy_amount = buy_amount;
    }

    public String getNet_amount() {
        return net_amount;
    }

    public void setNet_amount(String net_amount) {
        this.net_amount = net_amount;
    }

    public String getSell_amount() {
        return sell_amount;
    }

    public void setSell_amount(String sell_amount) {
        this.sell_amount = sell_amount;
    }

    public String getClose_price() {
        return close_price;
    }

    public void setClose_price(String close_price) {
        this.close_price = close_price;
    }


    public String getAverage_sell_price_mtm()
    {
    return average_sell_price_mtm;
    }


    public void setAverage_sell_price_mtm(String average_sell_price_mtm)
    {
        this.average_sell_price_mtm = average_sell_price_mtm;
    }


    public String getBuy_amount_mtm()
    {
        return buy_amount_mtm;
    }


    public void setBuy_amount_mtm(String buy_amount_mtm)
    {
        this.buy_amount_mtm = buy_amount_mtm;
    }

    public String getNet_amount_mtm() {
        return net_amount_mtm;
    }

    public void setNet_amount_mtm(String net_amount_mtm) {
        this.net_amount_mtm = net_amount_mtm;
    }
    public String getSell_amount_mtm()
    {
        return sell_amount_mtm;
    }

    public void setSell_amount_mtm(String sell_amount_mtm)
    {
        this.sell_amount_mtm = sell_amount_mtm;
    }

    public String getAverage_buy_price_mtm()
    {
        return average_buy_price_mtm;
    }


    public void setAverage_buy_price_mtm(String average_buy_price_mtm)
    {
        this.average_buy_price_mtm = average_buy_price_mtm;
    }



    public String getClose_price_mtm() {
        return close_price_mtm;
    }

    public void setClose_price_mtm(String close_price_mtm) {
        this.close_price_mtm = close_price_mtm;
    }



    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled( Boolean enabled_par)
    {
        enabled=enabled_par;
    }



    public String getCf_buy_quantity()
    {
        return cf_buy_quantity;
    }

    public void setCf_buy_quantity(String cf_buy_quantity_par)
    {
        cf_buy_quantity=cf_buy_quantity_par;
    }




    public String getTotal_sell_quantity()
    {
        return total_sell_quantity;
    }

    public void setTotal_sell_quantity(String total_sell_quantity_par)
    {
        total_sell_quantity=total_sell_quantity_par;
    }


    public String getTotal_buy_quantity()
    {
        return total_buy_quantity;
    }

    public void setTotal_buy_quantity(String total_buy_quantity_par)
    {
        total_buy_quantity=total_buy_quantity_par;
    }

    public String getCf_sell_quantity() {
        return cf_sell_quantity;
    }

    public void setCf_sell_quantity(String cf_sell_quantity) {
        this.cf_sell_quantity = cf_sell_quantity;
    }

       /**
        * The accessors for buy_avg, pandl, pchange and isColor keep a lowercase letter after get
        * and set, unlike the capitalised names elsewhere in this class, so callers must use these
        * exact spellings.
        */
       public Double getbuy_avg()
    {
        return buy_avg;
    }

    public void setbuy_avg( Double buy_avg_)
    {
        buy_avg=buy_avg_;
    }

       public Double getpandl()
       {
            return pandl;
      }

       public void setpandl( Double pandlr)
    {
         pandl=pandlr;
    }

       public Double getpchange()
    {
    return pchange;
    }

    public void setpchange( Double pchanger)
    {
        pchange=pchanger;
    }



     public String getUnrealised_pnl() {
        return unrealised_pnl;
    }

    public void setUnrealised_pnl(String unrealised_pnl) {
        this.unrealised_pnl = unrealised_pnl;
    }

    public String getTrading_symbol() {
        return trading_symbol;
    }

    public void setTrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }

    public String getStrike_price() {
        return strike_price;
    }

    public void setStrike_price(String strike_price) {
        this.strike_price = strike_price;
    }

    public String getSell_quantity() {
        return sell_quantity;
    }

    public void setSell_quantity(String sell_quantity) {
        this.sell_quantity = sell_quantity;
    }

    public String getRealised_pnl() {
        return realised_pnl;
    }

    public void setRealised_pnl(String realised_pnl) {
        this.realised_pnl = realised_pnl;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getNet_quantity() {
        return net_quantity;
    }

    public void setNet_quantity(String net_quantity) {
        this.net_quantity = net_quantity;
    }

    public String getM2m() {
        return m2m;
    }

    public void setM2m(String m2m) {
        this.m2m = m2m;
    }

    public String getLtp() {
        return ltp;
    }

    public void setLtp(String ltp) {
        this.ltp = ltp;
    }

    public String getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(String instrument_token) {
        this.instrument_token = instrument_token;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getBuy_quantity() {
        return buy_quantity;
    }

    public void setBuy_quantity(String buy_quantity) {
        this.buy_quantity = buy_quantity;
    }

    public String getBep() {
        return bep;
    }

    public void setBep(String bep) {
        this.bep = bep;
    }

    public long getMultiplier() {
            return multiplier;
        }

        public void setMultiplier(long multiplier) {
            this.multiplier = multiplier;
        }



    public int getisColor()
    {
    return isColor;
    }

    public void setisColor( int isColor_par)
    {
        isColor=isColor_par;
    }



}
