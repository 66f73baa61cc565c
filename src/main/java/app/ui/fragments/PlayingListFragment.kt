/*
 * Lists the current playback queue and restarts playback from whichever entry is tapped. When the
 * view is created, it builds the adapter, attaches it to the recycler and copies in the parent
 * MusicPlayerFragment's queue when one exists. updateMediaList is public, but it needs both the
 * adapter and the view, so it must only be called after onViewCreated.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.QueueAdapter
import com.altetix.videoplayer.R.id as ViewIds
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.PlaybackController
import com.briritix.equalizer.entity.PlaybackQueue
import me.yokeyword.fragmentation.SupportFragment

class PlayingListFragment : SupportFragment() {
    private lateinit var adapter: QueueAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playing_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
    }

    private fun setupAdapter() {
        // A tap builds a fresh PlaybackQueue from the adapter's current items, starting at the
        // tapped position; the second lambda argument is ignored.
        adapter = QueueAdapter { position, _ ->
            PlaybackController.play(_mActivity,
                PlaybackQueue(adapter.items, position))
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setLayoutManager(LinearLayoutManager(_mActivity))
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).setAdapter(adapter)

        // The cast throws unless the parent is a MusicPlayerFragment; a null track list leaves the
        // list empty.
        val mediaList = (parentFragment as MusicPlayerFragment).getTrackList()
        if (mediaList != null) updateMediaList(mediaList)
    }

    fun updateMediaList(mediaList: PlaybackQueue) {
        adapter.items.clear()
        adapter.items.addAll(mediaList.items)
        // The selection and the scroll both follow the queue index; for example, index 3 marks the
        // fourth row and scrolls to it.
        adapter.selectedPosition = mediaList.index
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).smoothScrollToPosition(mediaList.index)
    }

    companion object Factory {
        fun create(): Fragment {
            return PlayingListFragment()
        }
    }
}
