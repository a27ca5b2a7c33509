/*
 * Plain holder for a login id, a password and a device string, each null until its setter runs,
 * with no checks on any value.
 */
package in.bririlix.ray.ray_mobile.model;

public class LoginKtParam {

    private String login_id;
    private String password;
    private String device;

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
