/*
 * Runs one download per instance in the background: it records a DLItem in ObjectBox, fetches
 * stream information, downloads the file and reports each status change through
 * updateDownloadState. startInBackground builds a fresh instance on an io thread and calls
 * enqueueDownload, which sets downloadItem and request before subscribeToDownloadResult reads
 * them; that order is required because both fields are unset until then. Status 1 is written when
 * the record is queued, 3 after a finished file and 4 after a fetch or download failure. A request
 * is skipped when a matching record already has status 1 or 2.
 */
package app.download

import android.annotation.SuppressLint
import android.content.Context
import app.data.BoxStoreHolder
import app.data.insertOrReplace
import app.download.fetch.VideoFetchTask
import app.support.MediaScanner
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.DLItemEntityInfo
import com.briritix.equalizer.entity.StreamInfo
import com.briritix.equalizer.entity.VideoItem
import io.objectbox.kotlin.boxFor
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File

class DownloadManager(_context: Context) {

    private val context = _context.applicationContext
    private val box = BoxStoreHolder.boxStore.boxFor<DLItem>()

    private var request: VideoFetchTask? = null

    /**
     * Reading this before enqueueDownload assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadItem: DLItem

    @SuppressLint("CheckResult")
    private fun subscribeToDownloadResult() {
        // Only the first emitted result is used. The error branch clears localPath and reports
        // progress 100 with status 4, so a failed fetch still leaves the record in a final state.
        request!!.fetchDownloadItem(context)
            .subscribeOn(Schedulers.io())
            .take(1)
            .observeOn(Schedulers.io())
            .subscribe(
                { data ->
                    downloadMedia(data.streamInfo!!, request!!.itemType)
                },
                { err ->
                    err.printStackTrace()
                    downloadItem.localPath = ""
                    updateDownloadState(downloadItem, progress = 100, state = 4)
                }
            )
    }

    private fun downloadMedia(streamInfo: StreamInfo, itemType: Int) {
        // On completion this stores the path and the file's size on disk, writes status 3 and then
        // asks MediaScanner to scan the new file.
        val onDownloadCompleted = { filePath: String ->
            downloadItem.localPath = filePath
            downloadItem.fileSize = File(filePath).length()
            updateDownloadState(downloadItem, progress = 100, state = 3)
            MediaScanner.scanFile(context, filePath)
        }
        val onDownloadFailed = {
            downloadItem.localPath = ""
            updateDownloadState(downloadItem, progress = 100, state = 4)
        }

        val downloader = StreamDownloader(context, downloadItem, onDownloadCompleted, onDownloadFailed)


        // A video downloads merged MPEG-4 and an audio item M4A audio only. Any other type starts
        // nothing.
        when (itemType) {
            DLItem.VIDEO_TYPE -> {
                downloader.downloadMerged(streamInfo, MediaFormat.MPEG_4)
            }
            DLItem.AUDIO_TYPE -> {
                downloader.downloadSingle(streamInfo.audio!!, MediaFormat.M4A)
            }
        }
    }

    private fun isAlreadyDownloaded(requested: DLItem): Boolean {
        // Checks whether a record of the same video and type already has status 1 or 2
        val builder = box.query()
        val query = builder.apply {
            equal(DLItemEntityInfo.videoId, requested.videoId)
            and().equal(DLItemEntityInfo.itemType, requested.itemType.toLong())
        }.build()
        val downloaded = query.findFirst()
        // No record, or a record with status 3 or 4, returns false, so a finished or failed
        // download of the same video and type can be started again.
        if (downloaded != null && (downloaded.downloadStatus == 1 || downloaded.downloadStatus == 2)) {
            return true
        }
        return false
    }

    private fun enqueueDownload(requested: VideoItem, itemType: Int) {
        // The field is set before the duplicate check, so a skipped request still replaces it;
        // startInBackground never reuses an instance, so nothing reads it afterwards.
        downloadItem = DLItem(requested, itemType)

        if (isAlreadyDownloaded(downloadItem)) {
            return
        }

        // Insert the download record into box.
        downloadItem.timeStamp = System.currentTimeMillis()
        box.insertOrReplace(downloadItem)

        notifyDownloadState(downloadItem, state = 1)

        request = VideoFetchTask(requested, itemType)

        subscribeToDownloadResult()
    }

    companion object {

        fun startInBackground(context: Context, videoItem: VideoItem, itemType: Int) {
            Completable.fromAction {
                val downloadManager = DownloadManager(context)
                downloadManager.enqueueDownload(videoItem, itemType)
            }.subscribeOn(Schedulers.io()).subscribe()
        }
    }
}
