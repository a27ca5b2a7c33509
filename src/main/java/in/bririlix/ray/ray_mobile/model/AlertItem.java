/*
 * Holds one alert record as plain mutable state, with a getter and setter for most fields, and
 * implements Serializable so instances can be written with Java object serialization. The String
 * fields start as empty strings and the two user_set_values fields start as null, so only those
 * two can tell an unset value apart from a real one.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class AlertItem implements Serializable {
    private String symbol = "";
    private String exchange = "";
    private String status = "";
    private String user_message = "";
    private String condition_type = "";
    private String frequency = "";
    /**
     * Boxed Double so that null can mean not set; unboxing a null from getuser_set_values1 into a
     * double throws NullPointerException.
     */
    private Double user_set_values1 = null;
    private Double user_set_values2 = null;
    private int wait_time = 0;
    /**
     * token and expiry have no initializer, so they start at 0 as Java long fields do.
     */
    private long token;
    private long expiry;
    private int id = 0;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public String getUser_message() {
        return user_message;
    }
    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }
    public String getcondition_type() {
        return condition_type;
    }
    public void setcondition_type(String condition_type) {
        this.condition_type = condition_type;
    }
    public String getexchange() {
        return exchange;
    }
    public void setexchange(String exchange) {
        this.exchange = exchange;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public int getid() {
        return id;
    }
    public void setid(int id) {
        this.id = id;
    }
    public int getwait_time() {
        return wait_time;
    }
    public void setwait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public Double getuser_set_values1() {
        return user_set_values1;
    }
    public void setuser_set_values1(Double user_set_values1) {
        this.user_set_values1 = user_set_values1;
    }
    public Double getuser_set_values2() {
        return user_set_values2;
    }
    public void setuser_set_values2(Double user_set_values2) {
        this.user_set_values2 = user_set_values2;
    }
    public void setclient_id(String client_id) {

    }
}
