/*
 * Reads video rows from MediaStore's external content URI, newest DATE_ADDED first, and maps each
 * row into a VideoItem. queryVideos returns them as one flat list. queryFolders groups them into
 * VideoFolder objects built from each file's parent path. Both return an empty list when the
 * resolver gives a null cursor, and use closes the cursor whether iteration ends normally or
 * throws.
 */
package app.video.presenter

import android.content.Context
import android.provider.MediaStore
import app.playlist.VideoFolder
import app.support.TimeUtils
import org.apache.commons.io.FilenameUtils
import com.briritix.equalizer.entity.VideoItem

class VideoQuery(private val context: Context) {
    fun queryFolders(): List<VideoFolder> {
        val videoFolders = ArrayList<VideoFolder>()
        val columns = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE
        )
        val orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy)
        cursor?.use {
            // getColumnIndex returns -1 for a column the cursor lacks. Each index is looked up
            // once, before the loop.
            val idColumn = it.getColumnIndex(MediaStore.Video.Media._ID)
            val titleColumn = it.getColumnIndex(MediaStore.Video.Media.TITLE)
            val titleWithExtensionColumn = it.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
            val durationColumn = it.getColumnIndex(MediaStore.Video.Media.DURATION)
            val resolutionColumn = it.getColumnIndex(MediaStore.Video.Media.RESOLUTION)
            val pathColumn = it.getColumnIndex(MediaStore.Video.Media.DATA)
            val sizeColumn = it.getColumnIndex(MediaStore.Video.Media.SIZE)
            while (it.moveToNext()) {

                val videoPath = it.getString(pathColumn)
                // getFullPathNoEndSeparator drops the file name and the trailing separator. For
                // example, /sdcard/Movies/a.mp4 gives /sdcard/Movies as the folder path.
                val folder = VideoFolder(FilenameUtils.getFullPathNoEndSeparator(videoPath), videoPath)
                val videoItem = VideoItem()


                videoItem.videoId = it.getString(idColumn)
                videoItem.resolution = it.getString(resolutionColumn)
                videoItem.title = it.getString(titleColumn)
                videoItem.localPath = it.getString(pathColumn)
                videoItem.titleWithExtension = it.getString(titleWithExtensionColumn)
                // A null or non-numeric DURATION throws inside this try. It is printed, duration
                // keeps VideoItem's default, and the row is still added.
                try {
                    videoItem.duration = TimeUtils.formatDuration(it.getString(durationColumn).toLong())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                videoItem.size = it.getLong(sizeColumn)

                // The video is put on the new folder first, so a folder added below already holds
                // it.
                folder.videos.add(videoItem)
                // indexOf compares using VideoFolder.equals, so grouping depends on how that type
                // defines equality. Example: a.mp4 and b.mp4 both in /sdcard/Movies. The first row
                // adds a folder. The second, if its folder compares equal, goes into the existing
                // folder's videos, and its own new folder is dropped. Since rows arrive newest
                // first, folders end up ordered by their newest video.
                val index = videoFolders.indexOf(folder)
                if (index != -1) {
                    videoFolders[index].videos.add(videoItem)
                } else {
                    videoFolders.add(folder)
                }
            }
        }
        return videoFolders
    }

    /**
     * Uses the same projection, sort and row mapping as queryFolders, but with no grouping. Index
     * 0 is the most recently added video.
     */
    fun queryVideos(): List<VideoItem> {
        val videos = ArrayList<VideoItem>()
        val columns = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE
        )
        val orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy)
        cursor?.use {
            val idColumn = it.getColumnIndex(MediaStore.Video.Media._ID)
            val titleColumn = it.getColumnIndex(MediaStore.Video.Media.TITLE)
            val titleWithExtensionColumn = it.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
            val durationColumn = it.getColumnIndex(MediaStore.Video.Media.DURATION)
            val resolutionColumn = it.getColumnIndex(MediaStore.Video.Media.RESOLUTION)
            val pathColumn = it.getColumnIndex(MediaStore.Video.Media.DATA)
            val sizeColumn = it.getColumnIndex(MediaStore.Video.Media.SIZE)
            while (it.moveToNext()) {

                val videoItem = VideoItem()


                videoItem.videoId = it.getString(idColumn)
                videoItem.resolution = it.getString(resolutionColumn)
                videoItem.title = it.getString(titleColumn)
                videoItem.localPath = it.getString(pathColumn)
                videoItem.titleWithExtension = it.getString(titleWithExtensionColumn)
                try {
                    videoItem.duration = TimeUtils.formatDuration(it.getString(durationColumn).toLong())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                videoItem.size = it.getLong(sizeColumn)

                videos.add(videoItem)
            }
        }
        return videos
    }
}
