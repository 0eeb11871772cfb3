/*
 * Declares a callback through which a view holder asks to start dragging.
 */
package com.raldafen.mediaplayer.Adapter

import androidx.recyclerview.widget.RecyclerView

interface StartDragListener {
    fun requestDrag(viewHolder: RecyclerView.ViewHolder?)
}
