/*
 * Abstract base for byte streams that read, write, skip and report their capabilities. Seeking is
 * opt-in: canSeek defaults to false and seek throws IOException unless overridden, so a subclass
 * enables it by overriding both, as FileStream does.
 */
package app.stream

import java.io.Closeable
import java.io.IOException

abstract class SeekableStream : Closeable {
    @Throws(IOException::class)
    abstract fun read(buffer: ByteArray): Int

    @Throws(IOException::class)
    abstract fun read(buffer: ByteArray, offset: Int, length: Int): Int

    @Throws(IOException::class)
    abstract fun write(buffer: ByteArray, offset: Int, length: Int)

    abstract fun canRead(): Boolean
    abstract fun canWrite(): Boolean
    open fun canSeek(): Boolean {
        return false
    }
    abstract fun hasKnownLength(): Boolean

    @Throws(IOException::class)
    abstract fun skip(count: Long): Long

    abstract fun available(): Long

    @Throws(IOException::class)
    abstract fun rewind()

    @Throws(IOException::class)
    open fun seek(position: Long) {
        throw IOException("Not implemented")
    }
}
