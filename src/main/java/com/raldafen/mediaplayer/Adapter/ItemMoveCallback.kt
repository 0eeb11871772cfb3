/*
 * Lets a list's rows be reordered by dragging them up or down, and reports each step to the
 * adapter through ItemTouchHelperContract. ItemTouchHelper calls onMove for each row the dragged
 * one passes, with both adapter positions; onSelectedChanged and clearView tell the adapter when a
 * drag of a ListSongsAdpter.ListViewHolder begins and ends. With long-press drag off, a drag
 * starts only when startDrag is called on the ItemTouchHelper.
 */
package com.raldafen.mediaplayer.Adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags rows up and down (started from a row's move handle); swiping is off.
 */
class ItemMoveCallback(private val mAdapter: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Swipe flags are zero, so onSwiped is never reached.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        mAdapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        // True tells ItemTouchHelper the move happened, so it keeps tracking the row at its new
        // place.
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ListSongsAdpter.ListViewHolder) {
            mAdapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is ListSongsAdpter.ListViewHolder) {
            mAdapter.onRowClear(viewHolder)
        }
    }

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: ListSongsAdpter.ListViewHolder?)
        fun onRowClear(myViewHolder: ListSongsAdpter.ListViewHolder?)
    }
}
