/*
 * Checks DownloadPresenter.loadDownloads against DLItem records put straight into the box, both in
 * what it shows and in what it writes back. The records cover five cases: a finished file that
 * exists, a finished record whose file is missing, a status-2 record with no running task, and two
 * status-5 records. Of those two, one completed over five minutes ago and the other just now.
 * Loading runs off the main thread, so the test polls until the view callback delivers a list.
 */
package app.mvp.presenter

import android.app.Application
import android.os.Looper.getMainLooper
import org.robolectric.RuntimeEnvironment
import app.data.BoxStoreHolder
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.DLItemEntityInfo
import com.briritix.equalizer.entity.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadPresenterTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * completed defaults to 0 for records where the completion time plays no part.
     */
    private fun record(id: String, status: Int, path: String, time: Long, completed: Long = 0) =
        DLItem(VideoItem().apply { videoId = id }, 0).apply {
            downloadStatus = status; localPath = path; timeStamp = time; completedTimestamp = completed
        }

    @Test
    fun loadDropsRecordsWhoseFileIsGoneAndFailsLostTasks() {
        val box = BoxStoreHolder.boxStore.boxFor(DLItem::class.java)
        val kept = File(context.filesDir, "kept.mp4").apply { writeText("x") }
        val stuck = File(context.filesDir, "stuck.mp4").apply { writeText("x") }
        val now = System.currentTimeMillis()
        // Timestamps 1 to 5 fix the order used by the box query below.
        box.put(listOf(
            record("kept", 3, kept.path, 1),
            record("gone", 3, File(context.filesDir, "gone.mp4").path, 2),
            record("lost", 2, "", 3), // no task of this process downloads it
            record("stuck", 5, stuck.path, 4, now - 6 * 60 * 1000), // processing for over 5 minutes
            record("merging", 5, "", 5, now)))

        var shown: List<DLItem>? = null
        DownloadPresenter(object : DownloadView {
            override fun showDownloads(downloads: List<DLItem>) { shown = downloads }
        }).loadDownloads()
        val end = now + 10000
        // Sleeps, then drains the main looper so a posted result reaches showDownloads. Gives up
        // after 10 seconds.
        while (shown == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }

        // "gone" is dropped, "lost" and "stuck" become status 4, and "merging" keeps status 5.
        assertEquals(listOf("kept" to 3, "lost" to 4, "stuck" to 4, "merging" to 5),
            shown!!.map { it.videoId to it.downloadStatus })
        // The box holds the same statuses, so the presenter saved its changes and removed "gone".
        assertEquals(listOf(3, 4, 4, 5),
            box.query().order(DLItemEntityInfo.timeStamp).build().find().map { it.downloadStatus })
        // The stuck record's file is deleted when it is marked failed.
        assertFalse(stuck.exists())
    }
}
