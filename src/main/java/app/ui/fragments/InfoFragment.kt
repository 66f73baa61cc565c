/*
 * Shows details of the current video and keeps them in step with playback results. When the view
 * is created it takes the details held by EqualizerService if none are stored, fills the text
 * views, then registers on the default EventBus. Each PlaybackResult either hides the card on
 * failure or stores the new details and refills the views. mediaInfo lives on the fragment
 * instance, so it outlasts a re-created view, and the registration made in loadStreamInfo is
 * undone in onDestroyView.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.download.event.PlaybackResult
import com.altetix.videoplayer.R.id as ViewIds
import app.support.NumberFormats
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.briritix.equalizer.entity.VideoDetails
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class InfoFragment : Fragment() {
    private var mediaInfo: VideoDetails? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadStreamInfo()
    }

    private fun loadStreamInfo() {
        if (mediaInfo == null) {
            // no info yet, take the one the service currently holds
            mediaInfo = EqualizerService.service?.getVideoDetail()
        }
        bindVideoInfo()

        EventBus.getDefault().register(this)
    }

    private fun bindVideoInfo() {
        // If mediaInfo is still null, because the service is absent or returned nothing, the views
        // keep whatever the layout gives them.
        mediaInfo?.also { requireView().findViewById<TextView>(ViewIds.videoTitle).text = it.title
            requireView().findViewById<TextView>(ViewIds.channelName).text = it.channelName
            requireView().findViewById<TextView>(ViewIds.description).text = it.description
            // All three counts go through NumberFormats.countFormat, while the publish date is
            // shown exactly as stored.
            requireView().findViewById<TextView>(ViewIds.viewCount).text = NumberFormats.countFormat.format(it.viewCount)
            requireView().findViewById<TextView>(ViewIds.likeCount).text = NumberFormats.countFormat.format(it.likeCount)
            requireView().findViewById<TextView>(ViewIds.dislikeCount).text = NumberFormats.countFormat.format(it.dislikeCount)
            requireView().findViewById<TextView>(ViewIds.publishDate).text = it.publishDate
            // Scrolls back to the top so newly bound details start at the title rather than where
            // the last video was left.
            requireView().findViewById<ScrollView>(ViewIds.scrollView).fullScroll(View.FOCUS_UP)
        }
    }

    @Subscribe
    fun onEventServiceLoadStreamInfoCompleted(event: PlaybackResult) {
        // A failed result hides the card but keeps mediaInfo, so the earlier details remain bound
        // inside the hidden card.
        if (!event.isSuccess) requireView().findViewById<CardView>(ViewIds.card_view).visibility = View.GONE // hide card view
        else {
            requireView().findViewById<CardView>(ViewIds.card_view).visibility = View.VISIBLE // show card view
            mediaInfo = event.item
            bindVideoInfo()
        }
    }

    companion object Factory {
        fun create(): InfoFragment {
            return InfoFragment()
        }
    }
}
