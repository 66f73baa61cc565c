package app.media.download.core.task.file

import app.media.download.task.DownloadHelper
import org.apache.commons.io.FileUtils
import java.io.File

/**
 * Files of the download tasks: ids, the temp file a task writes its ranges into, and the move of
 * the finished temp file to the task's target.
 */
object DownloadFiles {

    /** The same url, folder and name always give the same id. */
    fun generateId(url: String, dirPath: String, fileName: String): Int =
        (url + File.separator + dirPath + File.separator + fileName).hashCode()

    /** The temp file of the task writing fileName, in the app's (always present) cache folder. */
    fun getTempFilePath(fileName: String): String =
        File(DownloadHelper.context.cacheDir, "$fileName.temp").absolutePath

    fun getTempFile(fileName: String): File = File(getTempFilePath(fileName))

    /** The task's target: the file the finished temp file is moved to. */
    fun getTargetFilePath(dirPath: String, fileName: String): String = File(dirPath, fileName).absolutePath

    /** Moves the finished temp file to the target (copying when they lie on different file systems). */
    fun moveToTarget(tempFilePath: String, targetFilePath: String) {
        val target = File(targetFilePath)
        deleteFile(target)
        FileUtils.moveFile(File(tempFilePath), target)
    }

    fun deleteFile(file: File?) {
        if (file != null && file.exists()) file.delete()
    }

    fun deleteFile(path: String) = deleteFile(File(path))
}
