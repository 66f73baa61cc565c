/*
 * The callback a FolderListPresenter uses to hand loaded folders to the screen.
 */
package app.video.presenter

import app.mvp.presenter.MvpView
import app.playlist.VideoFolder

interface FolderListView : MvpView {
    fun showFolders(folders: List<VideoFolder>)
}
