/*
 * Receives the bookmark playlists and one playlist's videos that BookmarkPresenter loads.
 */
package app.mvp.presenter

import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem

interface BookmarkView : MvpView {
    fun showBookmarkPlaylists(playlists: List<BookmarkPlaylist>)
    fun showPlaylistVideos(playlist: BookmarkPlaylist, videos: MutableList<VideoItem>)
}
