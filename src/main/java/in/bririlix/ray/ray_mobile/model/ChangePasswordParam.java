/*
 * Groups the old and new values of two passwords, plus a Boolean flag, into one mutable parameter
 * object with a getter and setter for each.
 */
package in.bririlix.ray.ray_mobile.model;

public class ChangePasswordParam {
    /**
     * No field has an initializer, so each String stays null until its setter runs.
     */
    private String old_login_password;
    private String new_login_password;
    private String old_trans_password;
    private String new_trans_password;
    /**
     * Boxed Boolean that starts as null, so unboxing getChange_transaction_flag() in an if
     * statement throws NullPointerException until a setter stores true or false.
     */
    private Boolean change_transaction_flag;

    public String getOld_login_password() {
        return old_login_password;
    }

    public void setOld_login_password(String old_login_password) {
        this.old_login_password = old_login_password;
    }

    public String getNew_login_password() {
        return new_login_password;
    }

    public void setNew_login_password(String new_login_password) {
        this.new_login_password = new_login_password;
    }

    public String getOld_trans_password() {
        return old_trans_password;
    }

    public void setOld_trans_password(String old_trans_password) {
        this.old_trans_password = old_trans_password;
    }

    public String getNew_trans_password() {
        return new_trans_password;
    }

    public void setNew_trans_password(String new_trans_password) {
        this.new_trans_password = new_trans_password;
    }

    public Boolean getChange_transaction_flag() {
        return change_transaction_flag;
    }

    public void setChange_transaction_flag(Boolean change_transaction_flag) {
        this.change_transaction_flag = change_transaction_flag;
    }
}
