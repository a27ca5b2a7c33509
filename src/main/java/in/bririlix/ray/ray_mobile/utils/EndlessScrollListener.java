/*
 * Callback that receives the scrolled EndLessScrollView with its new and previous x and y offsets.
 */
package in.bririlix.ray.ray_mobile.utils;

public interface EndlessScrollListener {
    void onScrollChanged(EndLessScrollView scrollView, int x, int y, int oldx, int oldy);
}
