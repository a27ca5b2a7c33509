/*
 * Holds the fields of an alert to be added: exchange and instrument token, a condition with its
 * user-set numeric values, a wait time, a message, a frequency, an expiry and the state after
 * expiry. It is a mutable bean with a getter and setter per field and no checks, so object fields
 * stay null and expiry stays 0 until set.
 */
package in.bririlix.ray.ray_mobile.model;

import java.util.ArrayList;

public class AddAlertParam {

    private String exchange;
    private String condition;
    /**
     * Held as text here, unlike the long token in the order parameter classes.
     */
    private String instrument_token;
    private String wait_time;
    private String user_message;
    private String state_after_expiry;
    private String frequency;
    /**
     * Primitive long, so an unset expiry is 0, not absent.
     */
    private long expiry;
    /**
     * Stored and returned by reference: the getter hands back this same list, so a caller changing
     * it changes the alert.
     */
    private ArrayList<Double> user_set_values;

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getInstrument_token() {
        return instrument_token;
    }

    public void setInstrument_token(String instrument_token) {
        this.instrument_token = instrument_token;
    }

    public String getWait_time() {
        return wait_time;
    }

    public void setWait_time(String wait_time) {
        this.wait_time = wait_time;
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public String getState_after_expiry() {
        return state_after_expiry;
    }

    public void setState_after_expiry(String state_after_expiry) {
        this.state_after_expiry = state_after_expiry;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public ArrayList<Double> getUser_set_values() {
        return user_set_values;
    }

    public void setUser_set_values(ArrayList<Double> user_set_values) {
        this.user_set_values = user_set_values;
    }
}
