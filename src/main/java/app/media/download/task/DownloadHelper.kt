/*
 * Holds one application context for downloads, makes tasks from a URL and a file path, and passes
 * cancel and status requests by id to the shared TaskRegistry; init must run before context is
 * read.
 */
package app.media.download.task

import android.content.Context
import app.download.task.DownloadTask
import app.media.download.task.manager.TaskRegistry
import java.io.File
import java.security.InvalidParameterException

object DownloadHelper {
    private var appContext: Context? = null

    /**
     * Only the first call stores a context, and it stores the application context, not the
     * caller's.
     */
    fun init(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext
        }
    }

    /**
     * Throws IllegalArgumentException until init has run.
     */
    val context: Context
        get() = if (appContext != null) appContext!!
        else throw IllegalArgumentException("Context must not be null. Please hold context first")

    fun createTask(url: String, filePath: String): DownloadTask {
        val file = File(filePath)
        // Only an existing directory is rejected; a file path that does not exist yet is split
        // into parent folder and file name.
        if (file.isDirectory) throw InvalidParameterException("File is directory")
        return DownloadTask(url, file.parent, file.name)
    }

    fun cancel(id: Int) {
        TaskRegistry.getInstance().cancel(id)
    }

    fun getStatus(id: Int): DownloadStatus {
        return TaskRegistry.getInstance().getStatus(id)
    }
}
