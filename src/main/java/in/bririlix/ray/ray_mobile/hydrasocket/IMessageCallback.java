/*
 * Defines a one-method callback that is handed data as a String.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

public interface IMessageCallback {
    void onMessage(String data);
}
