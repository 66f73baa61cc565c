/*
 * Generic RecyclerView adapter base that owns a mutable item list and leaves the row layout and
 * holder type to subclasses. onCreateViewHolder inflates getLayoutId() and passes the view to
 * createViewHolder, and onBindViewHolder hands getItem(position) to the holder's bind. The
 * mutators change the list before notifying, so getItemCount already reflects the change.
 */
package app.videolist.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T>(val items: MutableList<T> = ArrayList()) :
    RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val view =
            LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        return createViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bind(getItem(position))
    }

    fun addItem(t: T) {
        items.add(t)
        // itemCount is read after the add, so it is the new last index: with 3 items the new one
        // is announced at position 3.
        notifyItemInserted(itemCount - 1)
    }

    fun removeItem(t: T) {
        // indexOf matches by equals and finds only the first equal item; an absent item leaves
        // both the list and the views untouched.
        val i = items.indexOf(t)
        if (i == -1) {
            return
        }
        items.removeAt(i)
        notifyDataSetChanged()
    }

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    fun addItems(items: List<T>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun getItem(i: Int): T {
        return items[i]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    abstract fun getLayoutId(): Int

    abstract fun createViewHolder(view: View): BaseViewHolder<T>

    abstract class BaseViewHolder<T>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val context: Context
            get() = itemView.context

        fun isPositionValid(): Boolean {
            // NO_POSITION is returned while the holder has no current adapter position.
            return adapterPosition != RecyclerView.NO_POSITION
        }

        abstract fun bind(item: T)
    }
}
