/*
 * Holds a list of videos and a cursor that next and previous move, wrapping around at either end.
 */
package app.playlist

import com.briritix.equalizer.entity.VideoItem
import java.io.Serializable

class VideoPlaylist(
    private val videoList: List<VideoItem>,
    startPosition: Int
) : Serializable {

    private var index = startPosition

    fun getVideoList(): List<VideoItem> = videoList

    fun next(): VideoItem {
        // Wraps to the start: with 3 videos, next from index 2 goes to index 0.
        if (index == videoList.size - 1) {
            index = 0
        } else {
            index++
        }
        return videoList[index]
    }

    fun current(): VideoItem {
        return videoList[index]
    }

    fun currentIndex(): Int = index

    fun previous(): VideoItem {
        if (index == 0) {
            index = videoList.size - 1
        } else {
            index--
        }
        return videoList[index]
    }

    fun setCurrentIndex(position: Int) {
        // The position must lie within the list, because current indexes the list directly.
        index = position
    }
}
