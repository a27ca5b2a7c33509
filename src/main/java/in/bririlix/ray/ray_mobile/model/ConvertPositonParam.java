/*
 * Carries a request to move a position from one product to another. The branch, broker, exchange,
 * instrument token and trading symbol identify it, product and product_to_change give the source
 * and target, and quantity, day_or_cf and transaction_type qualify it. Every field is a nullable
 * String with a plain getter and setter, so nothing is validated here.
 */
package in.bririlix.ray.ray_mobile.model;

public class ConvertPositonParam {

    private String branch_id;
    private String broker;
    private String exchange;
    /**
     * Token and quantity are text here, whereas OrderParam and ModifyCoParam hold the token as
     * long and the quantity as int.
     */
    private String instrument_token;
    private String product;
    private String product_to_change;
    private String quantity;
    private String day_or_cf;
    private String transaction_type;
    /**
     * trading_symbol travels alongside instrument_token; the class does not check that the two
     * refer to the same contract.
     */
    private String trading_symbol;

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(String instrument_token) {
        this.instrument_token = instrument_token;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProduct_to_change() {
        return product_to_change;
    }

    public void setProduct_to_change(String product_to_change) {
        this.product_to_change = product_to_change;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDay_or_cf() {
        return day_or_cf;
    }

    public void setDay_or_cf(String day_or_cf) {
        this.day_or_cf = day_or_cf;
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
}
