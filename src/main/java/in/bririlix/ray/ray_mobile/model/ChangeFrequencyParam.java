/*
 * Wraps one wait_time value, held as a String, for a frequency change.
 */
package in.bririlix.ray.ray_mobile.model;

public class ChangeFrequencyParam {
    private String wait_time;

    public String getWait_time() {
        return wait_time;
    }

    public void setWait_time(String wait_time) {
        this.wait_time = wait_time;
    }
}
