/*
 * Presents another RecyclerView adapter as itself. Item count, ids, view types, holder lifecycle
 * callbacks and observer registration are all forwarded to the wrapped adapter, and the wrapped
 * adapter's change events are replayed through this adapter's own notify methods. Holder creation
 * and binding are not forwarded and throw, so a subclass has to supply them.
 */
package app.download.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * A class automatically add all adapter observers
 */
open class WrapperAdapter(private val wrappedAdapter: Adapter<ViewHolder>) : Adapter<ViewHolder>() {

    init {
        // Each change kind is mirrored with the same start and count. For example, three rows
        // inserted at position 5 in the wrapped adapter become notifyItemRangeInserted(5, 3) here.
        // Payload and move callbacks are not overridden and fall back to the base observer.
        wrappedAdapter.registerAdapterDataObserver(object : AdapterDataObserver() {

            override fun onChanged() {

                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {

                notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {

                notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {

                notifyItemRangeRemoved(positionStart, itemCount)
            }
        })
    }

    /**
     * Subclasses must override this and onBindViewHolder, because the base versions throw
     * IllegalAccessError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            throw IllegalAccessError("This method should not be called")

    override fun onBindViewHolder(holder: ViewHolder, position: Int): Unit =

            throw IllegalAccessError("This method should not be called")

    override fun onViewAttachedToWindow(holder: ViewHolder) {

        wrappedAdapter.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {

        wrappedAdapter.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: ViewHolder) {

        wrappedAdapter.onViewRecycled(holder)
    }

    /**
     * Observers given to this adapter, including the one RecyclerView registers when the adapter
     * is set, are registered on the wrapped adapter instead.
     */
    override fun registerAdapterDataObserver(observer: AdapterDataObserver) {
        wrappedAdapter.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: AdapterDataObserver) {

        wrappedAdapter.unregisterAdapterDataObserver(observer)
    }

    override fun getItemCount(): Int {

        return wrappedAdapter.itemCount
    }

    override fun getItemId(position: Int): Long {

        return wrappedAdapter.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {

        return wrappedAdapter.getItemViewType(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {

        wrappedAdapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {

        wrappedAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onFailedToRecycleView(holder: ViewHolder): Boolean {

        return wrappedAdapter.onFailedToRecycleView(holder)
    }
}
