/*
 * Holds one order notification as mutable, Serializable state: ten String fields, four int fields
 * for generated_at and the three quantities, and Double price and trigger_price. The constructor
 * sets every String to "", every int to 0 and both Doubles to null. Each field has one getter and
 * one setter, with no checks.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding, removing
 * or renaming fields changes it.
 */
public class NotifyOrderItem implements Serializable{
    private String type;
    private String order_type;
    private String oms_order_id;
    private String client_id;
    private String trading_symbol;
    private String seen;
    private String id;
    private String order_status;
    private String transaction_type;
    /**
     * rejection_reason starts as "" like the other Strings, so an unset value cannot be told apart
     * from one explicitly set to empty.
     */
    private String rejection_reason;
    private int generated_at;
    /**
     * quantity, remaining_quantity and filled_quantity are set independently, and nothing here
     * checks how they relate. Values of 10, 4 and 6 are stored just as given, and so are 10, 4 and
     * 3.
     */
    private int quantity;
    private int remaining_quantity;
    private int filled_quantity;
    /**
     * price and trigger_price are boxed Doubles that the constructor leaves null, so unboxing them
     * before a setter runs throws NullPointerException.
     */
    private Double price;
    private Double trigger_price;

    public NotifyOrderItem(){
        type = "";
        order_type = "";
        oms_order_id = "";
        client_id = "";
        trading_symbol = "";
        seen = "";
        id = "";
        order_status = "";
        transaction_type = "";
        rejection_reason = "";
        generated_at = 0;
        quantity = 0;
        remaining_quantity = 0;
        filled_quantity = 0;
        price = null;
        trigger_price = null;
    }
    /**
     * Accessors keep the field name lowercase after get and set, as in gettype and
     * getorder_status.
     */
    public String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }

    public String getorder_type() {
        return order_type;
    }
    public void setorder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getrejection_reason() {
        return rejection_reason;
    }
    public void setrejection_reason(String rejection_reason) {
        this.rejection_reason = rejection_reason;
    }
    public String getoms_order_id() {
        return oms_order_id;
    }
    public void setoms_order_id(String oms_order_id) {
        this.oms_order_id = oms_order_id;
    }
    public String getclient_id() {
        return client_id;
    }
    public void setclient_id(String client_id) {
        this.client_id = client_id;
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
    public int getgenerated_at() {
        return generated_at;
    }
    public void setgenerated_at(int generated_at) {
        this.generated_at = generated_at;
    }

    public int getquantity() {
        return quantity;
    }
    public void setquantity(int quantity) {
        this.quantity = quantity;
    }

    public int getremaining_quantity() {
        return remaining_quantity;
    }
    public void setremaining_quantity(int remaining_quantity) {
        this.remaining_quantity = remaining_quantity;
    }

    public int getfilled_quantity() {
        return filled_quantity;
    }
    public void setfilled_quantity(int filled_quantity) {
        this.filled_quantity = filled_quantity;
    }

    public String getid() {
        return id;
    }
    public void setid(String id) {
        this.id = id;
    }


    public String getorder_status() {
        return order_status;
    }
    public void setorder_status(String order_status) {
        this.order_status = order_status;
    }

    public String gettransaction_type() {
        return transaction_type;
    }
    public void settransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }
    public Double getprice() {
        return price;
    }
    public void setprice(Double price) {
        this.price = price;
    }
    public Double gettrigger_price() {
        return trigger_price;
    }
    public void settrigger_price(Double trigger_price) {
        this.trigger_price = trigger_price;
    }
}
