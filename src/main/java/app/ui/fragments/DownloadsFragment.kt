/*
 * Shows the list of downloaded items. onViewCreated calls setupViews, which builds the toolbar,
 * the ad banner and the RecyclerView, registers with EventBus and creates a DownloadPresenter; the
 * presenter fills the adapter through showDownloads. DownloadEvent updates arrive on the main
 * thread and insert a row, patch a row or reload the whole list. Tapping a status-3 item either
 * starts the video player or passes audio items to the parent fragment. Deleting removes the row
 * first and then asks the presenter to delete the download. onDestroyView undoes the EventBus
 * registration and detaches the presenter, so it must pair with setupViews.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.cache.AppStringLoader
import app.download.event.DownloadEvent
import app.download.ui.DownloadAdapter
import app.mvp.presenter.DownloadPresenter
import app.mvp.presenter.DownloadView
import app.playlist.VideoPlaylist
import app.support.AdLoader
import app.utils.PlayerLauncher
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.PlaybackController
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.VideoItem
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadsFragment : SupportFragment(), DownloadView {
    private lateinit var presenter: DownloadPresenter
    private lateinit  var adapter: DownloadAdapter

    // Adapter position of the item with this video id and type, or -1
    private fun findItemIndex(videoId: String?, itemType: Int): Int { return if (adapter.items.isEmpty()) {
        -1
    } else {
        // The loop returns at the first item that matches both videoId and itemType. A null
        // videoId matches only items whose id is also null.
        val it = adapter.items.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (item.videoId == videoId && item.itemType == itemType) {
                return adapter.items.indexOf(item)
            }
        }
        -1
    } }

    private fun setupViews() {
        // AdLoader may return null; in that case the banner container stays empty.
        val startAppAd = AdLoader.createStartAppAd(_mActivity)
        startAppAd?.show(requireView().findViewById<FrameLayout>(R.id.bannerView))

        requireView().findViewById<TextView>(R.id.noResultText).text =
            AppStringLoader.lookup("no_dl_video")
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(AppStringLoader.lookup("dl"))

        // Adds a menu entry with group 0, id 1, order 0 and an empty title. The click listener
        // below finds it by id 1.
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.add(0, 1, 0, "")

        val settingsItem = requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(1)

        settingsItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)

        val iconicsDrawable =
            IconicsDrawable(_mActivity, GoogleMaterial.Icon.gmd_settings)
        // The function reference fits apply's receiver lambda, so the drawable is styled white at
        // 24 dp.
        iconicsDrawable.apply(IconStyleConfig::applyIconStyle)

        settingsItem.setIcon(iconicsDrawable)

        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { item ->
                if (item.itemId == 1) {
                    //parentFragment is MainTabsFragment
                    (parentFragment as MainTabsFragment).start(SettingFragment())

                }
                // Returns true for every menu item, which marks every click as handled.
                true
            }

        // Registration lets onEventUpdateDownloadItem receive events. EventBus throws if this
        // fragment is registered again without first being unregistered in onDestroyView.
        EventBus.getDefault().register(this)

        presenter = DownloadPresenter(this)

        val listener = lambda@{ item: DLItem ->
            if (item.downloadStatus == 3) {
                if (item.itemType == DLItem.VIDEO_TYPE) {
                    // The playlist holds every video-type, status-3 item in list order. If the tapped
                    // item is the third such entry, selectedIndex is 2.
                    val itemList: ArrayList<VideoItem> = arrayListOf()
                    var selectedIndex = 0
                    adapter.items.forEach { downloadItem ->
                        if (downloadItem.itemType == DLItem.VIDEO_TYPE && downloadItem.downloadStatus == 3) {
                            val videoItem = VideoItem(downloadItem)
                            itemList.add(videoItem)
                            // Uses DLItem's equality to find the tapped item among the filtered
                            // entries.
                            if (downloadItem == item) {
                                selectedIndex = itemList.indexOf(videoItem)
                            }
                        }
                    }
                    PlayerLauncher
                        .startPlayer(_mActivity, VideoPlaylist(itemList, selectedIndex))
                    // The online playback service, when it runs, gives way to the local player.
                    if (EqualizerService.isRunning()) PlaybackController
                        .stopService(_mActivity)
                    // Leaves the lambda so that video items never reach the audio path below.
                    return@lambda Unit
                }
                // Any other type plays from the audio-type, status-3 items; indexOf gives -1 if the
                // tapped item is not among them.
                val localTrackList: ArrayList<DLItem> = arrayListOf()
                adapter.items.forEach { localItem ->
                    if (localItem.itemType == DLItem.AUDIO_TYPE && localItem.downloadStatus == 3) {
                        localTrackList.add(localItem)
                    }
                }
                (parentFragment as MainTabsFragment).playVideos(
                    localTrackList,
                    localTrackList.indexOf(item)
                )
            }
        }

        // The row leaves the adapter before the presenter deletes the download, so the list
        // changes even if the deletion later fails.
        val onDelete: (DLItem) -> Unit = { download: DLItem ->
            adapter.removeItem(download)
            presenter.deleteDownload(_mActivity, download)
        }

        adapter = DownloadAdapter(listener, onDelete)
        // Turning off change animations lets the frequent notifyItemChanged calls redraw rows
        // without a cross-fade.
        val animator = requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(_mActivity)
        // The RecyclerView shows noResultText in place of the list while the adapter has no items.
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView)
            .setEmptyView(requireView().findViewById<TextView>(R.id.noResultText))
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView).adapter = adapter
        // Must run after the adapter is assigned, because the presenter delivers its results into
        // the lateinit adapter through showDownloads.
        presenter.loadDownloads()
    }





    /**
     * Inflates the layout without attaching it to the container; setupViews later finds each view
     * through requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_dl, container, false)



    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the presenter from calling back into this destroyed view.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }


    /**
     * Replaces all adapter contents with the list the presenter loaded.
     */
    override fun showDownloads(downloadItems: List<DLItem>) =
        adapter.setItems(downloadItems)



    /**
     * Runs on the main thread, so the adapter is only changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateDownloadItem(downloadEvent: DownloadEvent) {
        val adapterPosition =
            findItemIndex(downloadEvent.downloadItem.videoId, downloadEvent.downloadItem.itemType)
        // Example: an item not in the list with status 1 is inserted at the top, and one with any
        // other status is ignored. A listed item with status 3 triggers a full reload, and a
        // listed item with any other status replaces its row.
        if (adapterPosition == -1) {
            if (downloadEvent.downloadItem.downloadStatus == 1) {
                // Inserting at index 0 shifts every position, so the whole list is refreshed.
                adapter.items.add(0, downloadEvent.downloadItem)
                adapter.notifyDataSetChanged()
                return
            }
            return
        } else if (downloadEvent.downloadItem.downloadStatus == 3) {
            // Reloads everything from the presenter, which picks up the item in its finished
            // state.
            presenter.loadDownloads()
            return
        } else {
            // Writes the new item over the old one at the same position, so only that row is
            // redrawn.
            adapter.items.set(adapterPosition, downloadEvent.downloadItem)
            adapter.notifyItemChanged(adapterPosition)
            return
        }
    }

    companion object Factory {
        /**
         * Returns a fragment whose arguments are an empty Bundle.
         */
        fun newInstance(): DownloadsFragment {
            val args = Bundle()

            val fragment = DownloadsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
