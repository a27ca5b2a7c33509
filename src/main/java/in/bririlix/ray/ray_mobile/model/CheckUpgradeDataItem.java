/*
 * Holds two Boolean answers, is_latest and force_upgrade, and each is null until set because
 * neither has an initializer.
 */
package in.bririlix.ray.ray_mobile.model;

public class CheckUpgradeDataItem {
    private Boolean is_latest;
    private Boolean force_upgrade;

    public Boolean getIs_latest() {
        return is_latest;
    }

    public void setIs_latest(Boolean is_latest) {
        this.is_latest = is_latest;
    }

    public void setForce_upgrade(Boolean force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public Boolean getForce_upgrade() {
        return force_upgrade;
    }
}
