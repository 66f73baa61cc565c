/*
 * Shows the current track's cover as a circular image. Once its view exists, it asks the parent
 * MusicPlayerFragment for the track list and shows the current item. showCover is public, so it
 * can be called again with another item.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoInfo
import android.widget.ImageView
import me.yokeyword.fragmentation.SupportFragment

class SongImageFragment : SupportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_song_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCurrentSong()
    }

    private fun loadCurrentSong() {
        // Needs a MusicPlayerFragment parent, or the cast throws. A null track list leaves the
        // image untouched.
        val track = (parentFragment as MusicPlayerFragment).getTrackList()
        if (track != null) {
            showCover(track.current)
        }
    }

    fun showCover(item: VideoInfo) {
        val placeholder = ContextCompat.getDrawable(_mActivity, R.drawable.image_loader_circle_bg)

        // Loads largeThumbUrl with thumbUrl as a quicker preview, both circle-cropped. The
        // placeholder shows until one arrives, then the image cross-fades in.
        Glide.with(_mActivity)
                .load(item.largeThumbUrl)
                .thumbnail(Glide.with(_mActivity).load(item.thumbUrl).apply(RequestOptions.circleCropTransform()))
                .transition(DrawableTransitionOptions().crossFade())
                .placeholder(placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(requireView().findViewById<ImageView>(R.id.songImage))
    }

    companion object {

        fun newInstance(): Fragment {
            return SongImageFragment()
        }
    }
}
