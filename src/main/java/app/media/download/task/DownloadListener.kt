/*
 * Callbacks for a download: progress, failure, full completion, and the point where its temp file
 * and total size are known.
 */
package app.media.download.task

import app.download.task.DownloadTask

interface DownloadListener {

    fun onProgress(
        task: DownloadTask,
        downloadedBytes: Long,
        totalBytes: Long
    )

    fun onError(e: Exception)
    fun onComplete(task: DownloadTask)
    fun onPartComplete(
        task: DownloadTask,
        downloadedBytes: Long,
        totalBytes: Long,
        tempFile: String
    )
}
