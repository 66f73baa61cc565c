/*
 * Receives loaded VideoItems and the notice that VideoPresenter cleared them.
 */
package app.mvp.presenter

import com.briritix.equalizer.entity.VideoItem

interface VideoView : MvpView {
    fun showVideos(videos: List<VideoItem>)
    fun onVideosCleared()
}
