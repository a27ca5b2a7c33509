/*
 * Grid layout manager that runs the normal layout but catches an IndexOutOfBoundsException from
 * it, logging it instead of crashing.
 */
package in.bririlix.ray.ray_mobile.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Survives RecyclerView's "Inconsistency detected" when a shared list changes under a pending layout.
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this exception type is caught; that layout pass is abandoned, and any other
            // exception still propagates.
            Log.e("WrapContentGridLM", String.valueOf(e));
        }
    }
}
