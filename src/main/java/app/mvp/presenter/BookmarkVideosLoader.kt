/*
 * Runs as a Callable for Observable.fromCallable, turning every VideoBookmarkPlaylist row of one
 * playlist into a VideoItem.
 */
package app.mvp.presenter

import app.data.BoxStoreHolder
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylistInfo
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.toVideoItem
import java.util.concurrent.Callable

internal class BookmarkVideosLoader(private val playlist: BookmarkPlaylist) :
    Callable<ArrayList<VideoItem>> {
    override fun call(): ArrayList<VideoItem> {
        // Matches rows whose playlistId equals playlist.id; no order is set, so the list keeps the
        // query's result order, and no match gives an empty list.
        val query = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)
            .query()
            .equal(VideoBookmarkPlaylistInfo.playlistId, playlist.id)
            .build()
        val videos = ArrayList<VideoItem>()
        for (item in query.find()) {
            videos.add(item.toVideoItem())
        }
        return videos
    }

}
