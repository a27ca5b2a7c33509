/*
 * Groups a device_type, an endpoint and an imei_number String into a mutable object with getters
 * and setters. All three stay null until set, because no constructor or initializer assigns them.
 */
package in.bririlix.ray.ray_mobile.model;

public class DeviceRegisterationItem {
    private String device_type;
    private String endpoint;
    private String imei_number;

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setImei_number(String imei_number) {
        this.imei_number = imei_number;
    }

    public String getImei_number() {
        return imei_number;
    }
}
