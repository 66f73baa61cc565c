package app.media.download.task

/**
 * UNKNOWN is what getTask reports for ids not held by the registry.
 */
enum class DownloadStatus {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, ERROR, UNKNOWN
}
