/*
 * Play-order modes read from preferences when skipping forward or when a track ends.
 */
package com.altetix.videoplayer.service

enum class RepeatMode {
    REPEAT_ALL,
    REPEAT_ONE,
    SHUFFLE
}
