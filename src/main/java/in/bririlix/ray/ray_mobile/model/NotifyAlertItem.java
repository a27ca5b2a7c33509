/*
 * Holds one alert notification as mutable, Serializable state. It has identifying Strings, int
 * fields for generated_at, the two user_set_values, instrument_code and alert_id, and a nullable
 * Double new_value. The constructor sets each String to "", each int to 0 and new_value to null,
 * and every field has one getter and one setter with no validation.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

public class NotifyAlertItem implements Serializable{
    private String type;
    private String trading_symbol;
    private String seen;
    /**
     * id is a String while alert_id is an int; they are separate fields and nothing here links
     * them.
     */
    private String id;
    /**
     * generated_at is an int, so any value it carries is limited to the int range, at most
     * 2,147,483,647.
     */
    private int generated_at;
    /**
     * Unlike AlertItem, where the same names are Double, these are ints, so a fractional value
     * must be converted before the setter takes it; for example, (int) 12.75 gives 12.
     */
    private int user_set_values1;
    private int user_set_values2;
    /**
     * new_value alone starts as null rather than 0, so callers need a null check before unboxing
     * it.
     */
    private Double new_value;
    private int instrument_code;
    private String exchange;
    private String condition;
    private int alert_id;
    private String client_id;
    private String user_message;


    public NotifyAlertItem(){
        type = "";
        trading_symbol = "";
        seen = "";
        id = "";
        generated_at = 0;
        user_set_values1 = 0;
        user_set_values2 = 0;
        new_value = null;
        instrument_code = 0;
        exchange = "";
        condition = "";
        alert_id = 0;
        client_id = "";
        user_message = "";
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }
    public String gettype() {
        return type;
    }
    public void settype(String type) {
        this.type = type;
    }
    public String gettrading_symbol() {
        return trading_symbol;
    }
    public void settrading_symbol(String trading_symbol) {
        this.trading_symbol = trading_symbol;
    }
    public String getseen() {
        return seen;
    }
    public void setseen(String seen) {
        this.seen = seen;
    }
    public String getid() {
        return id;
    }
    public void setid(String id) {
        this.id = id;
    }
    public Double getnew_value() {
        return new_value;
    }
    public void setnew_value(Double new_value) {
        this.new_value = new_value;
    }
    public String getexchange() {
        return exchange;
    }
    public void setexchange(String exchange) {
        this.exchange = exchange;
    }
    public String getcondition() {
        return condition;
    }
    public void setcondition(String condition) {
        this.condition = condition;
    }
    public String getclient_id() {
        return client_id;
    }
    public void setclient_id(String client_id) {
        this.client_id = client_id;
    }
    public int getgenerated_at() {
        return generated_at;
    }
    public void setgenerated_at(int generated_at) {
        this.generated_at = generated_at;
    }
    public int getuser_set_values1() {
        return user_set_values1;
    }
    public void setuser_set_values1(int user_set_values1) {
        this.user_set_values1 = user_set_values1;
    }
    public int getuser_set_values2() {
        return user_set_values2;
    }
    public void setuser_set_values2(int user_set_values2) {
        this.user_set_values2 = user_set_values2;
    }
    public int getinstrument_code() {
        return instrument_code;
    }
    public void setinstrument_code(int instrument_code) {
        this.instrument_code = instrument_code;
    }
    public int getalert_id() {
        return alert_id;
    }
    public void setalert_id(int alert_id) {
        this.alert_id = alert_id;
    }
}
