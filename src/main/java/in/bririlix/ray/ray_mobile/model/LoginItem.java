/*
 * Login response envelope with a status, a message and a LoginDataItem payload, set by Jackson via
 * the setters; data stays null when the response omits it.
 */
package in.bririlix.ray.ray_mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra response fields are ignored rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginItem {

    private String status;
    private String message;
    private LoginDataItem data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginDataItem getData() {
        return data;
    }

    public void setData(LoginDataItem data) {
        this.data = data;
    }
}
