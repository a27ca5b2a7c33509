/*
 * Response envelope for an upgrade check: a status, a message and a CheckUpgradeDataItem payload,
 * filled by Jackson through the setters.
 */
package in.bririlix.ray.ray_mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckUpgrade {

    private String status;
    private String message;
    private CheckUpgradeDataItem data;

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

    public CheckUpgradeDataItem getData() {
        return data;
    }

    public void setData(CheckUpgradeDataItem data) {
        this.data = data;
    }
}
