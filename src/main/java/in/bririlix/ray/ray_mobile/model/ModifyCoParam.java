/*
 * Holds the identifiers of an existing order (nest_request_id, oms_order_id), its contract
 * (exchange, instrument_token), and the price, trigger price, order type, side, validity and
 * quantities for changing it. Jackson reads and writes it through the accessors, whose order
 * differs from the fields without effect on the data.
 */
package in.bririlix.ray.ray_mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifyCoParam {

    private String nest_request_id;
    private String oms_order_id;
    private String exchange;
    /**
     * long, so the token must be numeric; a token holding non-digit text cannot be bound.
     */
    private long instrument_token;
    /**
     * Prices are text, carried as given with no floating-point rounding, while the quantities are
     * int.
     */
    private String trigger_price;
    private String price;
    private String transaction_type;
    private String order_type;
    private String validity;
    /**
     * Primitive int: an unset quantity is sent or read as 0, never null.
     */
    private int quantity;
    /**
     * Defaults to 0 like quantity when not set.
     */
    private int disclosed_quantity;

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDisclosed_quantity() {
        return disclosed_quantity;
    }

    public void setDisclosed_quantity(int disclosed_quantity) {
        this.disclosed_quantity = disclosed_quantity;
    }

    public String getNest_request_id() {
        return nest_request_id;
    }

    public void setNest_request_id(String nest_request_id) {
        this.nest_request_id = nest_request_id;
    }

    public String getOms_order_id() {
        return oms_order_id;
    }

    public void setOms_order_id(String oms_order_id) {
        this.oms_order_id = oms_order_id;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public long getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(long instrument_token) {
        this.instrument_token = instrument_token;
    }

    public String getTrigger_price() {
        return trigger_price;
    }

    public void setTrigger_price(String trigger_price) {
        this.trigger_price = trigger_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
