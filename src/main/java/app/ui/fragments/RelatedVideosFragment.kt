package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.event.PlaybackResult
import app.download.ui.RelatedVideosAdapter
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.PlaybackController
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoDetails
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * "Related" page of the video panel: the related videos of the loaded detail; a tap plays them
 * from that video.
 */
class RelatedVideosFragment : Fragment() {
    private lateinit var adapter: RelatedVideosAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RelatedVideosAdapter { position ->
            PlaybackController.play(requireContext(), PlaybackQueue(ArrayList(adapter.items), position))
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RelatedVideosFragment.adapter
        }
        EqualizerService.service?.getVideoDetail()?.let { showRelated(it) }
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEventServiceLoadVideoDetail(event: PlaybackResult) {
        event.item?.let { showRelated(it) }
    }

    private fun showRelated(detail: VideoDetails) {
        adapter.setItems(detail.relatedVideos ?: emptyList())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    companion object {
        fun newInstance(): RelatedVideosFragment = RelatedVideosFragment()
    }
}
