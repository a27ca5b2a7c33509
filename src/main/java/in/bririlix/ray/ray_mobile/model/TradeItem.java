/*
 * Holds one executed trade as a mutable, serializable bean whose accessors each read or overwrite
 * one field with no checks. Text fields start as "", the two times and the instrument token as 0,
 * and trade_price as null. Accessor names keep the lowercase field name after get or set, as in
 * gettrade_price and setexchange, so callers must use those exact spellings.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class TradeItem implements Serializable
{
    /**
     * user_order_id, oms_order_id, exchange_order_id and trade_id are kept as separate strings,
     * and nothing here checks that they point to the same order.
     */
    private  String user_order_id    = "";
    private  String transaction_type     = "";
    private  String trading_symbol   = "";
    private  String trade_id   = "";
    private  String product     = "";
    /**
     * order_entry_time and exchange_time are longs that default to 0.
     */
    private  long order_entry_time        = 0;
    private  String oms_order_id      = "";
    private  long instrument_token      = 0;
    /**
     * filled_quantity is a String here but an int in the order model, so values moved between the
     * two need parsing or formatting.
     */
    private  String filled_quantity         = "";
    private  long exchange_time         = 0;
    private  String exchange_order_id        = "";
    private  String exchange        = "";
    /**
     * trade_price stays null until set, so unboxing it before then throws a NullPointerException.
     */
    private  Double trade_price        = null;

    public Double gettrade_price() {
        return trade_price;
    }

    public void settrade_price(Double trade_price) {
        this.trade_price = trade_price;
    }


    public String getexchange() {
        return exchange;
    }

    public void setexchange(String exchange) {
        this.exchange = exchange;
    }

    public String getexchange_order_id() {
        return exchange_order_id;
    }

    public void setexchange_order_id(String exchange_order_id) {
        this.exchange_order_id = exchange_order_id;
    }

    public long getexchange_time() {
        return exchange_time;
    }

    public void setexchange_time(long exchange_time) {
        this.exchange_time = exchange_time;
    }

    public String getfilled_quantity() {
        return filled_quantity;
    }

    public void setfilled_quantity(String filled_quantity) {
        this.filled_quantity = filled_quantity;
    }

    public String getoms_order_id() {
        return oms_order_id;
    }

    public void setoms_order_id(String oms_order_id) {
        this.oms_order_id = oms_order_id;
    }

    public long getinstrument_token() {
        return instrument_token;
    }

    public void setinstrument_token(long instrument_token) {
        this.instrument_token = instrument_token;
    }

    public long getorder_entry_time() {
        return order_entry_time;
    }

    public void setorder_entry_time(long order_entry_time) {
        this.order_entry_time = order_entry_time;
    }


    public String getproduct() {
        return product;
    }

    public void setproduct(String product) {
        this.product = product;
    }

    public String getuser_order_id() {
        return user_order_id;
    }

    public void setuser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public String gettrade_id() {
        return trade_id;
    }

    public void settrade_id(String trade_id) {
        this.trade_id = trade_id;
    }


    public String gettransaction_type() {
        return transaction_type;
    }

    public void settransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String gettrading_symbol() {
        return trading_symbol;
    }

    public void settrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }







}
