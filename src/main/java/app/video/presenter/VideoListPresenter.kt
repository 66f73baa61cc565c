/*
 * Loads the flat video list from VideoQuery for a VideoListView. A successful result is held back
 * by 500 ms, and an empty list is shown if the load fails.
 */
package app.video.presenter

import android.content.Context
import app.mvp.presenter.BasePresenter
import app.support.applySchedulers
import com.briritix.equalizer.entity.VideoItem
import io.reactivex.Observable
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class VideoListPresenter(private val context: Context, mMvpView: VideoListView) : BasePresenter<VideoListView>(mMvpView) {
    fun loadVideos() {
        // A new VideoQuery is made on each call. delay only shifts onNext, so a failing query
        // reaches the error handler without the wait.
        val observable = Observable.fromCallable(Callable { VideoQuery(context).queryVideos() }).delay(500, TimeUnit.MILLISECONDS)
        val disposable = observable.applySchedulers().subscribe({ videos: List<VideoItem> ->
            getMvpView()?.showVideos(videos)
        }, { it.printStackTrace()
                getMvpView()?.showVideos(ArrayList())
        });
        getDisposables().add(disposable)
    }



}
