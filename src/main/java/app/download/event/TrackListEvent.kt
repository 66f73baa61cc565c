/*
 * Wraps one PlaybackQueue in a class whose public constructor any module can call.
 */
package app.download.event

import com.briritix.equalizer.entity.PlaybackQueue

class TrackListEvent(val trackList: PlaybackQueue)
