/*
 * Builds one player notification for the current item, with previous, play/pause and next buttons.
 * Each button's PendingIntent broadcasts its action inside this app's package. The receiver
 * registered at construction turns each such broadcast into a LocalBroadcastManager broadcast with
 * the same action, the same kind that PlaybackController sends. Construction creates the channel
 * and registers the receiver, update can be called any number of times, and release cancels the
 * notification and unregisters.
 */
package com.altetix.videoplayer.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briritix.equalizer.entity.VideoInfo

/**
 * The player notification: current title with previous, play/pause and next actions. A tapped
 * action comes back as a broadcast to this app, which is passed on as the service's local
 * broadcast.
 */
class PlayerNotifier(private val context: Context) {

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Guards release, so a second call does not unregister a receiver that is no longer
     * registered; unregisterReceiver throws in that case.
     */
    private var registered = false
    private val relay = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the action is carried over; any extras of the incoming intent are dropped
            // before the in-process broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(intent.action))
        }
    }

    init {
        // Notification channels exist from API 26 on; IMPORTANCE_LOW shows the notification
        // without a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW))
        }
        val filter = IntentFilter()
        ACTIONS.forEach { filter.addAction(it) }
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // don't reach it; the button intents still arrive because this app's own PendingIntents
        // send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(relay, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(relay, filter)
        }
        registered = true
    }

    /**
     * Rebuilds the whole notification on each call. For example, isPlaying = true gives the pause
     * icon, the "Pause" label, ACTION_MEDIA_PLAYER_PAUSE and a notification that can't be swiped
     * away.
     */
    fun update(isPlaying: Boolean, item: VideoInfo) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(item.title)
            .setContentText(item.channelName)
            .setOngoing(isPlaying)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(android.R.drawable.ic_media_previous, "Previous", action("ACTION_MEDIA_PLAYER_BACK"))
            .addAction(
                if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                if (isPlaying) "Pause" else "Play",
                action(if (isPlaying) "ACTION_MEDIA_PLAYER_PAUSE" else "ACTION_MEDIA_PLAYER_PLAY"))
            .addAction(android.R.drawable.ic_media_next, "Next", action("ACTION_MEDIA_PLAYER_NEXT"))
            .build()
        // The fixed id replaces the previous notification instead of adding another one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun release() {
        manager.cancel(NOTIFICATION_ID)
        if (registered) {
            context.unregisterReceiver(relay)
            registered = false
        }
    }

    /**
     * The request code is the action's index in ACTIONS (BACK 0, PAUSE 1, PLAY 2, NEXT 3), so the
     * buttons keep separate PendingIntents. An action outside the list would get -1.
     */
    private fun action(name: String): PendingIntent {
        val intent = Intent(name).setPackage(context.packageName)
        // FLAG_IMMUTABLE exists from API 23; from API 31 on, a PendingIntent must state its
        // mutability.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        return PendingIntent.getBroadcast(context, ACTIONS.indexOf(name), intent, flags)
    }

    companion object {
        const val CHANNEL_ID = "player"
        const val NOTIFICATION_ID = 1001
        /**
         * The same list fills the receiver's filter and gives the request codes, so a new button
         * action must be added here too, or its taps are never relayed.
         */
        private val ACTIONS = listOf("ACTION_MEDIA_PLAYER_BACK", "ACTION_MEDIA_PLAYER_PAUSE",
            "ACTION_MEDIA_PLAYER_PLAY", "ACTION_MEDIA_PLAYER_NEXT")
    }
}
