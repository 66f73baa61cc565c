/*
 * Deletes a DLItem as an Rx Action: the database row goes first, then, chosen by downloadStatus,
 * either the local file and its media store entry for status 3 or the downloader tasks and temp
 * files otherwise.
 */
package app.mvp.presenter

import android.content.Context
import android.media.MediaScannerConnection
import android.util.Log
import app.data.BoxStoreHolder
import app.media.download.task.DownloadHelper
import app.media.download.core.task.file.DownloadFiles
import com.briritix.equalizer.entity.DLItem
import io.reactivex.functions.Action
import java.io.File

internal class DeleteDownloadAction(private val downloadItem: DLItem, private val context: Context) :
    Action {
    override fun run() {
        val dlBox = BoxStoreHolder.boxStore.boxFor(DLItem::class.java)
        // The row is removed before any file work, so it is gone even if the file steps below
        // fail.
        dlBox.remove(downloadItem)
        if (downloadItem.downloadStatus == 3) {
            val file = File(downloadItem.localPath)
            if (file.exists()) {
                file.delete()
                // The scan callback gets a uri for the path or null; a non-null uri is deleted
                // through the content resolver, and errors there are only printed.
                MediaScannerConnection.scanFile(
                    context, arrayOf(downloadItem.localPath), null
                ) { path, uri ->
                    try {
                        Log.i("ExternalStorage", "Scanned $path:")
                        Log.i("ExternalStorage", "-> uri=$uri")
                        if (uri != null) {
                            context.contentResolver.delete(uri, null, null);
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            // Both task ids are cancelled and each temp path deleted; a null tempFiles list skips
            // the deletes.
            DownloadHelper.cancel(downloadItem.downloadTaskId)
            DownloadHelper.cancel(downloadItem.secondDownloadTaskId)
            downloadItem.tempFiles?.forEach { path -> DownloadFiles.deleteFile(path) }
        }
    }

}
