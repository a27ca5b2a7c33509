/*
 * A single callback that asks for a drag to start on the given row holder.
 */
package in.bririlix.ray.ray_mobile.utils.draganddrophelper;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
