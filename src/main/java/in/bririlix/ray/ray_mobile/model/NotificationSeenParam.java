/*
 * Wraps one seen value, held as a String, as a parameter object.
 */
package in.bririlix.ray.ray_mobile.model;

public class NotificationSeenParam {
    private String seen;

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }
}
