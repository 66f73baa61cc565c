/*
 * Joins the sources into one ConcatenatedStream, prepares and repositions it, then copies it into
 * output.
 */
package app.stream

import java.io.IOException

class StreamMerger {
    @Throws(IOException::class)
    fun merge(output: SeekableStream?, vararg sources: SeekableStream) {
        val stream = ConcatenatedStream(*sources)
        stream.prepare()
        stream.seekTo(0, 0)
        stream.copyTo(output)
    }
}
