/*
 * Carries one set of margin and account figures as text, with a getter and setter for each of
 * thirteen String fields. Every field is a String, the amounts included, so a caller has to parse
 * them before doing arithmetic. The no-argument constructor sets each field to an empty string, so
 * getters return "" rather than null until a setter stores a value.
 */
package in.bririlix.ray.ray_mobile.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class CashItem implements Serializable{
    private String category;
    private String segment;
    /**
     * Amounts such as margin_available are kept as Strings, so an unset value is "" and
     * Double.parseDouble on it throws NumberFormatException.
     */
    private String margin_available;
    private String margin_used;
    private String total_acc_value;
    private String pay_in;
    private String pay_out;
    private String premium_present;
    private String collateral;
    private String adhoc_margin;
    private String span_margin;
    private String exposure_margin;
    private String var_margin;
    /**
     * Initializes every field to "" so that reading or concatenating a freshly built item yields
     * empty text instead of null.
     */
    public CashItem() {
        category = "";
        segment = "";
        margin_available = "";
        margin_used = "";
        total_acc_value = "";
        pay_in = "";
        pay_out = "";
        premium_present = "";
        collateral = "";
        adhoc_margin = "";
        span_margin = "";
        exposure_margin = "";
        var_margin = "";
    }
    /**
     * Accessors put the field name after get or set without capitalizing it, so they read as
     * getexposure_margin, getspan_margin and so on.
     */
    public String getexposure_margin() {
        return exposure_margin;
    }
    public void setexposure_margin(String exposure_margin) {
        this.exposure_margin = exposure_margin;
    }
    public String getvar_margin() {
        return var_margin;
    }

    public void setvar_margin(String var_margin) {
        this.var_margin = var_margin;
    }

    public String getpremium_present() {
        return premium_present;
    }
    public void setpremium_present(String premium_present) {
        this.premium_present = premium_present;
    }
    public String getcollateral() {
        return collateral;
    }
    public void setcollateral(String collateral) {
        this.collateral = collateral;
    }
    public String getadhoc_margin() {
        return adhoc_margin;
    }
    public void setadhoc_margin(String adhoc_margin) {
        this.adhoc_margin = adhoc_margin;
    }
    public String getspan_margin() {
        return span_margin;
    }
    public void setspan_margin(String span_margin) {
        this.span_margin = span_margin;
    }

    public String getcategory() {
        return category;
    }
    public void setcategory(String category) {
        this.category = category;
    }
    public String getsegment() {
        return segment;
    }
    public void setsegment(String segment) {
        this.segment = segment;
    }
    public String getmargin_available() {
        return margin_available;
    }
    public void setmargin_available(String margin_available) {
        this.margin_available = margin_available;
    }
    public String getmargin_used() {
        return margin_used;
    }
    public void setmargin_used(String margin_used) {
        this.margin_used = margin_used;
    }
    public String gettotal_acc_value() {
        return total_acc_value;
    }
    public void settotal_acc_value(String total_acc_value) {
        this.total_acc_value = total_acc_value;
    }
    public String getpay_in() {
        return pay_in;
    }
    public void setpay_in(String pay_in) {
        this.pay_in = pay_in;
    }
    public String getpay_out() {
        return pay_out;
    }
    public void setpay_out(String pay_out) {
        this.pay_out = pay_out;
    }
}
