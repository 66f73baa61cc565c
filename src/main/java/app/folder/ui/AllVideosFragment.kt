/*
 * Shows the videos loaded by VideoListPresenter in a two-column grid and opens the player when one
 * is tapped. setupViews builds the adapter and the presenter, and starts a load only when storage
 * permission is already held. Results come back through showVideos. A reload can come from
 * pull-to-refresh, a granted result for request code 100, or a ScanCompletedEvent. EventBus
 * registration in setupViews is paired with unregistering, and detaching the presenter, in
 * onDestroyView.
 */
package app.folder.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.ScanCompletedEvent
import app.playlist.VideoPlaylist
import app.utils.PermissionUtils
import app.utils.PlayerLauncher
import app.video.presenter.VideoListPresenter
import app.video.presenter.VideoListView
import app.videolist.ui.VideoAdapter
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.briritix.equalizer.entity.VideoItem
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AllVideosFragment : SupportFragment(), VideoListView {
    private lateinit var presenter: VideoListPresenter
    private lateinit var adapter: VideoAdapter

    companion object {
        /**
         * The arguments bundle is empty; it only makes sure arguments is non-null.
         */
        fun newInstance(): AllVideosFragment {
            val args = Bundle()
            val fragment = AllVideosFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_videos, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // presenter is lateinit and set in setupViews, so this relies on onViewCreated having run
        // first.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun onEventScanCompleted(event: ScanCompletedEvent) {
        presenter.loadVideos()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.player_color)
        // The listener reads presenter only when the user pulls, which is why presenter can be
        // assigned further down.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            presenter.loadVideos()
        }
        // onClick reads adapter.items at tap time, so the playlist gets the current list and the
        // position indexes into it. onDeletedVideo only drops the item from the adapter and does
        // not reload.
        adapter = VideoAdapter(
            onClick = { position ->
                PlayerLauncher.startPlayer(_mActivity, VideoPlaylist(adapter.items, position))
            },
            onDeletedVideo = { video ->
                adapter.removeItem(video)
            }
        )
        view!!.findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(_mActivity, 2)
        view!!.findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = adapter
        view!!.findViewById<EmptyRecyclerView>(R.id.recyclerView).setEmptyView(
            view!!.findViewById<TextView>(R.id.emptyText)
        )

        EventBus.getDefault().register(this)
        presenter = VideoListPresenter(_mActivity, this)
        // Without permission nothing loads here, and the grid stays empty until a refresh, a scan
        // event or a granted permission result.
        if (PermissionUtils.hasPermissions(
                _mActivity,
                *PermissionUtils.storagePermissions
            )
        ) {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            presenter.loadVideos()
        }

    }

    override fun showVideos(videoItems: List<VideoItem>) {
        // Both indicators are cleared because a load may have been started by a pull or by the
        // progress-bar path.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        adapter.setItems(videoItems)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // storage permission request
            100 -> {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    presenter.loadVideos()
                }
            }
        }
    }

}
