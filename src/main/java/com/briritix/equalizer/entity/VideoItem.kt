/*
 * Open ObjectBox entity for a video that extends VideoInfo with a local path, publish date,
 * resolution, file name, size and view count.
 */
package com.briritix.equalizer.entity

import io.objectbox.annotation.Entity

@Entity
open class VideoItem(): VideoInfo() {
    var localPath: String = ""

    /**
     * Copies DLItem's shared fields and its localPath; the id and the fields that only VideoItem
     * has keep their defaults.
     */
    constructor(downloadItem: DLItem) : this() {
        this.videoId = downloadItem.videoId
        this.title = downloadItem.title
        this.thumbUrl = downloadItem.thumbUrl
        this.largeThumbUrl = downloadItem.largeThumbUrl
        this.channelName = downloadItem.channelName
        this.duration = downloadItem.duration
        this.timeStamp = downloadItem.timeStamp
        this.localPath = downloadItem.localPath
    }

    var publishDate: String? = null

    var resolution: String? = null

    var titleWithExtension: String? = null

    var size: Long? = 0

    var viewCount: Long = 0
}
