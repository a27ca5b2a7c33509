/*
 * Keeps a LinearLayoutManager list running when a layout pass throws IndexOutOfBoundsException:
 * the error is logged and that pass is dropped instead of crashing the app.
 */
package in.bririlix.ray.ray_mobile.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Survives RecyclerView's "Inconsistency detected" when a shared list changes under a pending layout.
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the exception's toString is logged, not its stack trace.
            Log.e("WrapContentLinearLM", String.valueOf(e));
        }
    }
}
