/*
 * ObjectBox entity holding one bookmarked video's id, title, channel, duration and thumbnail, plus
 * a playlistId.
 */
package com.briritix.equalizer.entity

import io.objectbox.annotation.Entity

@Entity
class VideoBookmarkPlaylist {
    var playlistId: Long = 0

    var id: Long = 0

    var videoId: String = ""

    var title: String? = null

    var channel: String? = null
    var duration: String? = null

    var thumbUrl: String? = null
}
