/*
 * Carries a login id, PAN number and email address for a password reset, each a nullable String
 * with plain accessors and no validation.
 */
package in.bririlix.ray.ray_mobile.model;

public class ResetPasswordParam {

    private String login_id;
    /**
     * Values are passed as given; any trimming or case handling is left to the caller.
     */
    private String pan_number;
    private String email_address;

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getPan_number() {
        return pan_number;
    }

    public void setPan_number(String pan_number) {
        this.pan_number = pan_number;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }
}
