/*
 * Turns ItemTouchHelper drag gestures into calls on an ItemTouchHelperContract. Long-press
 * dragging is off, so a drag begins only when startDrag is called on the helper. Rows move up and
 * down, and also sideways inside a GridLayoutManager, and no swipe direction is enabled. Each step
 * over another row reports a from/to position pair. The contract also hears when a
 * SimpleViewHolder is picked up and when it is released.
 */
package in.bririlix.ray.ray_mobile.utils.draganddrophelper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter;

// Drag-to-reorder for the watch list (up/down, also sideways in the grids);
// the drag starts from the row handle (StartDragListener).
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move, pick-up and release; it is set once, in the constructor.
     */
    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // A grid places neighbours side by side, so a dragged row must be able to pass them left
        // or right.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // Swipe flags are 0, so no swipe direction is enabled, which is why onSwiped is left
        // empty.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read at each step, so dragging row 2 onto row 3 gives onRowMoved(2, 3).
        // Returning true tells the helper that the move took place.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a pick-up, meaning any non-idle state, of a SimpleViewHolder is reported; the
        // release is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof RecyclerViewAdapter.SimpleViewHolder) {
            mAdapter.onRowSelected((RecyclerViewAdapter.SimpleViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets the dragged view first, and then the contract is told that the row
        // was released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecyclerViewAdapter.SimpleViewHolder) {
            mAdapter.onRowClear((RecyclerViewAdapter.SimpleViewHolder) viewHolder);
        }
    }

    /**
     * Callbacks the adapter implements; the positions are adapter positions.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(RecyclerViewAdapter.SimpleViewHolder myViewHolder);

        void onRowClear(RecyclerViewAdapter.SimpleViewHolder myViewHolder);
    }
}
