package app.mvp.presenter

import android.content.Context
import app.data.VideoFeedClient
import com.briritix.equalizer.entity.VideoItem
import h.a.Observable
import h.a.s.Consumer
import h.a.p.b.AndroidSchedulers
import h.a.w.Schedulers
import java.util.concurrent.Callable

class VideoListPresenter(val context: Context, mvpView: VideoListView) : BasePresenter<VideoListView>(mvpView) {

  /**
   * There is no paging state here, so refreshing is just another load.
   */
  fun refresh() {
    loadVideos()
  }

  fun loadVideos() {
    val task = Observable.fromCallable(Callable<List<VideoItem>> {
      // A new client is created for each load.
      val client = VideoFeedClient(context)
      client.fetchTrending()
    })

    val request = task
      .t(Schedulers.b())
      .m(1L)
      .k(AndroidSchedulers.a())
      .q(Consumer<List<VideoItem>> { videos ->
        mvpView?.showVideos(videos!!)
      }, Consumer<Throwable> { error ->
        error.printStackTrace()
        // On failure the view is given an empty list after the stack trace is printed.
        mvpView?.showVideos(ArrayList())
      })

    disposables.b(request)
  }
}
