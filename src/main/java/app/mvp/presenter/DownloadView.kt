/*
 * Receives the DLItem list that DownloadPresenter loads and repairs.
 */
package app.mvp.presenter

import com.briritix.equalizer.entity.DLItem

interface DownloadView : MvpView {
    fun showDownloads(downloads: List<DLItem>)
}
