/*
 * Deletes downloads through DeleteDownloadAction and loads the DLItem list ordered by timeStamp,
 * repairing stored entries on the way. Stale statuses are rewritten to 4 and saved, and status 3
 * entries whose file is missing leave both the returned list and the box.
 */
package app.mvp.presenter

import android.annotation.SuppressLint
import android.content.Context
import app.data.BoxStoreHolder
import app.media.download.task.DownloadHelper
import app.media.download.task.DownloadStatus
import app.media.download.core.task.file.DownloadFiles
import app.support.applySchedulers
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.DLItemEntityInfo
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File

class DownloadPresenter(mMvpView: DownloadView) :
    BasePresenter<DownloadView>(mMvpView) {
    private val downloadBox = BoxStoreHolder.boxStore.boxFor(DLItem::class.java)

    /**
     * The Disposable is not kept, so detachView does not cancel a delete in progress; the
     * annotation silences the CheckResult lint warning for it.
     */
    @SuppressLint("CheckResult")
    fun deleteDownload(context: Context, downloadItem: DLItem) {
        Completable.fromAction(DeleteDownloadAction(downloadItem, context))
            .applySchedulers()
            .subscribe()
    }

    fun loadDownloads() {
        getDisposables().add(
            Observable
                .fromCallable {
                    val downloadQuery = downloadBox.query()
                        .order(DLItemEntityInfo.timeStamp)
                        .build()
                    val downloads = downloadQuery.find()
                    val deadDownloads = ArrayList<DLItem>()
                    for (download in downloads) {
                        val file = File(download.localPath)
                        // Entries with status 3 whose file is gone are removed below
                        if (!file.exists() && download.downloadStatus == 3)
                            deadDownloads.add(download)
                        // A status 1 or 2 entry whose downloadTaskId DownloadHelper reports as
                        // UNKNOWN is set to 4 and saved; the entity in the list changes too, so
                        // the view sees 4.
                        if (download.downloadStatus == 2 || download.downloadStatus == 1) {
                            // The task is no longer known to the downloader
                            if (DownloadHelper.getStatus(download.downloadTaskId) == DownloadStatus.UNKNOWN) {
                                download.downloadStatus = 4
                                downloadBox.put(download)
                            }
                        } else if (download.downloadStatus == 5 && (System.currentTimeMillis() - download.completedTimestamp) > 1000 * 60 * 5) {
                            download.downloadStatus = 4
                            downloadBox.put(download)
                            DownloadFiles.deleteFile(download.localPath)
                        }
                    }
                    // Removal waits until after the loop because removing from downloads while
                    // iterating it would throw ConcurrentModificationException.
                    if (!deadDownloads.isEmpty()) {
                        downloads.removeAll(deadDownloads)
                        downloadBox.remove(deadDownloads)
                    }
                    return@fromCallable downloads
                }
                .applySchedulers()
                .subscribe { downloads ->
                    getMvpView()!!.showDownloads(downloads)
                })
    }

}
