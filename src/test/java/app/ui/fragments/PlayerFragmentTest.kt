package app.ui.fragments

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.AppStringLoader
import app.download.ui.RelatedTracksAdapter
import app.support.AppPreferences
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.RepeatMode
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.ui.PlayerView
import feedstub.FeedServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.altetix.videoplayer.service.PlaybackTesting.hostTabs
import com.altetix.videoplayer.service.PlaybackTesting.laidOut
import com.altetix.videoplayer.service.PlaybackTesting.pump
import com.altetix.videoplayer.service.PlaybackTesting.runStartedService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: FeedServer

    @Before fun up() {
        server = FeedServer.start(8765)
        AppStringLoader().fetchAppStrings().blockingSubscribe()
    }

    @After fun down() {
        EqualizerService.service?.onDestroy()
        server.stop()
    }

    private fun video(id: String) = VideoItem().apply { videoId = id; title = "Item $id" }

    private fun list(page: View): RecyclerView = laidOut(page.findViewById(R.id.recyclerView))

    private fun media() = server.requests().filter { it.startsWith("GET /media/") }.map { it.substringAfter("/media/").substringBefore(" ") }

    @Test
    fun videoPanelShowsPlayerInfoQueueRelatedAndItsControlsWork() {
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        AppPreferences().isHdVideo = false
        val (activity, tabs) = hostTabs()
        tabs.playVideos(listOf(video("v01"), video("v05")), 0)
        val service = runStartedService()
        val panel = tabs.childFragmentManager.findFragmentById(R.id.panelContainer) as PlayerFragment
        val view = panel.requireView()
        val pages = panel.childFragmentManager
        pump { pages.fragments.filterIsInstance<InfoFragment>().singleOrNull()?.view
            ?.findViewById<TextView>(R.id.videoTitle)?.text == "Sunrise over the mountains" }
        assertEquals("Item v01", view.findViewById<TextView>(R.id.title).text)
        assertSame(service.getPlayer(), view.findViewById<PlayerView>(R.id.playerView).player)

        // Playing: the queue with the current item highlighted
        val queue = list(pages.fragments.filterIsInstance<PlaylistFragment>().single().requireView())
        assertEquals(2, queue.adapter!!.itemCount)
        assertEquals(0, (queue.adapter as RelatedTracksAdapter).selectedPosition)

        // Related: the detail's related videos; a tap plays them from there
        val related = list(pages.fragments.filterIsInstance<RelatedVideosFragment>().single().requireView())
        assertEquals(3, related.adapter!!.itemCount)
        related.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val queued = shadowOf(app).nextStartedService.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals(listOf("v02", "v03", "v04"), queued.items.map { it.videoId })
        assertEquals(1, queued.index)

        // HD restarts the item on the merged audio and video-only streams, with the spinner meanwhile
        view.findViewById<TextView>(R.id.hdButton).performClick()
        assertTrue(AppPreferences().isHdVideo)
        assertEquals(View.VISIBLE, view.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.playPauseLayout).visibility)
        pump { media().contains("videoonly-a.wav") }
        assertTrue(media().contains("audio-a.wav"))

        // Repeat cycles REPEAT_ONE -> SHUFFLE -> REPEAT_ALL -> REPEAT_ONE
        val repeat = view.findViewById<View>(R.id.repeatButton)
        repeat.performClick(); assertEquals(RepeatMode.SHUFFLE, AppPreferences().playMode)
        repeat.performClick(); assertEquals(RepeatMode.REPEAT_ALL, AppPreferences().playMode)
        repeat.performClick(); assertEquals(RepeatMode.REPEAT_ONE, AppPreferences().playMode)

        // Fullscreen hides the toolbar and shows the title; back leaves it first
        view.findViewById<View>(R.id.fullScreenButton).performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.toolbarLayout).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.videoTitle).visibility)
        assertTrue(panel.handleBackPressed())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.toolbarLayout).visibility)
        assertFalse(panel.handleBackPressed())

        // Share opens the download chooser for the current video
        AppPreferences().isHdVideo = false
        shadowOf(app).grantPermissions(*PermissionUtils.storagePermissions)
        view.findViewById<View>(R.id.shareButton).performClick()
        shadowOf(getMainLooper()).idle()
        val chooser = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Item v01", chooser.view.findViewById<TextView>(R.id.md_text_message).text.toString())

        view.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("Playback goes on in the background", ShadowToast.getTextOfLatestToast())
    }
}
