/*
 * Uncaught-exception handler that cancels every notification this app has posted, then passes the
 * failure on to the process-wide default handler captured when it was constructed.
 */
package com.altetix.videoplayer.service

import android.app.NotificationManager
import android.content.Context

class CrashNotificationHandler(context: Context) : Thread.UncaughtExceptionHandler {

    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private var notificationManager: NotificationManager? = null

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            // A failure while cancelling is only printed, so the original exception still reaches
            // the default handler.
            notificationManager?.cancelAll()
        } catch (cause: Throwable) {
            cause.printStackTrace()
        }

        notificationManager = null
        // With no default handler captured, the exception ends here and nothing else handles it.
        defaultHandler?.uncaughtException(t, e)
    }
}
