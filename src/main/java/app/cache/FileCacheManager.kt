/*
 * Downloads one file from the configured download URL into the app's files directory once its time
 * stamp is over a day old, and reads that file back as text. downloadCacheFile runs
 * FileDownloadTask on the io scheduler, delivers on the main thread and only prints errors. The
 * stamp "ps_time_stamp" is written after the whole body is copied, so a failed download is retried
 * on a later call. readCacheFile reads the same location synchronously and returns whatever was
 * last written there.
 */
package app.cache

import android.content.Context
import android.text.format.DateUtils
import app.support.applySchedulers
import app.utils.SharedPreferencesHelper
import app.license.LicenseChecker
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSink
import okio.Okio
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.Callable

class FileCacheManager {
    /**
     * The subscription is not kept, so the caller cannot cancel the download.
     */
    fun downloadCacheFile(context: Context) {
        val task = FileDownloadTask(context)
        val downloader = Observable.fromCallable(task)

        // A failed download is printed; the next call tries again.
        downloader
            .applySchedulers()
            .subscribe(Consumer<Unit> { }, Consumer<Throwable> { it.printStackTrace() })
    }

    private class FileDownloadTask(private val context: Context): Callable<Unit> {
        override fun call() {
            downloadFile()
        }

        private fun downloadFile() {
            val dataStore = SharedPreferencesHelper.getInstance()
            val lastUpdated = dataStore.getLongWithDefault("ps_time_stamp", 0)

            val currentTime = System.currentTimeMillis()
            val refreshThreshold = DateUtils.DAY_IN_MILLIS

            // A zero stamp, meaning no download has finished yet, always passes this check.
            if (currentTime - lastUpdated > refreshThreshold) {
                // A null URL throws here, and the exception goes to the error consumer in
                // downloadCacheFile.
                val downloadUrl = LicenseChecker.config.downloadUrl!!

                val client = OkHttpClient()
                val request = Request.Builder().url(downloadUrl).build()
                val call = client.newCall(request)

                // execute blocks until the reply arrives, which is why the task runs on the io
                // scheduler.
                val response = call.execute()
                // An error reply is not kept as the file, and the time stamp stays.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP " + response.code())
                }

                // The same File that readCacheFile opens.
                val destinationFile = File(context.filesDir, "")
                val fileSink: BufferedSink = Okio.buffer(Okio.sink(destinationFile))

                val source = response.body()!!.source()
                // Both are closed even when the copy fails.
                fileSink.use { source.use { fileSink.writeAll(source) } }

                // Reached only after writeAll returns, so a copy that breaks off leaves the old
                // stamp.
                dataStore.putLong("ps_time_stamp", System.currentTimeMillis())
            }
        }
    }

    /**
     * Lines are joined with '\n', so "\r\n" endings become "\n" and a final newline is added even
     * if the file had none. A missing file or read error is printed, and the text read up to that
     * point is returned, possibly "".
     */
    fun readCacheFile(context: Context): String {
        val file = File(context.filesDir, "")
        val text = StringBuilder()

        try {
            val br = BufferedReader(FileReader(file))
            var line: String?

            while (true) {
                line = br.readLine()
                if (line == null) break

                text.append(line)
                text.append('\n')
            }

            br.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text.toString()
    }
}
