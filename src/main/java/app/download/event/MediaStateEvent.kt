/*
 * Carries one PlayerState value and has a public constructor, so any module can create it.
 */
package app.download.event

import com.altetix.videoplayer.service.PlayerState

class MediaStateEvent(val mediaState: PlayerState)
