/*
 * Runs the download code against local servers. The HttpServer set up before each test serves the
 * media map with byte ranges, slowed or held per path. The feed stub on port 8765 serves the
 * chooser test. Every DownloadEvent is recorded as a (status, percent) pair, and await polls the
 * shared lists until a condition holds. Results are checked by file contents, stored DLItems,
 * request logs and the status sequence.
 */
package app.download

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import app.data.BoxStoreHolder
import app.download.event.DownloadEvent
import app.download.task.DownloadTask
import app.event.RequestPermissionEvent
import app.media.download.core.task.file.DownloadFiles
import app.media.download.task.DownloadHelper
import app.media.download.task.DownloadListener
import app.media.download.task.DownloadStatus
import app.support.AppPreferences
import app.support.StorageHelper
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.StreamInfo
import com.briritix.equalizer.entity.VideoItem
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * The Robolectric application, used as the context everywhere and for granting permissions.
     */
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * Maps a request path to the bytes served for it, filled by each test before it downloads.
     */
    private val media = HashMap<String, ByteArray>()
    /**
     * Synchronized because server threads and event threads write while the test thread reads.
     * Entries look like "/file bytes=0-249", or "/file -" when there is no Range header.
     */
    private val requests = Collections.synchronizedList(ArrayList<String>())
    private val events = Collections.synchronizedList(ArrayList<Pair<Int, Int>>())
    private val permissionEvents = Collections.synchronizedList(ArrayList<RequestPermissionEvent>())
    /**
     * Every /video range request waits on this latch, up to 10 s, so a test can hold the video
     * part back.
     */
    private val videoRelease = CountDownLatch(1)
    private lateinit var dir: File

    @Before
    fun setUp() {
        // Output folders sit under filesDir and are written to AppPreferences, so the downloads
        // land where the assertions look.
        dir = File(context.filesDir, "dl").apply { mkdirs() }
        AppPreferences().videoFolder = File(dir, "videos").apply { mkdirs() }.path
        AppPreferences().mp3Folder = File(dir, "mp3").apply { mkdirs() }.path
        // Serves `media` with ranges; audio ranges come 150 ms apart, video ranges wait for videoRelease.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool serves requests concurrently, so held /video ranges don't block /audio
        // ranges.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val range = exchange.requestHeaders.getFirst("Range")
            requests.add("$path ${range ?: "-"}")
            val data = media.getValue(path)
            try {
                if (range == null) {
                    // "/nolength" comes chunked, without a length
                    exchange.sendResponseHeaders(200, if (path == "/nolength") 0 else data.size.toLong())
                    exchange.responseBody.write(data)
                } else {
                    // "bytes=250-499" gives start 250 and end 499, and the reply is a 206 with end
                    // - start + 1 = 250 bytes.
                    val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                    // The delay grows with the range's position: for 1000 bytes, starts 0, 250,
                    // 500 and 750 wait 150, 300, 450 and 600 ms.
                    if (path.startsWith("/audio")) Thread.sleep(150L * (start * 4 / data.size + 1))
                    if (path.startsWith("/video")) videoRelease.await(10, TimeUnit.SECONDS)
                    // /flaky answers its first range with a 500 and no body.
                    if (path == "/flaky" && start == 0) exchange.sendResponseHeaders(500, -1) else {
                        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${data.size}")
                        exchange.sendResponseHeaders(206, (end - start + 1).toLong())
                        exchange.responseBody.write(data, start, end - start + 1)
                    }
                }
            } catch (ignored: Exception) {
                // the first GET is closed unread
            }
            exchange.close()
        }
        server.start()
        // Registered before DownloadHelper.init, so events from the first download are recorded.
        EventBus.getDefault().register(this)
        DownloadHelper.init(context)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop(0)
    }

    /**
     * Keeps only the status and percent of each event.
     */
    @Subscribe
    fun onDownloadEvent(event: DownloadEvent) { events.add(event.downloadItem.downloadStatus to event.downloadItem.percent) }

    @Subscribe
    fun onPermissionEvent(event: RequestPermissionEvent) { permissionEvents.add(event) }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * A deterministic pattern per seed, truncated to bytes, so different inputs and their merged
     * output can be told apart by content.
     */
    private fun bytes(size: Int, seed: Int) = ByteArray(size) { (it * seed + 7).toByte() }

    private fun video(id: String, title: String = "Clip") = VideoItem().apply { videoId = id; this.title = title }

    /**
     * Polls every 20 ms and gives up after 15 s. The error lists the events seen so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events $events")
            Thread.sleep(20)
        }
    }

    @Test
    fun chooserDownloadsMp4MergedAndMp3FromTheFeed() {
        // The chooser fetches stream data from this stub, which is stopped in finally.
        val feed = feedstub.FeedServer.start(8765)
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // The slash in "Sunrise/over" is dropped from the file name, giving "Sunriseover-v01".
            val item = video("v01", "Sunrise/over")
            // Without storage permission the activity is asked for it, and nothing starts
            DownloadChooser.showDownloadChoice(activity, item)
            // Without storage permission, one permission request is posted and no dialog opens.
            assertEquals(1, permissionEvents.size)
            assertEquals(null, ShadowDialog.getLatestDialog())
            // Grants the storage permissions on the shadowed application so the next choice goes
            // ahead.
            shadowOf(context).grantPermissions(*PermissionUtils.storagePermissions)
            // Dialog index 1 is MP4 (video-only + audio, merged), 0 is MP3 (audio only)
            for (choice in listOf(1, 0)) {
                // Cleared before each choice, so await and the sequence check see only this
                // download.
                events.clear()
                DownloadChooser.showDownloadChoice(activity, item)
                ((ShadowDialog.getLatestDialog() as MaterialDialog).getListAdapter() as PlainListDialogAdapter)
                    .itemClicked(choice)
                // Status 3 ends each download. For MP4 the distinct statuses run 1, 2, 5, 3.
                await("download $choice") { events.any { it.first == 3 } }
                if (choice == 1) assertEquals(listOf(1, 2, 5, 3), events.map { it.first }.distinct())
            }

            // The stub's media files, read relative to the working directory.
            val media = File("stubs/feed/media")
            val audio = File(media, "audio-a.wav").readBytes()
            val mp4 = File(AppPreferences().videoFolder, "Sunriseover-v01.mp4")
            val mp3 = File(AppPreferences().mp3Folder, "Sunriseover-v01.m4a")
            // The MP4 is the video-only file followed by the audio file. The MP3 choice writes an
            // .m4a holding the audio bytes.
            assertArrayEquals(File(media, "videoonly-a.wav").readBytes() + audio, mp4.readBytes())
            assertArrayEquals(audio, mp3.readBytes())
            // Both finished files were handed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(mp4.path, mp3.path)))
            val stored = BoxStoreHolder.boxStore.boxFor(DLItem::class.java).all
            // Both downloads are stored with status 3 and their output paths.
            assertEquals(listOf(3, 3), stored.map { it.downloadStatus })
            assertEquals(setOf(mp4.path, mp3.path), stored.map { it.localPath }.toSet())
            // Each part: a plain GET for the length, then four ranges
            assertEquals(4, feed.requests().count { it.startsWith("GET /media/videoonly-a.wav Range:") })
        } finally {
            feed.stop()
        }
    }

    @Test
    fun taskReadsLengthThenFourRangesIntoItsTarget() {
        // 1001 bytes split by four give 250 per range, and the last range takes the remainder:
        // 750-1000 is 251 bytes.
        val data = bytes(1001, 3)
        // Stores the data, downloads it to dir plus the path plus ".bin", and waits up to 10 s for
        // either completion or error.
        fun download(path: String): DownloadTask {
            media[path] = data
            val done = CountDownLatch(1)
            val task = DownloadHelper.createTask(url(path), File(dir, path + ".bin").path).setListener(object : DownloadListener {
                override fun onProgress(task: DownloadTask, downloadedBytes: Long, totalBytes: Long) {}
                override fun onError(e: Exception) = done.countDown()
                override fun onComplete(task: DownloadTask) = done.countDown()
                override fun onPartComplete(task: DownloadTask, downloadedBytes: Long, totalBytes: Long, tempFile: String) {}
            })
            task.enqueue()
            assertTrue(path, done.await(10, TimeUnit.SECONDS))
            return task
        }
        // Sorted because the ranges arrive concurrently. "/file -" sorts first because '-' comes
        // before 'b'.
        assertEquals(DownloadStatus.COMPLETED, download("/file").state)
        // One plain GET for the length, then 0-249, 250-499, 500-749 and the rest in the last range
        assertEquals(listOf("/file -", "/file bytes=0-249", "/file bytes=250-499", "/file bytes=500-749",
            "/file bytes=750-1000"), requests.sorted())
        assertArrayEquals(data, File(dir, "file.bin").readBytes())
        // The temp file for the target is gone once the download completes.
        assertFalse(DownloadFiles.getTempFile("file.bin").exists())

        // a reply without a length is read through to count it, then split as usual
        assertEquals(DownloadStatus.COMPLETED, download("/nolength").state)
        // The result is the same bytes even though the reply gave no length.
        assertArrayEquals(data, File(dir, "nolength.bin").readBytes())
        // a failure in the first range fails the task
        assertEquals(DownloadStatus.ERROR, download("/flaky").state)
    }

    @Test
    fun mp4PartsShareOneProgressAndAreMergedThenRemoved() {
        // 3000 + 1000 = 4000 bytes in all, so the audio part alone is 25 %.
        val videoData = bytes(3000, 5)
        val audioData = bytes(1000, 11)
        media["/video"] = videoData
        media["/audio"] = audioData
        // StreamInfo is parsed from JSON whose videoOnly and audio fields point at the local
        // server.
        val streams = Gson().fromJson("""{"videoOnly":"${url("/video")}","audio":"${url("/audio")}"}""",
            StreamInfo::class.java)
        // The colon and question mark are dropped, so the file name is "My clip-v1".
        val item = DLItem(video("v1", "My: clip?"), 0)
        var savedPath: String? = null
        // Failure also sets savedPath, so the merge wait ends either way, and the path check below
        // tells the two apart.
        StreamDownloader(context, item, { savedPath = it }, { savedPath = "failed" })
            .downloadMerged(streams, MediaFormat.MPEG_4)

        // While only the audio part (1000 of 4000 bytes) has arrived, progress can't pass 25 %.
        await("the audio part") { File(StorageHelper.getCacheDir(context), "My clip-v1.mp4.audio").exists() }
        // Percents of status-2 events while the video ranges are held: there must be at least one,
        // and none above 25.
        val before = events.filter { it.first == 2 }.map { it.second }
        assertTrue("progress before the video part: $before", before.isNotEmpty() && before.max() <= 25)
        // Releases the held video ranges so the video part and the merge can finish.
        videoRelease.countDown()
        await("the merge") { savedPath != null }

        val merged = File(AppPreferences().videoFolder, "My clip-v1.mp4")
        assertEquals(merged.path, savedPath)
        assertArrayEquals(videoData + audioData, merged.readBytes())
        // Every temp file recorded on the item is removed after the merge.
        item.tempFiles!!.forEach { assertFalse(it, File(it).exists()) }
        // No status 3 here: the sequence is 1, 2, 5, ending at 5 with 100 percent.
        assertEquals(listOf(1, 2, 5), events.map { it.first }.distinct())
        assertEquals(5 to 100, events.last())
    }

    @Test
    fun runningRequestIsIgnoredAndFailedFetchEndsInState4() {
        val box = BoxStoreHolder.boxStore.boxFor(DLItem::class.java)
        // A stored audio record with status 2 and 40 percent, which the manager treats as already
        // running.
        box.put(DLItem(video("dup"), DLItem.AUDIO_TYPE).apply { downloadStatus = 2; percent = 40 })

        // Same video and type as the stored record: no event is posted and the record stays
        // unchanged.
        DownloadManager.startInBackground(context, video("dup"), DLItem.AUDIO_TYPE)
        // The video type of the same video is another download; the feed doesn't know the video: state 4.
        DownloadManager.startInBackground(context, video("dup"), DLItem.VIDEO_TYPE)
        await("the failed fetch") { events.any { it.first == 4 } }
        // Extra time for any late event from the ignored request, before the exact list is
        // checked.
        Thread.sleep(300)

        // Only the video-type download posted events: (1, 0), then (4, 100).
        assertEquals(listOf(1 to 0, 4 to 100), events.toList())
        val stored = box.all.associateBy { it.itemType }
        assertEquals(2, stored.size)
        // Key 1 is the pre-stored audio record, still at 40 percent with status 2. Key 0 is the
        // new video record.
        assertEquals(40, stored.getValue(1).percent)
        assertEquals(2, stored.getValue(1).downloadStatus)
        assertEquals(4, stored.getValue(0).downloadStatus)
        // A failed fetch stores status 4 with an empty local path.
        assertEquals("", stored.getValue(0).localPath)
    }
}
