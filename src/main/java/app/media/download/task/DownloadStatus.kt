package app.media.download.task

/**
 * UNKNOWN is what getStatus reports for ids not held by the registry.
 */
enum class DownloadStatus {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, ERROR, UNKNOWN
}
