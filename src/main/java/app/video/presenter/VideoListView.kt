/*
 * The callback a VideoListPresenter uses to deliver the loaded videos.
 */
package app.video.presenter

import app.mvp.presenter.MvpView
import com.briritix.equalizer.entity.VideoItem

interface VideoListView : MvpView {
    fun showVideos(videoItems: List<VideoItem>)
}
