package com.altetix.videoplayer.service

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briritix.equalizer.entity.PlaybackQueue

/**
 * Drives EqualizerService: a queue starts it, the other calls send its local broadcasts.
 */
object PlaybackController {

    fun play(context: Context, queue: PlaybackQueue) {
        val intent = Intent(context, EqualizerService::class.java)
        intent.action = "ACTION_SERVICE_GET_TRACKLIST"
        intent.putExtra("KEY_LIST_PLAYING_TRACK_LIST", queue)
        context.startService(intent)
    }

    fun playNext(context: Context) = send(context, "ACTION_MEDIA_PLAYER_NEXT")

    fun playPrevious(context: Context) = send(context, "ACTION_MEDIA_PLAYER_BACK")

    fun pausePlayer(context: Context) = send(context, "ACTION_MEDIA_PLAYER_PAUSE")

    fun playVideo(context: Context) = send(context, "ACTION_MEDIA_PLAYER_PLAY")

    /** Asks the running service to post its queue, progress and state again. */
    fun requestAllPlayerData(context: Context) = send(context, "ACTION_REQUEST_ALL_PLAYER_DATA")

    /** Called when the local player takes over: the online service is stopped. */
    fun stopService(context: Context) = send(context, "ACTION_STOP_SERVICE")

    private fun send(context: Context, action: String) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }
}
