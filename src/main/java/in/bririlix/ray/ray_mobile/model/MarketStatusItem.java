/*
 * Holds one status message, with its market_type, exchange and type as Strings plus an isVisible
 * flag, all mutable and Serializable. The constructor starts each String at "" and isVisible at
 * true, so a new item counts as visible until setisVisible(false) is called.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class MarketStatusItem implements Serializable {
    private String message;
    private String market_type;
    private String exchange;
    private String type;
    /**
     * Boxed Boolean, so setisVisible(null) is accepted and unboxing afterwards would throw.
     */
    private Boolean isVisible;
    public MarketStatusItem() {
        message = "";
        market_type = "";
        exchange = "";
        type = "";
        isVisible = true;
    }
    public String getmessage() {
        return message;
    }
    public void setmessage(String message) {
        this.message = message;
    }
    public String getmarket_type() {
        return market_type;
    }
    public void setmarket_type(String market_type) {
        this.market_type = market_type;
    }
    public String getexchange() {
        return exchange;
    }
    public void setexchange(String exchange) {
        this.exchange = exchange;
    }
    public String gettype() {
        return type;
    }
    public void settype(String type) {
        this.type = type;
    }
    public Boolean getisVisible() {
        return isVisible;
    }
    public void setisVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }
}
