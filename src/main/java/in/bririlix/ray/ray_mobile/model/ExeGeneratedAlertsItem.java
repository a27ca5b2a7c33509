/*
 * Realm model for one executed alert. It holds the order details it reports (symbol, token,
 * exchange, side, order and product types, price, trigger price, lot size, strategy, source), a
 * title and message, a time string, and localTime, a long set by callers. Every field is persisted
 * because none is marked ignored, and there is no primary key, so saving the same alert twice
 * stores two rows.
 */
package in.bririlix.ray.ray_mobile.model;

import io.realm.RealmObject;

// An executed-alert push message, kept in Realm for the notification screen.
public class ExeGeneratedAlertsItem extends RealmObject {

    private String trading_symbol;
    private String source;
    private String ordertype;
    private String time;
    private String price;
    private String title;
    private String token;
    private String lotsize;
    private String triggerprice;
    private String order_side;
    private String message;
    /**
     * producttpe and the other field names are used as they stand; renaming one makes a different
     * Realm column and needs a schema migration.
     */
    private String producttpe;
    private String strategy;
    private String exchange;
    /**
     * Primitive long, 0 until set; unlike the time string it can be sorted or compared numerically
     * in a Realm query.
     */
    private long localTime;

    public String getTrading_symbol() {
        return trading_symbol;
    }

    public void setTrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLotsize() {
        return lotsize;
    }

    public void setLotsize(String lotsize) {
        this.lotsize = lotsize;
    }

    public String getTriggerprice() {
        return triggerprice;
    }

    public void setTriggerprice(String triggerprice) {
        this.triggerprice = triggerprice;
    }

    public String getOrder_side() {
        return order_side;
    }

    public void setOrder_side(String order_side) {
        this.order_side = order_side;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProducttpe() {
        return producttpe;
    }

    public void setProducttpe(String producttpe) {
        this.producttpe = producttpe;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }
}
