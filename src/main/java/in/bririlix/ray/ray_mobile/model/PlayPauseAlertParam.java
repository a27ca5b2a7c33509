/*
 * Wraps one status string for pausing or resuming an alert, null until set.
 */
package in.bririlix.ray.ray_mobile.model;

public class PlayPauseAlertParam {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
