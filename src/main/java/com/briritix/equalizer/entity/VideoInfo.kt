/*
 * Abstract serializable base class holding the video fields that VideoItem and DLItem share.
 */
package com.briritix.equalizer.entity

import app.support.TimeUtils
import java.io.Serializable

abstract class VideoInfo: Serializable {
    var id: Long = 0

    var videoId: String = ""

    var title: String = ""

    var thumbUrl: String? = null

    var largeThumbUrl: String? = null

    var channelName: String? = null

    var duration: String? = null

    var timeStamp: Long = 0

    /**
     * Scales the TimeUtils.parseDuration result by 1000, so a result of 90 gives 90000.
     */
    val durationMillis: Long get() = TimeUtils.parseDuration(this.duration) * 1000
}
