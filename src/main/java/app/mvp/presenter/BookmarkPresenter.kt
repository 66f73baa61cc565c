/*
 * Loads bookmark playlists with their video counts, or one playlist's videos, through
 * applySchedulers and hands the results to the BookmarkView; each subscription goes into
 * getDisposables so detachView cancels it.
 */
package app.mvp.presenter

import app.data.BoxStoreHolder
import app.support.applySchedulers
import com.briritix.equalizer.entity.BookmarkPlaylist
import io.reactivex.Observable

class BookmarkPresenter(mMvpView: BookmarkView) : BasePresenter<BookmarkView>(mMvpView) {
    private val bookmarkBox = BoxStoreHolder.boxStore.boxFor(BookmarkPlaylist::class.java)

    /**
     * Reads every BookmarkPlaylist, then VideoCountMapper sets videoNumber on each before the view
     * receives them.
     */
    fun loadBookmarkPlaylists() {
        getDisposables().add(
            Observable
                .fromCallable { bookmarkBox.all }
                .map(VideoCountMapper)
                .applySchedulers()
                .subscribe { playlists ->
                    getMvpView()!!.showBookmarkPlaylists(playlists)
                })
    }

    fun loadVideos(playlist: BookmarkPlaylist) {
        getDisposables().add(
            Observable
                .fromCallable(BookmarkVideosLoader(playlist))
                .applySchedulers()
                .subscribe { videos -> getMvpView()!!.showPlaylistVideos(playlist, videos) }
        )
    }
}
