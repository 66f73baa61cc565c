/*
 * Declares the callback through which VideoListPresenter delivers the loaded videos.
 */
package app.mvp.presenter

import com.briritix.equalizer.entity.VideoItem

interface VideoListView : MvpView {
  fun showVideos(videoItems: List<VideoItem>)
}
