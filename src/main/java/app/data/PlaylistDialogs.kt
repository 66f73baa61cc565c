package app.data

import android.content.Context
import android.text.InputType
import app.cache.AppStringLoader
import app.download.event.CompleteEvent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylistInfo
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.toBookmarkItem
import io.objectbox.exception.UniqueViolationException
import org.greenrobot.eventbus.EventBus

/**
 * Dialogs of the bookmark playlists: new playlist, add a video to a playlist, remove a video from
 * one. Each stores through ObjectBox and posts CompleteEvent so the playlist list reloads.
 */
object PlaylistDialogs {

    private val playlistBox get() = BoxStoreHolder.boxStore.boxFor(BookmarkPlaylist::class.java)
    private val videoBox get() = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)

    /** Asks a name, stores a new playlist and, when [video] is given, adds it to that playlist. */
    fun showNewPlaylistDialog(context: Context, video: VideoItem?, callback: (String) -> Unit) {
        MaterialDialog(context).show {
            title(text = AppStringLoader.lookup("new_playlist"))
            input(
                hint = AppStringLoader.lookup("add_new_playlist_hint"),
                inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
            ) { _, text ->
                val playlist = BookmarkPlaylist(text.toString())
                try {
                    playlistBox.put(playlist)
                } catch (e: UniqueViolationException) {
                    // playlistName is unique in the model
                    callback(AppStringLoader.lookup("playlist_exists"))
                    return@input
                }
                if (video != null) {
                    addToPlaylist(video, playlist.id)
                }
                EventBus.getDefault().post(CompleteEvent())
                callback(AppStringLoader.lookup(if (video != null) "added_to_playlist" else "playlist_created"))
            }
            negativeButton(android.R.string.cancel)
            positiveButton(R.string.ok)
        }
    }

    /** Lists the playlists with a "new playlist" entry first; the chosen one gets [video]. */
    fun showAddToPlaylistDialog(context: Context, video: VideoItem, callback: (String) -> Unit) {
        val playlists = playlistBox.all
        val names = listOf(AppStringLoader.lookup("new_playlist")) + playlists.map { it.playlistName ?: "" }
        MaterialDialog(context).show {
            title(text = AppStringLoader.lookup("add_to_playlist"))
            listItems(items = names) { _, index, _ ->
                if (index == 0) {
                    showNewPlaylistDialog(context, video, callback)
                } else {
                    addToPlaylist(video, playlists[index - 1].id)
                    EventBus.getDefault().post(CompleteEvent())
                    callback(AppStringLoader.lookup("added_to_playlist"))
                }
            }
        }
    }

    /** Asks, then removes [video] from the playlist [playlistId]; [onDeleted] runs after. */
    fun showRemoveFromPlaylistDialog(context: Context, video: VideoItem, playlistId: Long, onDeleted: () -> Unit) {
        MaterialDialog(context).show {
            title(text = AppStringLoader.lookup("remove"))
            message(text = video.title)
            negativeButton(android.R.string.no)
            positiveButton(android.R.string.yes) {
                val query = videoBox.query()
                    .equal(VideoBookmarkPlaylistInfo.playlistId, playlistId)
                    .equal(VideoBookmarkPlaylistInfo.videoId, video.videoId)
                    .build()
                videoBox.remove(query.find())
                onDeleted()
            }
        }
    }

    private fun addToPlaylist(video: VideoItem, playlistId: Long) {
        val item = video.toBookmarkItem()
        item.playlistId = playlistId
        videoBox.put(item)
    }
}
