/*
 * A video folder identified by its path: equality and hashing use only folderPath, so two
 * instances with the same path are equal whatever their video lists. folderName is the last path
 * segment without its extension.
 */
package app.playlist

import com.briritix.equalizer.entity.VideoItem
import org.apache.commons.io.FilenameUtils
import java.io.Serializable

class VideoFolder(
    val folderPath: String,
    val firstVideoPath: String
) : Serializable {

    val videos: MutableList<VideoItem> = ArrayList()

    val folderName: String get() = FilenameUtils.getBaseName(folderPath)

    override fun equals(other: Any?): Boolean {
        return other is VideoFolder && folderPath == other.folderPath
    }

    override fun hashCode(): Int {
        return folderPath.hashCode()
    }
}
