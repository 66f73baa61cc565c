package app.video.presenter

import android.content.Context
import app.mvp.presenter.BasePresenter
import app.support.applyObservableSchedulers
import com.briritix.equalizer.entity.VideoItem
import h.a.g_2
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class VideoListPresenter(private val context: Context, mMvpView: VideoListView) : BasePresenter<VideoListView>(mMvpView) {
    fun loadVideos() {
        // The query runs inside the Callable, and the result replaces the whole list.
        val observable = g_2.g(Callable {
            val videos = VideoQuery(context).queryVideos()
            videos
        }).d(500, TimeUnit.MILLISECONDS)
        val disposable = applyObservableSchedulers(observable).q ({ videos: List<VideoItem> ->
            mvpView?.showVideos(videos)
        }, { it.printStackTrace()
                mvpView?.showVideos(ArrayList())
        });
        disposables.b(disposable)
    }



}
