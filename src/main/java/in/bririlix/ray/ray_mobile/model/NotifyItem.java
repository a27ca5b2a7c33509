/*
 * Declares a package-private class with no fields or methods.
 */
package in.bririlix.ray.ray_mobile.model;

class NotifyItem {
}
