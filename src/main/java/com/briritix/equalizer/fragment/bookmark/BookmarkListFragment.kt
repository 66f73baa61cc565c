/*
 * Shows the bookmark playlists in a list and opens one playlist's videos when a row is tapped. The
 * fragment is the view for BookmarkPresenter: setupViews builds the adapter, then the presenter,
 * and asks for the playlists, and the presenter answers through showBookmarkPlaylists and
 * showPlaylistVideos. A row tap goes to presenter.loadVideos, and the list it returns is pushed as
 * a PlaylistDetailFragment. From view creation to view destruction the fragment is subscribed on
 * the default EventBus, and each CompleteEvent reloads the playlists.
 */
package com.briritix.equalizer.fragment.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.cache.AppStringLoader
import app.data.PlaylistDialogs
import app.download.event.CompleteEvent
import app.download.ui.BookmarkPlaylistAdapter
import app.mvp.presenter.BookmarkPresenter
import app.mvp.presenter.BookmarkView
import app.utils.showToast
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.colorRes
import com.mikepenz.iconics.sizeDp
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BookmarkListFragment : SupportFragment(), BookmarkView {

    /**
     * Both are set only in setupViews; the adapter's row callback reads presenter at tap time, so
     * the adapter can be built before the presenter exists.
     */
    private lateinit var adapter: BookmarkPlaylistAdapter
    private lateinit var presenter: BookmarkPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmark_playlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes setupViews, so a recreated view can register again without EventBus rejecting a
        // second registration of the same subscriber.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    private fun setupViews() {
        EventBus.getDefault().register(this)

        val emptyView = requireView().findViewById<TextView>(R.id.noResultText)
        emptyView.text = AppStringLoader.lookup("no_bookmark_playlist")
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = AppStringLoader.lookup("playlist")
        // Adds an untitled item with id 1; its icon is set below.
        toolbar.menu.add(0, 1, 0, "")
        val menuItem = toolbar.menu.findItem(1)
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val drawable = IconicsDrawable(_mActivity, GoogleMaterial.Icon.gmd_playlist_add).apply {
            colorRes(R.color.white)
            sizeDp(24)
            respectFontBounds(true)
        }
        menuItem.setIcon(drawable)
        toolbar.setOnMenuItemClickListener {
            // Item 1 is the icon added above; it opens the new playlist dialog.
            if (it.itemId == 1) {
                PlaylistDialogs.showNewPlaylistDialog(_mActivity, null) { message -> _mActivity.showToast(message) }
            }
            // Returns true for every item, so each click counts as handled.
            true
        }

        // The row callback passes its argument straight to the presenter; the reply comes back
        // through showPlaylistVideos.
        adapter = BookmarkPlaylistAdapter {
            presenter.loadVideos(it)
        }

        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        recyclerView.setEmptyView(emptyView)

        // Created last because showBookmarkPlaylists writes into the adapter, which must already
        // exist.
        presenter = BookmarkPresenter(this)
        presenter.loadBookmarkPlaylists()
    }

    private fun openPlaylistDetail(playlist: BookmarkPlaylist, list: MutableList<VideoItem>) {
        // newInstance needs an ArrayList, so a list of another MutableList type would fail this
        // cast.
        start(PlaylistDetailFragment.newInstance(playlist, list as ArrayList<VideoItem>))
    }

    override fun showBookmarkPlaylists(data: List<BookmarkPlaylist>) {
        adapter.setItems(data)
    }

    override fun showPlaylistVideos(playlist: BookmarkPlaylist, videoList: MutableList<VideoItem>) {
        openPlaylistDetail(playlist, videoList)
    }

    /**
     * With no thread mode given, the handler runs on the thread that posts the event.
     */
    @Subscribe
    fun onEventReloadBookmarkPlaylist(event: CompleteEvent) {
        presenter.loadBookmarkPlaylists()
    }
}
