package app.media.download.task.manager

import app.media.download.task.DownloadStatus
import app.download.task.DownloadTask
import app.media.download.core.task.file.DownloadFiles
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicInteger

/**
 * Fetches task.url in four byte ranges on four threads into one shared temp file, then completes
 * the task.
 */
class SegmentTask(private val task: DownloadTask): Runnable {

    private var lastUpdateTime: Long = 0
    /**
     * Bytes written per range, indexed 0–3. updateProgress sums them.
     */
    private var segmentBytes = LongArray(4)

    /**
     * Counts finished ranges. Each fourth finish completes the task.
     */
    private val finishedSegments = AtomicInteger(0)
    private var tempFile: File? = null

    private fun closeAll(vararg closeables: Closeable?) {
        try {
            for (c in closeables) if (c != null) c.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun deleteFile(file: File?) {
        DownloadFiles.deleteFile(file)
    }


    @Throws(IOException::class)
    private fun downloadRange(start: Long, end: Long, index: Int) {
        val requestBuilder = Request.Builder()
        // Each range must come back as 206 Partial Content. A plain 200 full body is rejected with
        // IOException.
        requestBuilder.addHeader("RANGE", "bytes=$start-$end")
        requestBuilder.url(task.url)
        val request = requestBuilder.build()
        val response = OkHttpClient.Builder()
            .build()
            .newCall(request)
            .execute()
        if (!response.isSuccessful || response.code() != HttpURLConnection.HTTP_PARTIAL) {
            response.close()
            throw IOException()
        }
        val body = response.body()!!
        val stream = body.byteStream()
        val raf = RandomAccessFile(tempFile, "rw")
        // Each thread opens its own handle and seeks to its range's offset in the preallocated
        // file. The handle, stream and body are closed however the copy ends.
        try {
            raf.seek(start)
            var downloaded = 0
            val buffer = ByteArray(4096)
            var read: Int
            while ((stream.read(buffer).also { read = it }) >= 0) {
                // Pause or cancel leaves the loop, and onRangeFinished then deletes the temp file.
                if (isStopped()) break
                raf.write(buffer, 0, read)
                downloaded += read
                segmentBytes[index] = downloaded.toLong()
                updateProgress()
            }
        } finally {
            closeAll(raf, stream, body)
        }
        onRangeFinished()
    }

    private fun isStopped(): Boolean {
        return task.state === DownloadStatus.CANCELLED || task.state === DownloadStatus.PAUSED
    }

    private fun handleError(e: Exception) {
        deleteFile(tempFile)
        task.state = DownloadStatus.ERROR
        task.fail(e)
    }

    private fun onRangeFinished() {
        // A paused or cancelled download loses its temp file, so resuming starts from zero.
        if (task.state === DownloadStatus.CANCELLED ||
            task.state === DownloadStatus.PAUSED) {
            deleteFile(tempFile)
        } else if (finishedSegments.incrementAndGet() % 4 == 0) {
            // all four segments have finished
            val targetFilePath = DownloadFiles.getTargetFilePath(task.dirPath,
                task.fileName)
            // The temp file is moved to the target before completion is signalled.
            DownloadFiles.moveToTarget(
                tempFile!!.absolutePath,
                targetFilePath)
            task.complete()
        }
    }

    private fun updateProgress() {
        // For example, a progressIntervalMs of 500 allows about two updates per second.
        if (System.currentTimeMillis() > lastUpdateTime + task.progressIntervalMs) {
            var downloaded: Long = 0
            for (b in segmentBytes) downloaded += b
            task.downloadedBytes = downloaded
            task.notifyProgress()
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    override fun run() {
        task.state = DownloadStatus.RUNNING
        try {
            // This first full GET is used only for its headers. The body is closed unread, unless
            // it carries no length: then it is read through to count it.
            val client = OkHttpClient.Builder().build()
            val requestBuilder = Request.Builder()
            requestBuilder.url(task.url)
            val response = client.newCall(requestBuilder.build()).execute()
            // Returns before creating the temp file if stopped while the first request was in
            // flight.
            if (isStopped()) {
                response.close()
                return
            }
            File(task.dirPath).mkdirs()
            tempFile = File(DownloadFiles.getTempFilePath(task.fileName))
            // Clears a stale temp file left by an earlier run.
            deleteFile(tempFile)
            val body = response.body()!!
            // OkHttp reports -1 when the length is unknown.
            task.totalBytes = body.contentLength()
            if (task.totalBytes < 0) task.totalBytes = body.source().readAll(Okio.blackhole())
            task.tempFilePath = tempFile!!.absolutePath
            task.notifyPartComplete()
            closeAll(body)
            // Preallocates the full length so every range can seek to its offset.
            RandomAccessFile(tempFile, "rw").use { it.setLength(task.totalBytes) }
            // split the file into four ranges, each downloaded on its own thread
            val chunk = task.totalBytes / 4
            for (i in 0 until 4) {
                val s = i * chunk
                // For example, with totalBytes 10, chunk is 2 and the ranges are 0-1, 2-3, 4-5 and
                // 6-9. The last range takes the remainder.
                val e = if (i == 3) task.totalBytes - 1 else (i + 1) * chunk - 1
                Thread(object : Runnable {
                    override fun run() {
                        try {
                            downloadRange(s, e, i)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            // A failure in any range marks the task as ERROR.
                            handleError(ex)
                        }
                    }
                }).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handleError(e)
        }
    }
}
