/*
 * Starts PlayerActivity for a playlist, passing it under KEY_PLAYING_LIST with request code 100,
 * and does nothing when the current video's id is empty.
 */
package app.utils

import android.app.Activity
import android.content.Intent
import app.playlist.VideoPlaylist
import com.altetix.videoplayer.activity.PlayerActivity

object PlayerLauncher {
    fun startPlayer(context: Activity, playingVideoList: VideoPlaylist) {
        if (playingVideoList.current().videoId.isNotEmpty()) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("KEY_PLAYING_LIST", playingVideoList)
            context.startActivityForResult(intent, 100)
        }
    }
}
