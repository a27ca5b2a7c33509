package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class TradeItem implements Serializable
{
    private  String user_order_id    = "";
    private  String transaction_type     = "";
    private  String trading_symbol   = "";
    private  String trade_id   = "";
    private  String product     = "";
    private  long order_entry_time        = 0;
    private  String oms_order_id      = "";
    private  long instrument_token      = 0;
    private  String filled_quantity         = "";
    private  long exchange_time         = 0;
    private  String exchange_order_id        = "";
    private  String exchange        = "";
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

    public void setexchange(String trade_price) {
        this.exchange = trade_price;
    }

    public String getexchange_order_id() {
        return exchange_order_id;
    }

    public void setexchange_order_id(String trade_price) {
        this.exchange_order_id = trade_price;
    }

    public long getexchange_time() {
        return exchange_time;
    }

    public void setexchange_time(long trade_price) {
        this.exchange_time = trade_price;
    }

    public String getfilled_quantity() {
        return filled_quantity;
    }

    public void setfilled_quantity(String trade_price) {
        this.filled_quantity = trade_price;
    }

    public String getoms_order_id() {
        return oms_order_id;
    }

    public void setoms_order_id(String trade_price) {
        this.oms_order_id = trade_price;
    }

    public long getinstrument_token() {
        return instrument_token;
    }

    public void setinstrument_token(long trade_price) {
        this.instrument_token = trade_price;
    }

    public long getorder_entry_time() {
        return order_entry_time;
    }

    public void setorder_entry_time(long trade_price) {
        this.order_entry_time = trade_price;
    }


    public String getproduct() {
        return product;
    }

    public void setproduct(String trade_price) {
        this.product = trade_price;
    }

    public String getuser_order_id() {
        return user_order_id;
    }

    public void setuser_order_id(String trade_price) {
        this.user_order_id = trade_price;
    }

    public String gettrade_id() {
        return trade_id;
    }

    public void settrade_id(String trade_price) {
        this.trade_id = trade_price;
    }


    public String gettransaction_type() {
        return transaction_type;
    }

    public void settransaction_type(String trade_price) {
        this.transaction_type = trade_price;
    }

    public String gettrading_symbol() {
        return trading_symbol;
    }

    public void settrading_symbol(String trade_price) {
        this.trading_symbol = trade_price;
    }







}
