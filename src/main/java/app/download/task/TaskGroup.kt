/*
 * Groups several DownloadTasks so they share one listener and start together, and sums their
 * sizes, progress and states by reading each task's fields. start copies the group's listener into
 * every task and then enqueues each task in TaskRegistry, so setListener must be called before
 * start.
 */
package app.download.task

import app.media.download.task.DownloadListener
import app.media.download.task.DownloadStatus
import app.media.download.task.manager.TaskRegistry

class TaskGroup {
    private val tasks = mutableListOf<DownloadTask>()
    private var listener: DownloadListener? = null

    fun addTasks(vararg tasks: DownloadTask): TaskGroup {
        tasks.forEach { this.tasks.add(it) }
        return this
    }

    fun getTotalBytes(): Long {
        var totalBytes: Long = 0
        for (task in tasks) {
            // A task without a known size makes the whole total unknown
            if (task.totalBytes == 0.toLong()) return 0
            // For example, sizes 100 and 50 give 150, while 100, 0 and 50 give 0.
            totalBytes += task.totalBytes
        }
        return totalBytes
    }

    fun getDownloadedBytes(): Long {
        var totalBytes: Long = 0
        for (task in tasks) totalBytes += task.downloadedBytes
        return totalBytes
    }

    fun isAllCompleted(): Boolean {
        for (task in tasks) {
            if (task.state != DownloadStatus.COMPLETED) return false
        }
        // An empty group counts as all completed and has no error.
        return true
    }

    fun hasError(): Boolean {
        for (task in tasks) {
            if (task.state == DownloadStatus.ERROR) return true
        }
        return false
    }

    fun setListener(listener: DownloadListener): TaskGroup {
        this.listener = listener
        return this
    }

    fun start() {
        for (task in tasks) {
            // This replaces any listener set on the task itself, and sets it to null if the group
            // has none.
            task.setListener(listener)
            TaskRegistry.getInstance().enqueue(task)
        }
    }
}
