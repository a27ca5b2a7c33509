/*
 * Defines a callback with one no-argument method, onOpen, that returns nothing.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

public interface ISocketOpenCallback {
    void onOpen();
}
