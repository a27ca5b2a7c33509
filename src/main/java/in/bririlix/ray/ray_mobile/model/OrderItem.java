/*
 * Holds one order record as a mutable, serializable bean. Each private field has a plain getter
 * that returns it and a setter that overwrites it, with no checks, conversion or derived values.
 * Text fields start as empty strings, quantities and times as zero, and the three decimal fields
 * as null, so a fresh instance reads as blank. Every field is a String, a boxed Double or a
 * primitive, so a whole instance can be written and read back through Java serialization.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public  class OrderItem implements Serializable
{
    /**
     * Every String field below starts as "", so its getter returns an empty string until a setter
     * stores something else, including null.
     */
    private String leg_order_indicator="";
    /**
     * orderstate and order_status are separate fields with separate accessors, and setting one
     * leaves the other unchanged.
     */
    private String orderstate = "";
    private String validity = "";
    private String user_order_id = "";
    /**
     * The trigger price is kept as text, unlike price and average_price, which are boxed Doubles.
     */
    private String trigger_price  = "";
    private String transaction_type  = "";
    private String trading_symbol   = "";
    private String rejection_reason   = "";
    private String product    = "";
    private String order_type    = "";
    private String order_status    = "";
    private String oms_order_id    = "";
    private String nest_request_id    = "";
    private String login_id    = "";
    private String exchange_order_id    = "";
    private String exchange    = "";
    private String client_id    = "";
    /**
     * average_price, lotsize and price are Double objects that stay null until set, so a caller
     * that unboxes one to double before its setter runs gets a NullPointerException.
     */
    private Double average_price    = null;
     /**
      * Quantities are int and default to 0. Nothing here ties remaining_quantity to quantity minus
      * filled_quantity, so each must be set on its own.
      */
     private int disclosed_quantity    = 0;
    /**
     * exchange_time and order_entry_time are longs that default to 0, so a caller cannot tell an
     * unset time from one that was set to zero.
     */
    private long exchange_time    = 0;
    private int filled_quantity    = 0;
    private long instrument_token    = 0;
    /**
     * lotsize is a Double, unlike the int quantity fields around it, so a value such as 50 reads
     * back as 50.0.
     */
    private Double lotsize    = null;
    private long order_entry_time    = 0;
    private Double price    = null;
    private int quantity    = 0;
    private int remaining_quantity    = 0;


    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * This accessor pair uses a camel-case name while the field keeps its underscores, as
     * getOrderState does for orderstate; the remaining accessors keep the underscores.
     */
    public String getLegOrderIndicator() {
        return leg_order_indicator;
    }

    public void setLegOrderIndicator(String leg_order_indicator) {
        this.leg_order_indicator = leg_order_indicator;
    }

    public String getOrderState() {
        return orderstate;
    }

    public void setOrderState(String orderstate) {
        this.orderstate = orderstate;
    }

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public String getTrigger_price() {
        return trigger_price;
    }

    public void setTrigger_price(String trigger_price) {
        this.trigger_price = trigger_price;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getTrading_symbol() {
        return trading_symbol;
    }

    public void setTrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }

    public String getRejection_reason() {
        return rejection_reason;
    }

    public void setRejection_reason(String rejection_reason) {
        this.rejection_reason = rejection_reason;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }


    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }


    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOms_order_id() {
        return oms_order_id;
    }

    public void setOms_order_id(String oms_order_id) {
        this.oms_order_id = oms_order_id;
    }

    public String getNest_request_id() {
        return nest_request_id;
    }

    public void setNest_request_id(String nest_request_id) {
        this.nest_request_id = nest_request_id;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getExchange_order_id() {
        return exchange_order_id;
    }

    public void setExchange_order_id(String exchange_order_id) {
        this.exchange_order_id = exchange_order_id;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public Double getAverage_price() {
        return average_price;
    }

    public void setAverage_price(Double average_price) {
        this.average_price = average_price;
    }

    public int getDisclosed_quantity() {
        return disclosed_quantity;
    }

    public void setDisclosed_quantity(int disclosed_quantity) {
        this.disclosed_quantity = disclosed_quantity;
    }

    public long getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(long exchange_time) {
        this.exchange_time = exchange_time;
    }

    public int getFilled_quantity() {
        return filled_quantity;
    }

    public void setFilled_quantity(int filled_quantity) {
        this.filled_quantity = filled_quantity;
    }

    public long getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(long instrument_token) {
        this.instrument_token = instrument_token;
    }

    public Double getLotsize() {
        return lotsize;
    }

    public void setLotsize(Double lotsize) {
        this.lotsize = lotsize;
    }

    public long getOrder_entry_time() {
        return order_entry_time;
    }

    public void setOrder_entry_time(long order_entry_time) {
        this.order_entry_time = order_entry_time;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getRemaining_quantity() {
        return remaining_quantity;
    }

    public void setRemaining_quantity(int remaining_quantity) {
        this.remaining_quantity = remaining_quantity;
    }
}
