/*
 * Loads trending videos for a VideoListView: the fetch runs on the io scheduler, retries once on
 * error and delivers the result on the main thread. refresh just reruns the same load.
 */
package app.mvp.presenter

import android.content.Context
import app.data.VideoFeedClient
import com.briritix.equalizer.entity.VideoItem
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class VideoListPresenter(val context: Context, mvpView: VideoListView) : BasePresenter<VideoListView>(mvpView) {

  fun refresh() {
    loadVideos()
  }

  fun loadVideos() {
    val task = Observable.fromCallable(Callable<List<VideoItem>> {
      val client = VideoFeedClient(context)
      client.fetchTrending()
    })

    val request = task
      .subscribeOn(Schedulers.io())
      .retry(1L)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer<List<VideoItem>> { videos ->
        getMvpView()?.showVideos(videos)
      }, Consumer<Throwable> { error ->
        error.printStackTrace()
        // After the retry also fails, the view still receives a call, with an empty list.
        getMvpView()?.showVideos(ArrayList())
      })

    getDisposables().add(request)
  }
}
