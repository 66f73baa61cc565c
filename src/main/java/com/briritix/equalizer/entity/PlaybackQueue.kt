package com.briritix.equalizer.entity

import java.io.Serializable
import java.util.Random

class PlaybackQueue(
        val items: List<VideoInfo>,
        index: Int): Serializable {
    var position: Long = 0

    var index: Int = index
        private set

    val size: Int
        get() = if (items.isNullOrEmpty()) 0 else items.size

    /**
     * Throws when items is empty, since no index is valid.
     */
    val current: VideoInfo
        get() = items[index]

    // Advances to the next item, wrapping around to the first one
    operator fun next() {
        // The playback offset belongs to the item being left, so every move resets it to 0.
        position = 0
        if (index == items.size - 1) {
            index = 0
        } else {
            index++
        }
    }

    // Steps back to the previous item, wrapping around to the last one
    fun previous() {
        position = 0
        index = if (index == 0) {
            items.size - 1
        } else {
            index - 1
        }
    }

    fun shuffle() {
        position = 0
        // Picks any index from 0 to size - 1, possibly the current one; nextInt throws on an empty
        // list.
        index = Random().nextInt(items.size)
    }
}
