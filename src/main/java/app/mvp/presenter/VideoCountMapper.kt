/*
 * Works as an Rx map step: apply runs one count query per playlist and returns the same list, with
 * its objects changed rather than copied.
 */
package app.mvp.presenter

import app.data.BoxStoreHolder
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylistInfo
import io.reactivex.functions.Function

// Fills in the number of bookmarked videos of each playlist
internal object VideoCountMapper : Function<List<BookmarkPlaylist>, List<BookmarkPlaylist>> {
    private fun countVideos(playlists: List<BookmarkPlaylist>) {
        for (playlist in playlists) {
            val bookmarkBox = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)

            val videoCountQuery = bookmarkBox
                .query()
                .equal(VideoBookmarkPlaylistInfo.playlistId, playlist.id)
                .build()
            // count() returns a Long that toInt narrows; e.g. a playlist with three matching rows
            // gets videoNumber 3, and one with none gets 0.
            playlist.videoNumber = videoCountQuery.count().toInt()
        }
    }

    override fun apply(playlists: List<BookmarkPlaylist>): List<BookmarkPlaylist> {
        countVideos(playlists)
        return playlists
    }
}
