/*
 * Holds the inputs of an order with a square-off value, a stop-loss value and an optional trailing
 * stop loss. These sit on top of the usual exchange, token, side, type, quantity, price, trigger
 * price, disclosed quantity, validity, and the user order and client ids. It is a mutable Jackson
 * bean, and the class annotation makes Jackson skip unknown properties in incoming JSON.
 */
package in.bririlix.ray.ray_mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderBoParam {

    private String exchange;
    /**
     * Numeric token as long, matching OrderParam and ModifyCoParam; the alert and conversion
     * classes keep it as a String.
     */
    private long instrument_token;
    private String transaction_type;
    private String order_type;
    /**
     * Primitive ints: quantity and disclosed_quantity are 0 when unset.
     */
    private int quantity;
    private String price;
    private String trigger_price;
    /**
     * Square-off, stop-loss and trailing stop-loss amounts are Strings, so their number format is
     * whatever the caller puts in.
     */
    private String square_off_value;
    private String stop_loss_value;
    private String trailing_stop_loss;
    private int disclosed_quantity;
    private String validity;
    private String user_order_id;
    private String client_id;
    /**
     * A primitive boolean defaulting to false; the trailing_stop_loss value sits next to it, and
     * the class does not tie one to the other.
     */
    private boolean is_trailing;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTrigger_price() {
        return trigger_price;
    }

    public void setTrigger_price(String trigger_price) {
        this.trigger_price = trigger_price;
    }

    public String getSquare_off_value() {
        return square_off_value;
    }

    public void setSquare_off_value(String square_off_value) {
        this.square_off_value = square_off_value;
    }

    public String getStop_loss_value() {
        return stop_loss_value;
    }

    public void setStop_loss_value(String stop_loss_value) {
        this.stop_loss_value = stop_loss_value;
    }

    public String getTrailing_stop_loss() {
        return trailing_stop_loss;
    }

    public void setTrailing_stop_loss(String trailing_stop_loss) {
        this.trailing_stop_loss = trailing_stop_loss;
    }

    public int getDisclosed_quantity() {
        return disclosed_quantity;
    }

    public void setDisclosed_quantity(int disclosed_quantity) {
        this.disclosed_quantity = disclosed_quantity;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * Named getIs_trailing rather than isIs_trailing, so Jackson strips "get" and sees the
     * property as is_trailing, the same as the field.
     */
    public boolean getIs_trailing() {
        return is_trailing;
    }

    public void setIs_trailing(boolean is_trailing) {
        this.is_trailing = is_trailing;
    }
}
