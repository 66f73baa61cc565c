/*
 * Clears or loads stored VideoItems through applySchedulers, keeping each subscription in
 * getDisposables; both callbacks use a safe call, so a cleared view is skipped.
 */
package app.mvp.presenter

import app.data.BoxStoreHolder
import app.support.applySchedulers
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.VideoItemInfo
import io.reactivex.Completable
import io.reactivex.Observable

class VideoPresenter(mMvpView: VideoView) : BasePresenter<VideoView>(mMvpView) {
    private val videoBox = BoxStoreHolder.boxStore.boxFor(VideoItem::class.java)

    fun clearVideos() {
        getDisposables().add(
            Completable.fromAction {
                // Every VideoItem row is removed; onVideosCleared runs only after that completes.
                videoBox.removeAll()
            }.applySchedulers()
                .subscribe {
                    getMvpView()?.onVideosCleared()
                })
    }

    fun loadVideos() {
        getDisposables().add(
            Observable.fromCallable {
                val query = videoBox.query()
                    .order(VideoItemInfo.timeStamp)
                    .build()
                // Returns at most 200 items, starting at offset 0 of the timeStamp order; as the
                // lambda's last expression this list becomes the emitted value.
                query.find(0, 200);
            }.applySchedulers()
                .subscribe { videos -> getMvpView()?.showVideos(videos) }
        )
    }
}
