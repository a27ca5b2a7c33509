/*
 * Defines a callback with one no-argument method, onTimeout, that returns nothing.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

public interface ITimeoutCallback {
    void onTimeout();
}
