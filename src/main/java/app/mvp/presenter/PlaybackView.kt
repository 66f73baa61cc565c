package app.mvp.presenter

import com.briritix.equalizer.entity.VideoDetails

/**
 * Shows the VideoDetails being played and is told when playback stops.
 */
interface PlaybackView : MvpView {
    fun showPlaybackItem(videoItem: VideoDetails)
    fun onPlaybackStopped()
}
