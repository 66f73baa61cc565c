package app.mvp.presenter

import com.briritix.equalizer.entity.VideoDetails

/**
 * Shows the VideoDetails being played and is told when it can't be played.
 */
interface PlaybackView : MvpView {
    fun showPlaybackItem(videoItem: VideoDetails)
    fun onPlaybackFailed()
}
