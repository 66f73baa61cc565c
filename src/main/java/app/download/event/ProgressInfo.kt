/*
 * Holds a playback position in milliseconds and a buffered percentage; only code in the same
 * module can construct it.
 */
package app.download.event

class ProgressInfo internal constructor(val positionMs: Long, val bufferedPercent: Int)
