/*
 * Copies the title, channel, video id, duration and thumbnail URL between VideoItem and
 * VideoBookmarkPlaylist; all other fields keep their defaults.
 */
package com.briritix.equalizer.entity

fun VideoItem.toBookmarkItem(): VideoBookmarkPlaylist {
    val temp = VideoBookmarkPlaylist()
    temp.title = this.title
    temp.channel = this.channelName
    temp.videoId = this.videoId
    temp.duration = this.duration
    temp.thumbUrl = this.thumbUrl

    return temp
}

fun VideoBookmarkPlaylist.toVideoItem(): VideoItem {
    val temp = VideoItem()
    // VideoItem's title is non-null, so a null title becomes empty.
    temp.title = this.title ?: ""
    temp.channelName = this.channel
    temp.videoId = this.videoId
    temp.duration = this.duration
    temp.thumbUrl = this.thumbUrl

    return temp
}
