/*
 * Defines a one-method callback that receives an error as a String.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

public interface IErrorCallback {
    void onError(String exception);
}
