package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.event.TrackListEvent
import app.download.ui.RelatedTracksAdapter
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.PlaybackController
import com.briritix.equalizer.entity.PlaybackQueue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * "Playing" page of the video panel: the service's queue with the current item highlighted; a tap
 * plays the queue from that item.
 */
class PlaylistFragment : Fragment() {
    private lateinit var adapter: RelatedTracksAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RelatedTracksAdapter { position ->
            PlaybackController.play(requireContext(), PlaybackQueue(ArrayList(adapter.items), position))
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PlaylistFragment.adapter
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEventGetPlayingTrackList(event: TrackListEvent) {
        adapter.selectedPosition = event.trackList.index
        adapter.setItems(event.trackList.items)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(event.trackList.index)
    }

    companion object {
        fun newInstance(): PlaylistFragment = PlaylistFragment()
    }
}
