/*
 * A NestedScrollView that hands every scroll change to one optional EndlessScrollListener, along
 * with itself and the new and old offsets. setScrollViewListener replaces any earlier listener,
 * and passing null stops the callbacks.
 */
package in.bririlix.ray.ray_mobile.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class EndLessScrollView extends NestedScrollView {

    private EndlessScrollListener endlessScrollListener = null;

    public EndLessScrollView(Context context) {
        super(context);
    }

    public EndLessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndLessScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(EndlessScrollListener endlessScrollListener) {
        this.endlessScrollListener = endlessScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass handles the scroll first, so the listener sees offsets the view has
        // already applied.
        super.onScrollChanged(x, y, oldx, oldy);
        if (endlessScrollListener != null) {
            endlessScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
