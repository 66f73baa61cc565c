/*
 * Shows trending videos in a pull-to-refresh list that a presenter fills through the VideoListView
 * callbacks. After the view is created, initViews sets the toolbar and empty-state text, wraps the
 * item adapter in a load-more adapter, then creates the presenter and starts loading behind a
 * progress bar. Each showVideos call hides both loading indicators, adds the items and disables
 * load-more. Tapping an item hands the whole list and its position to the parent tab fragment.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cache.AppStringLoader
import app.download.ui.LoadMoreAdapter
import app.download.ui.VideoSearchAdapter
import app.mvp.presenter.VideoListPresenter
import app.mvp.presenter.VideoListView
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.briritix.equalizer.entity.VideoItem
import me.yokeyword.fragmentation.SupportFragment

class TrendingVideosFragment : SupportFragment(), SwipeRefreshLayout.OnRefreshListener,
    VideoListView {
    private lateinit var adapter: VideoSearchAdapter
    private lateinit var presenter: VideoListPresenter
    private lateinit var endlessAdapter: LoadMoreAdapter<VideoItem>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trding_video, container, false)
    }

    /**
     * The presenter only exists after initViews has run from onViewCreated, and it is detached
     * here once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * The load-more wrapper is reset before the presenter reloads, and the new data arrives
     * through showVideos.
     */
    override fun onRefresh() {
        endlessAdapter.reset()
        requireView().findViewById<TextView>(R.id.noResultText).visibility = View.GONE
        presenter.refresh()
    }

    override fun showVideos(videoItemList: List<VideoItem>) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        endlessAdapter.removeLoadingItem()
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if(refreshLayout.isRefreshing) refreshLayout.setRefreshing(false)
        adapter.addItems(videoItemList)
        endlessAdapter.disableLoadMore()
    }

    private fun initViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = AppStringLoader.lookup("top_videos")
        requireView().findViewById<TextView>(R.id.noResultText).text =
                AppStringLoader.lookup("no_result_found_check_internet")
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener(this@TrendingVideosFragment);
            setColorSchemeResources(R.color.red_600, R.color.green_600, R.color.blue_600)
        }
        // The lambda reads adapter.items at tap time and casts the parent to MainTabsFragment,
        // which throws if the fragment is hosted elsewhere.
        adapter = VideoSearchAdapter { position ->
            (parentFragment as MainTabsFragment).playVideos(adapter.items, position)
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(_mActivity)
            // Wraps the video adapter so the list can show a loading row at its end
            endlessAdapter = LoadMoreAdapter(this, this@TrendingVideosFragment.adapter,
                loadingItem = NewVideoItemFactory,
                onLoadMore = EmptyAction)

            // Inside apply, adapter is the RecyclerView property, which is why the video adapter
            // above is reached through the fragment's qualified this.
            adapter = endlessAdapter
            setEmptyView(requireView().findViewById<TextView>(R.id.noResultText))
        }
        // Both adapters are assigned before loading starts, since showVideos uses them and they
        // are lateinit.
        presenter = VideoListPresenter(_mActivity.applicationContext, this)
        presenter.loadVideos()
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    companion object {

        fun newInstance(): TrendingVideosFragment {
            return TrendingVideosFragment().apply {
                val args = Bundle()
                arguments = args
            }
        }
    }

    /**
     * Builds the blank VideoItem passed as the loading row.
     */
    object NewVideoItemFactory : () -> VideoItem {
        override fun invoke(): VideoItem = VideoItem()
    }

    /**
     * Passed as onLoadMore, so reaching the end of the list starts no further request.
     */
    object EmptyAction : () -> Unit {
        fun doNothing(){

        }
        override fun invoke() = doNothing()
    }
}
