/*
 * Shows video folders in a two-column grid that switches to a placeholder text when empty and can
 * be refreshed by swiping. Once its view exists it registers on EventBus and builds the adapter,
 * the list and a FolderListPresenter, which loads folders only if storage permission is already
 * held. The presenter answers through showFolders, which stops both loading indicators and gives
 * the list to the adapter. Reloads also come from swipe-to-refresh, a granted permission result
 * with code 100, and ScanCompletedEvent. A tap on a folder opens FolderDetailsActivity, and delete
 * requests go to the presenter.
 */
package app.folder.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.altetix.videoplayer.R.id as ViewIds
import app.event.ScanCompletedEvent
import app.playlist.VideoFolder
import app.utils.PermissionUtils
import app.video.presenter.FolderListPresenter
import app.video.presenter.FolderListView
import app.videolist.ui.FolderAdapter
import app.videolist.ui.GridSpacingDecoration
import com.altetix.videoplayer.R
import com.altetix.videoplayer.activity.FolderDetailsActivity
import com.altetix.videoplayer.helper.EmptyRecyclerView
import app.support.DensityUtils
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.roundToInt

class FolderVideoFragment : SupportFragment(), FolderListView {

    private lateinit var adapter: FolderAdapter
    /**
     * Assigned in setupViews after the adapter, whose delete callback reads it only when the user
     * acts; onDestroyView relies on it having been set.
     */
    private lateinit var presenter: FolderListPresenter

    companion object {
        fun newInstance(): FolderVideoFragment {
            val args = Bundle()
            val fragment = FolderVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_folder_video, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here pairs with the registration in onViewCreated, so no scan event
        // reaches the fragment once its view is gone and requireView would throw.
        EventBus.getDefault().unregister(this)
        presenter.detachView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A load starts only for request code 100 when isAllGranted is true; otherwise the list is
        // left as it is.
        if (requestCode == 100 && PermissionUtils.isAllGranted(grantResults)) {
            val progressBar = requireView().findViewById<ProgressBar>(ViewIds.progressBar)
            progressBar.visibility = View.VISIBLE
            presenter.loadFolders()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        setupViews()
    }

    private fun setupViews() {
        adapter = FolderAdapter(object : FolderAdapter.FolderClickListener {
            override fun onItemClick(position: Int, item: VideoFolder) {
                val intent = Intent(_mActivity, FolderDetailsActivity::class.java)
                intent.putExtra("KEY_FOLDER", item)
                startActivity(intent)
            }

            override fun onFolderDelete(item: VideoFolder) {
                presenter.deleteFolder(item)
            }
        })

        val emptyRecyclerView = requireView().findViewById<EmptyRecyclerView>(ViewIds.recyclerView)
        val emptyView = requireView().findViewById<TextView>(ViewIds.emptyView)
        emptyRecyclerView.setEmptyView(emptyView)
        emptyRecyclerView.setLayoutManager(GridLayoutManager(_mActivity, 2))
        // The 5 dp gap is converted to whole pixels before it is used as the spacing between
        // cells.
        val spacing = DensityUtils.dpToPx(_mActivity, 5f).roundToInt()
        emptyRecyclerView.addItemDecoration(GridSpacingDecoration(2, spacing, true))
        emptyRecyclerView.setAdapter(adapter)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.player_color)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.loadFolders()
            }
        })

        presenter = FolderListPresenter(_mActivity, this)

        val permissions = PermissionUtils.storagePermissions
        // Without permission the list stays empty until onRequestPermissionsResult runs; this
        // fragment never requests permission itself.
        if (PermissionUtils.hasPermissions(_mActivity, *permissions)) {
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            presenter.loadFolders()
        }
    }

    @Subscribe
    fun onEventScanCompleted(event: ScanCompletedEvent) {
        presenter.loadFolders()
    }

    override fun showFolders(videoFolders: List<VideoFolder>) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        // Both the swipe indicator and the first-load progress bar are cleared, whichever one
        // started the load.
        swipeRefreshLayout.isRefreshing = false
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        adapter.setItems(videoFolders)
    }
}
