/*
 * Storage helpers: resolving the download and video folders, formatting byte counts, reading video
 * dimensions and choosing a cache directory. Each folder getter prefers the path saved in
 * AppPreferences and otherwise creates a folder under external storage. A created path is not
 * saved back, so that fallback runs again on every call until a path is stored.
 */
package app.support

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.text.TextUtils
import app.crypto.DesCipher
import java.io.File
import java.text.DecimalFormat

object StorageHelper {
    private fun createDownloadFolder(): String {
        // The folder name comes from DesCipher.decryptPassword.
        val folderName = DesCipher.decryptPassword("")
        val downloadFolder = File(Environment.getExternalStorageDirectory(), folderName)

        try {
            downloadFolder.mkdirs()
            return downloadFolder.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    private fun createVideosFolder(): String {
        val folderName = "/Videos"
        val videosFolder = File(Environment.getExternalStorageDirectory(), folderName)

        try {
            videosFolder.mkdirs()
            return videosFolder.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * A stored non-empty path is returned as is, without checking that it exists.
     */
    fun getDownloadFolder(): String {
        val preferences = AppPreferences()
        var storedPath = preferences.mp3Folder

        if (TextUtils.isEmpty(storedPath)) {
            storedPath = createDownloadFolder()
        }

        return storedPath
    }

    fun getVideosFolder(): String {
        val preferences = AppPreferences()
        var storedPath = preferences.videoFolder

        if (TextUtils.isEmpty(storedPath)) {
            storedPath = createVideosFolder()
        }

        return storedPath
    }

    fun formatFileSize(size: Long): String {
        if (size <= 0) return ""

        val units = arrayOf("", "", "", "", "")
        // digitGroups is the whole part of log base 1024 of size; for 1536 the ratio is about
        // 1.06, so 1, and 1536 / 1024 formats as "1.5".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()

        val decimalFormat = DecimalFormat("#,##0.#")
        val output = decimalFormat.format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]

        return output
    }

    /**
     * Returns the width and height strings joined together, or "" when either is missing or the
     * source cannot be read.
     */
    fun getVideoResolution(filePath: String): String {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(filePath)
            val heightString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val widthString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            if(widthString != null && heightString != null) {
                return widthString + "" + heightString
            }
        }
        catch (ex: Exception){}
        finally {
            // Frees the retriever on every path, including after an exception.
            mediaMetadataRetriever.release()
        }
        return ""
    }

    /**
     * Prefers the app's external cache dir and falls back to the system download cache directory.
     */
    fun getCacheDir(context: Context): File {
        var cacheDir = context.externalCacheDir

        // If external storage is not available cache on the internal storage.
        if (cacheDir == null) cacheDir = Environment.getDownloadCacheDirectory()

        return cacheDir
    }
}
