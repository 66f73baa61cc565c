package com.briritix.equalizer.entity

/**
 * Adds related videos, timestamps, like and dislike counts, description and stream data to the
 * VideoItem fields.
 */
class VideoDetails: VideoItem() {
    var relatedVideos: List<VideoItem>? = null

    var createdAt: Long = 0
    var updatedAt: Long = 0

    var likeCount: Long = 0
    var dislikeCount: Long = 0

    var description: String? = null

    var streamInfo: StreamInfo? = null
}
