/*
 * Pairs a success flag with optional VideoDetails that default to null; only code in this module
 * can construct it.
 */
package app.download.event

import com.briritix.equalizer.entity.VideoDetails

class PlaybackResult internal constructor(
    val isSuccess: Boolean,
    val item: VideoDetails? = null
)
