/*
 * Wraps a BaseRecyclerAdapter so more rows are requested as the user scrolls near the end. A
 * scroll listener compares the layout manager's item count with the last visible position plus
 * threshold; when close, it posts a placeholder from loadingItem into the inner adapter, calls
 * onLoadMore and sets isLoading. While isLoading is set, the last position reports view type 999
 * and is built from loadingLayoutRes. The caller must call removeLoadingItem when its page
 * arrives, and disableLoadMore when none remain.
 */
package app.download.ui

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videolist.ui.BaseRecyclerAdapter
import com.altetix.videoplayer.R

/**
 * The layout manager is read once in init and must be a LinearLayoutManager; with none set, the
 * first scroll throws.
 */
class LoadMoreAdapter<T>(private val recyclerView: RecyclerView,
                                  private val adapter: BaseRecyclerAdapter<T>,
                                  private val loadingLayoutRes: Int = R.layout.item_loading,
                                  private val threshold: Int = 5,
                                  private val loadingItem: () -> T,
                                  private val onLoadMore: () -> Unit
                                  ) : WrapperAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>) {

    private var lastVisiblePosition = 0
    private var totalItemCount = 0
    private var isLoading = false
    private var loadMoreDisabled = false

    private val handler = Handler()

    init {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager!!.itemCount

                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                // Example with threshold 5 and 20 items: last visible 15 gives 20 <= 20 and fires,
                // last visible 14 gives 20 <= 19 and does not.
                if(!isLoading && !loadMoreDisabled && totalItemCount <= (lastVisiblePosition + threshold)){
                    if(adapter.itemCount > 0) {

                        // Posting delays the insert until after this scroll callback returns, so
                        // the list is not changed from inside it.
                        handler.post {
                            adapter.addItem(loadingItem())
                        }
                        onLoadMore()
                        // This stays true until removeLoadingItem() runs. An empty list requests
                        // nothing, so it stays false there.
                        isLoading = true
                    }
                }
            }
        })

    }

    fun enableLoadMore(){
        loadMoreDisabled = false
    }

    fun disableLoadMore(){
        loadMoreDisabled = true
    }

    /**
     * Clearing first leaves removeLoadingItem an empty list, so it only resets isLoading.
     */
    fun reset(){
        try {
            adapter.clearItems()
            loadMoreDisabled = false
            removeLoadingItem()
            recyclerView.scrollToPosition(0)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Removes the last item whatever it is, so call it once per placeholder added.
     */
    fun removeLoadingItem(){
        isLoading = false
        if(adapter.itemCount > 0) {
            val removeIdx = adapter.itemCount - 1
            adapter.items.removeAt(removeIdx)
            adapter.notifyItemRemoved(removeIdx)
        }
    }

    private fun createLoadingView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(loadingLayoutRes, parent, false)
    }

    // 999 is the view type of the trailing loading row
    override fun getItemViewType(position: Int): Int {
        // While a page loads, the last position renders as the loading row. Call disableLoadMore()
        // once no page is left.
        return if (isLoading && !loadMoreDisabled && position == adapter.itemCount - 1) 999 else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row is never bound; it shows only its inflated layout.
        if(getItemViewType(position) != 999) {
            adapter.onBindViewHolder(holder as BaseRecyclerAdapter.BaseViewHolder<T>, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 999)
            LoadingViewHolder(createLoadingView(parent))
        else
            adapter.onCreateViewHolder(parent, viewType)
    }

    private class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
