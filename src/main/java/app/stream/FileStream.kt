/*
 * Implements SeekableStream over a RandomAccessFile opened in read-write mode, so the file is
 * created if it is missing and the constructor throws FileNotFoundException when it cannot be
 * opened. Reads, writes, seeks and skips all move the same file pointer. close releases the file
 * once and sets it to null, and every other member uses it with !!, so none of them may be called
 * after close.
 */
package app.stream

import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

class FileStream @Throws(FileNotFoundException::class) constructor(path: String) : SeekableStream() {
    private var file: RandomAccessFile? = RandomAccessFile(path, "rw")

    override fun available(): Long {
        // For example, a length of 1000 with the pointer at 400 gives 600, and an I/O failure
        // reports 0.
        return try { file!!.length() - file!!.filePointer }
        catch (e: IOException) { 0L }
    }

    override fun close() {
        if (file == null) return
        try { file!!.close() }
        catch (ignored: IOException) {}
        file = null
    }

    override fun canRead(): Boolean {
        return true
    }

    override fun canWrite(): Boolean {
        return true
    }

    override fun canSeek(): Boolean {
        return true
    }

    override fun hasKnownLength(): Boolean {
        return true
    }

    @Throws(IOException::class)
    override fun rewind() {
        file!!.seek(0)
    }

    @Throws(IOException::class)
    override fun seek(position: Long) {
        file!!.seek(position)
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray): Int {
        return file!!.read(buffer)
    }

    @Throws(IOException::class)
    override fun skip(count: Long): Long {
        // skipBytes can skip fewer bytes than asked, such as at end of file, and the actual count
        // is returned.
        return file!!.skipBytes(count.toInt()).toLong()
    }

    @Throws(IOException::class)
    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        file!!.write(buffer, offset, length)
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return file!!.read(buffer, offset, length)
    }
}
