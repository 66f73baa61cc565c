package app.support

import android.content.Context
import android.media.MediaScannerConnection
import app.event.ScanCompletedEvent
import org.greenrobot.eventbus.EventBus

object MediaScanner {
    /** Lets the media store index the file; ScanCompletedEvent is posted when the scan ends. */
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ ->
            EventBus.getDefault().post(ScanCompletedEvent())
        }
    }
}
