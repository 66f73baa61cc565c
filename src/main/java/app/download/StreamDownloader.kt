/*
 * Downloads a media item either as one stream or as separate video and audio streams that are
 * merged into one file. Both paths build a sanitized name from the item's title and video id. They
 * store it and the final path on the shared downloadItem, and finish at once through onCompleted
 * if that file already exists. The merged path runs two tasks in a TaskGroup whose listener writes
 * task ids, sizes and temp paths back onto downloadItem. Once both tasks are complete, FileMerger
 * combines the cached parts. DownloadHelper must hold a context before tasks are created, which
 * the init block ensures.
 */
package app.download

import android.content.Context
import app.media.download.task.DownloadHelper
import app.media.download.task.DownloadListener
import app.download.task.DownloadTask
import app.download.task.TaskGroup
import app.support.FileNameUtils
import app.support.StorageHelper
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.StreamInfo
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class StreamDownloader(
    private val context: Context,
    val downloadItem: DLItem,
    val onCompleted: (savedFilePath: String) -> Unit,
    val onFailed: () -> Unit,
) {

    /**
     * Runs before any method can call DownloadHelper.createTask; DownloadHelper keeps only the
     * first context it receives.
     */
    init {
        DownloadHelper.init(context)
    }

    /**
     * FileMerger returns false when either cached part is missing or the merge throws, so onFailed
     * is the only callback then; on success the parts are deleted and onCompleted gets the final
     * path.
     */
    private fun finishMerge(outFilePathVideo: String, outFilePathAudio: String) {
        val merged = FileMerger().merge(
            downloadItem.localPath,
            outFilePathVideo, outFilePathAudio
        )

        if (merged) {
            onCompleted.invoke(downloadItem.localPath)
            return
        }
        onFailed.invoke()
    }


    /**
     * Both videoOnly and audio must be non-null, or the !! calls throw before any task starts.
     */
    fun downloadMerged(videoAudioStream: StreamInfo, format: MediaFormat) {

        // For example, title "Song", videoId "abc" and MPEG_4 give "Song-abc.mp4" before
        // sanitizing.
        var fileName =
            downloadItem.title + "-" + downloadItem.videoId + "." + format.extension

        // remove invalid character
        fileName = FileNameUtils.sanitize(fileName)

        val downloadFolder = StorageHelper.getVideosFolder()
        // localPath is stored on the item before the existence check so that both the early return
        // and finishMerge use the same path.
        val localPath = downloadFolder + File.separator + fileName
        downloadItem.fileName = fileName
        downloadItem.localPath = localPath


        //check if already downloaded
        if (File(localPath).exists()) {
            onCompleted.invoke(localPath)
            return
        }

        val cacheDir = StorageHelper.getCacheDir(context)


        // Parts go to the cache folder under the final name plus a suffix, e.g.
        // "Song-abc.mp4.video", and are merged into localPath later.
        val outFilePathVideo =
            cacheDir.absolutePath + File.separator + fileName + ".video"
        val outFilePathAudio =
            cacheDir.absolutePath + File.separator + fileName + ".audio"
        // The list starts with both cache paths; onPartComplete appends each task's own temp file
        // path to it.
        downloadItem.tempFiles = arrayListOf(outFilePathVideo, outFilePathAudio)


        val taskVideoOnly = DownloadHelper.createTask(
            videoAudioStream.videoOnly!!, outFilePathVideo
        )

        val taskAudioOnly = DownloadHelper.createTask(
            videoAudioStream.audio!!, outFilePathAudio
        )
        val taskGroup = TaskGroup()
        // Both parts call the listener from their own threads: its methods take turns on the item,
        // and only the first to see both done merges.
        val merging = AtomicBoolean(false)

        taskGroup.addTasks(taskVideoOnly, taskAudioOnly)

        taskGroup.setListener(object : DownloadListener {
            @Synchronized
            override fun onProgress(
                task: DownloadTask,
                downloadedBytes: Long,
                totalBytes: Long
            ) {
                // Progress covers both parts together: 30 MB downloaded out of a combined 120 MB
                // gives 25.
                val totalProgress =
                    ((taskGroup.getDownloadedBytes().toFloat() / taskGroup.getTotalBytes()) * 100).toInt()
                updateDownloadState(downloadItem,
                    totalProgress,
                    2
                )
            }

            @Synchronized
            override fun onError(e: Exception) {
                // onFailed runs only while the group reports an error; the exception is printed
                // first.
                if (taskGroup.hasError()) {
                    e.printStackTrace()
                    onFailed.invoke()
                }
            }

            @Synchronized
            override fun onPartComplete(
                task: DownloadTask,
                downloadedBytes: Long,
                totalBytes: Long,
                tempFile: String
            ) {
                downloadItem.tempFiles!!.add(tempFile)
                downloadItem.fileSize = taskGroup.getTotalBytes()
                // Compares against the video task's id to record the video part as downloadTaskId
                // and the audio part as secondDownloadTaskId.
                if (task.taskId == taskVideoOnly.taskId)
                    downloadItem.downloadTaskId = task.taskId
                else
                    downloadItem.secondDownloadTaskId = task.taskId

                updateDownloadState(downloadItem,
                    0,
                    1
                )
            }

            @Synchronized
            override fun onComplete(task: DownloadTask) {
                // isAllCompleted alone could be true on more than one call; compareAndSet lets
                // only the first of them record completion and merge.
                if (taskGroup.isAllCompleted() && merging.compareAndSet(false, true)) {
                    downloadItem.completedTimestamp = System.currentTimeMillis()
                    updateDownloadState(downloadItem,
                        100,
                        5
                    )

                    // The merge runs on the thread that delivered this callback and inside the
                    // synchronized method, so other listener calls wait until it ends.
                    finishMerge(outFilePathVideo, outFilePathAudio)
                }
            }
        })
        taskGroup.start()

    }

    /**
     * Downloads one stream straight to its final file, with no cache parts and no merge.
     */
    fun downloadSingle(streamingUrl: String, format: MediaFormat) {

        var fileName =
            downloadItem.title + "-" + downloadItem.videoId + "." + format.extension

        // remove invalid character
        fileName = FileNameUtils.sanitize(fileName)


        // MPEG_4 goes to the videos folder; M4A and any other format go to the download folder.
        val downloadFolder = if (format == MediaFormat.MPEG_4) {
            StorageHelper.getVideosFolder()
        } else {
            StorageHelper.getDownloadFolder()
        }
        val outFile = File(downloadFolder, fileName)

        downloadItem.fileName = fileName
        downloadItem.localPath = outFile.absolutePath

        //check if already downloaded
        if (outFile.exists()) {
            onCompleted.invoke(outFile.absolutePath)
            return
        }


        val task = DownloadHelper.createTask(
            streamingUrl, outFile.absolutePath
        )

        task.setListener(object : DownloadListener {
            override fun onProgress(
                task: DownloadTask,
                downloadedBytes: Long,
                totalBytes: Long
            ) {
                // For example, 512 of 2048 bytes gives 25.
                updateDownloadState(downloadItem,
                    ((downloadedBytes.toFloat() / totalBytes) * 100).toInt(),
                    2
                )
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
                onFailed.invoke()
            }

            // Reports the final file path; the item's fields are not changed here.
            override fun onComplete(task: DownloadTask) {
                onCompleted.invoke(outFile.absolutePath)
            }

            override fun onPartComplete(
                task: DownloadTask,
                downloadedBytes: Long,
                totalBytes: Long,
                tempFile: String
            ) {
                downloadItem.downloadTaskId = task.taskId
                downloadItem.fileSize = totalBytes
                // Replaces the temp list with this task's single temp file.
                downloadItem.tempFiles = arrayListOf(tempFile)
                updateDownloadState(downloadItem,
                    0,
                    1
                )
            }
        })
        task.enqueue()
    }

}
