/*
 * Keeps tasks by id in one process-wide registry, starts each enqueued task on its own thread, and
 * answers cancel and status requests by id.
 */
package app.media.download.task.manager

import app.media.download.task.DownloadStatus
import app.download.task.DownloadTask
import java.util.concurrent.ConcurrentHashMap

class TaskRegistry private constructor() {

    companion object {
        @Volatile
        private var instance: TaskRegistry? = null

        /**
         * Double-checked locking on a volatile field means at most one instance is created even
         * with concurrent first calls.
         */
        fun getInstance(): TaskRegistry {
            if (instance == null) {
                synchronized(TaskRegistry::class.java) {
                    if (instance == null) {
                        instance = TaskRegistry()
                    }
                }
            }
            return instance!!
        }
    }

    private val tasks: MutableMap<Int, DownloadTask> = ConcurrentHashMap()

    /**
     * A task with an id already held replaces the earlier entry; its state is QUEUED before its
     * thread starts.
     */
    fun enqueue(task: DownloadTask) {
        tasks[task.taskId] = task
        task.state = DownloadStatus.QUEUED
        Thread(SegmentTask(task)).start()
    }

    private fun removeTask(task: DownloadTask?) {
        if (task != null) {
            task.cancel()
            tasks.remove(task.taskId)
        }
    }

    /**
     * An id the registry does not hold does nothing.
     */
    fun cancel(id: Int) {
        removeTask(tasks[id])
    }


    fun remove(task: DownloadTask) {
        tasks.remove(task.taskId)
    }

    fun getStatus(id: Int): DownloadStatus {
        val task = tasks[id]
        // Cancelled or removed ids are no longer held, so they report UNKNOWN.
        return if (task != null) task.state else DownloadStatus.UNKNOWN
    }


}
