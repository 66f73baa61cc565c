/*
 * Toggles between the list and its empty view on full data-change notifications. At zero items the
 * empty view shows and the list is GONE, and otherwise the reverse. Nothing changes while the
 * adapter or the empty view is null.
 */
package com.altetix.videoplayer.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewObserver internal constructor(private val recyclerView: EmptyRecyclerView) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        val adapter = recyclerView.adapter
        val emptyView = EmptyRecyclerView.getEmptyView(recyclerView)
        if (adapter != null && emptyView != null) {
            if (adapter.itemCount == 0) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }
    }
}
