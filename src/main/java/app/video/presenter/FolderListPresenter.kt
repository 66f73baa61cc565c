/*
 * Loads video folders for a FolderListView and deletes folders from disk. loadFolders runs
 * VideoQuery.queryFolders through applySchedulers and hands the view the folders, or an empty list
 * on error. deleteFolder walks the folder's tree on a new thread and tells MediaFileUtils about
 * each entry it removes.
 */
package app.video.presenter

import android.content.Context
import app.mvp.presenter.BasePresenter
import app.playlist.VideoFolder
import app.support.MediaFileUtils
import app.support.applySchedulers
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.Callable

class FolderListPresenter(private val context: Context, mMvpView: FolderListView) : BasePresenter<FolderListView>(mMvpView) {

    private val query = VideoQuery(context)

    /**
     * Runs on a plain thread with no view callback. Any failure is only printed.
     */
    fun deleteFolder(folder: VideoFolder) {
        Thread {
            try {
                val f = File(folder.folderPath)
                deleteRecursively(f)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }.start()
    }

    /**
     * Children are deleted before their directory, since a directory that still holds files cannot
     * be deleted. MediaFileUtils is notified only when delete returned true.
     */
    private fun deleteRecursively(f: File) {
        if (f.isDirectory) {
            for (nestedFile in f.list()) {
                deleteRecursively(File(f, nestedFile))
            }
        }
        if (f.delete()) {
            MediaFileUtils.notifyFileDeleted(context, f.absolutePath)
        }
    }

    fun loadFolders() {
        val observable = Observable.fromCallable(Callable { query.queryFolders() })
        val disposable = observable.applySchedulers().subscribe({ folders: List<VideoFolder> ->
            getMvpView()?.showFolders(folders)
        }, {
            getMvpView()?.showFolders(ArrayList())
        });
        getDisposables().add(disposable)
    }



}
