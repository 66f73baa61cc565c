/*
 * Shows the videos of one bookmark playlist and hands a tapped row to the tabs fragment for
 * playback. newInstance sets playlist and videoList directly rather than through arguments. Both
 * fields are @State: StateSaver writes them in onSaveInstanceState and reads them back in
 * onCreateView, so onViewCreated can use them for the toolbar title and the adapter. Playback and
 * back handling both reach the MainTabsFragment two parent levels up.
 */
package com.briritix.equalizer.fragment.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem
import app.download.ui.PlaylistDetailAdapter
import app.ui.fragments.MainTabsFragment
import me.yokeyword.fragmentation.SupportFragment

class PlaylistDetailFragment : SupportFragment() {

    /**
     * Must be set by newInstance or restored state before onViewCreated reads playlistName.
     */
    @State
    lateinit var playlist: BookmarkPlaylist

    @State
    var videoList: ArrayList<VideoItem> = ArrayList()

    companion object {

        fun newInstance(playlist: BookmarkPlaylist, videoList: ArrayList<VideoItem>): PlaylistDetailFragment {
            val fragment = PlaylistDetailFragment()
            fragment.playlist = playlist
            fragment.videoList = videoList
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restoring here, before onViewCreated, puts the saved fields back in place before the
        // view reads them.
        StateSaver.restoreInstanceState(this, savedInstanceState)
        return inflater.inflate(R.layout.fragment_playlist_detail, container, false)
    }

    override fun onBackPressedSupport(): Boolean {
        // The tabs fragment two levels up handles the back press first; otherwise this page is popped.
        val mainTabsFragment = parentFragment?.parentFragment as MainTabsFragment?
        if (mainTabsFragment == null || !mainTabsFragment.onBackPressedSupport()) {
            pop()
        }
        // Always true, so the back press never passes beyond this fragment.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    /**
     * Set in onViewCreated; the click lambda reads adapter.items only at tap time.
     */
    lateinit var adapter: PlaylistDetailAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = playlist.playlistName
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { pop() }
        // Tapping the third row passes position 2 with the current items to playVideos; if no
        // MainTabsFragment is two parents up, the tap does nothing.
        adapter = PlaylistDetailAdapter(playlist.id) { position: Int ->
            val mainTabsFragment = this.parentFragment?.parentFragment as MainTabsFragment?
            mainTabsFragment?.playVideos(adapter.items, position)
        }
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recyclerView.setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        // The list is filled before the adapter is attached below.
        adapter.setItems(videoList)
        recyclerView.layoutManager = LinearLayoutManager(_mActivity)
        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
