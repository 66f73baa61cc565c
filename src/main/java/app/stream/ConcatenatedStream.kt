package app.stream

import java.io.IOException

/**
 * Joins its sources end to end: reading goes through each source in turn, from the position set
 * by seekTo.
 */
class ConcatenatedStream(private vararg val sources: SeekableStream) {
    private var current = 0

    /** Puts every source at its start. */
    @Throws(IOException::class)
    fun prepare() {
        for (source in sources) source.rewind()
        current = 0
    }

    /** Continues from offset inside source number `source`; later sources are read from their start. */
    @Throws(IOException::class)
    fun seekTo(source: Int, offset: Long) {
        current = source
        sources[source].seek(offset)
    }

    /** Writes the rest of the joined sources into output, then closes the sources and output. */
    @Throws(IOException::class)
    fun copyTo(output: SeekableStream?) {
        val buffer = ByteArray(64 * 1024)
        try {
            while (current < sources.size) {
                val read = sources[current].read(buffer)
                if (read < 0) {
                    current++
                    continue
                }
                output?.write(buffer, 0, read)
            }
        } finally {
            for (source in sources) source.close()
            output?.close()
        }
    }
}
