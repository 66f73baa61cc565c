/*
 * Holds one download's target location, byte counts and state, and passes its lifecycle events to
 * an optional listener. Progress and part-complete calls only notify the listener. Complete and
 * fail also set the state, then notify, then detach the listener and remove the task from
 * TaskRegistry, which ends the task's callbacks. Each event runs directly on the calling thread,
 * or, when callbackOnMainThread is set, is posted through one lazily created main-looper Handler.
 * enqueue hands the task to the registry.
 */
package app.download.task

import android.os.Handler
import android.os.Looper
import app.media.download.task.DownloadListener
import app.media.download.task.DownloadStatus
import app.media.download.core.task.file.DownloadFiles
import app.media.download.task.manager.TaskRegistry

class DownloadTask(val url: String, val dirPath: String, val fileName: String) {
    var totalBytes: Long = 0
    var downloadedBytes: Long = 0
    val progressIntervalMs: Int = 100
    var tempFilePath: String = ""
    var state: DownloadStatus = DownloadStatus.UNKNOWN
    /**
     * Computed once at construction from the three constructor values, so later changes to other
     * fields do not affect it.
     */
    val taskId: Int = DownloadFiles.generateId(url, dirPath, fileName)
    private var listener: DownloadListener? = null
    private var callbackOnMainThread: Boolean = false
    private var mainHandler: Handler? = null

    fun setListener(listener: DownloadListener?): DownloadTask {
        this.listener = listener
        return this
    }

    private fun getMainHandler(): Handler {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        return mainHandler!!
    }

    fun cancel() {
        state = DownloadStatus.CANCELLED
        // The temp file is looked up by fileName alone; neither dirPath nor url is passed.
        DownloadFiles.deleteFile(DownloadFiles.getTempFile(fileName))
    }

    fun complete() {
        state = DownloadStatus.COMPLETED
        if (callbackOnMainThread) {
            // The callback and unregister share one posted block, so the listener is called before
            // unregister sets it to null; swapping them would drop the callback.
            getMainHandler().post {
                listener?.onComplete(this)
                unregister()
            }
        } else {
            listener?.onComplete(this)
            unregister()
        }
    }

    /**
     * Progress and part-complete notifications never unregister, so the listener stays attached
     * until complete or fail.
     */
    fun notifyPartComplete() {
        if (callbackOnMainThread) {
            getMainHandler().post {
                listener?.onPartComplete(this, downloadedBytes, totalBytes, tempFilePath)
            }
        } else {
            listener?.onPartComplete(this, downloadedBytes, totalBytes, tempFilePath)
        }
    }

    fun fail(error: Exception) {
        state = DownloadStatus.ERROR
        if (callbackOnMainThread) {
            getMainHandler().post {
                listener?.onError(error)
                unregister()
            }
        } else {
            listener?.onError(error)
            unregister()
        }
    }

    fun notifyProgress() {
        if (callbackOnMainThread) {
            getMainHandler().post {
                listener?.onProgress(this, downloadedBytes, totalBytes)
            }
        } else {
            listener?.onProgress(this, downloadedBytes, totalBytes)
        }
    }

    /**
     * Posted callbacks read listener only when they run, so progress posts still queued after a
     * completion find it null and do nothing.
     */
    private fun unregister() {
        listener = null
        TaskRegistry.getInstance().remove(this)
    }

    fun enqueue() {
        TaskRegistry.getInstance().enqueue(this)
    }
}
