/*
 * A RecyclerView that swaps itself with a separate empty-state view whenever its adapter has no
 * items. It owns one EmptyViewObserver, moves that observer from the old adapter to the new one on
 * each setAdapter call, and hands the empty view to the observer through the companion accessor.
 */
package com.altetix.videoplayer.helper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerView : RecyclerView {

    private var emptyView: View? = null
    private val observer = EmptyViewObserver(this)

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Unregistering from the outgoing adapter first keeps a discarded adapter from toggling
        // this view's visibility later.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        // Runs one check at once so visibility matches the new adapter's count before any change
        // notification arrives.
        observer.onChanged()
    }

    fun setEmptyView(emptyView: View) {
        this.emptyView = emptyView
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    companion object {
        internal fun getEmptyView(view: EmptyRecyclerView): View? {
            return view.emptyView
        }
    }
}
