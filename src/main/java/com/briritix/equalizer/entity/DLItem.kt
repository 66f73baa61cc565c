/*
 * ObjectBox entity for a download record that extends VideoInfo with a media type, local file
 * data, task ids, status and progress. The secondary constructor copies the shared video fields
 * from a VideoItem.
 */
package com.briritix.equalizer.entity

import io.objectbox.annotation.Entity

@Entity
class DLItem(): VideoInfo() {
    companion object {
        const val VIDEO_TYPE = 0
        const val AUDIO_TYPE = 1
    }

    /**
     * Only the constructor sets this, to VIDEO_TYPE or AUDIO_TYPE.
     */
    var itemType: Int = 0
        private set

    var localPath: String = ""

    var fileName: String = ""

    var downloadTaskId: Int = 0

    var secondDownloadTaskId: Int = 0

    var downloadStatus: Int = 0

    var percent: Int = 0

    var fileSize: Long = 0

    var completedTimestamp: Long = 0

    var tempFiles: ArrayList<String>? = null

    constructor(videoItem: VideoItem, itemType: Int): this() {
        this.itemType = itemType
        this.channelName = videoItem.channelName
        this.videoId = videoItem.videoId
        this.title = videoItem.title
        this.thumbUrl = videoItem.thumbUrl
        this.largeThumbUrl = videoItem.largeThumbUrl
        this.duration = videoItem.duration
        this.timeStamp = videoItem.timeStamp
    }
}
