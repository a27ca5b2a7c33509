/*
 * Defines a callback with one no-argument method, onClose, that returns nothing.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

public interface ISocketCloseCallback {
    void onClose();
}
