/*
 * Runs the video panel inside the real MainActivity, with the FeedServer on port 8765 and the app
 * strings loaded before any screen is built. One session covers playVideos, the panel's info,
 * playlist and related pages, the HD switch and repeat cycling. It continues with fullscreen
 * across a rotation, back handling, recreation, share and close. The media requests the server
 * records show which streams the player fetched. Each section relies on the state the earlier ones
 * leave, so their order matters.
 */
package app.ui.fragments

import android.content.res.Configuration
import android.graphics.Rect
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
import com.altetix.videoplayer.activity.MainActivity
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.RepeatMode
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.ui.PlayerView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import feedstub.FeedServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        // blockingSubscribe below waits for the strings to finish loading before the test goes on.
        server = FeedServer.start(8765)
        AppStringLoader().fetchAppStrings().blockingSubscribe()
    }

    @After fun down() {
        // Shuts the service down and stops the server, so the next test can start FeedServer on
        // the same port.
        EqualizerService.service?.onDestroy()
        server.stop()
    }

    private fun video(id: String) = VideoItem().apply { videoId = id; title = "Item $id" }

    private fun list(page: View): RecyclerView = laidOut(page.findViewById(R.id.recyclerView))

    /**
     * Keeps only media request lines and cuts each to the part between /media/ and the first space
     * after it, which is the requested file name.
     */
    private fun media() = server.requests().filter { it.startsWith("GET /media/") }.map { it.substringAfter("/media/").substringBefore(" ") }

    @Test
    fun videoPanelShowsPlayerInfoQueueRelatedAndItsControlsWork() {
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        AppPreferences().isHdVideo = false
        // The premium screen in MainActivity, loaded as the activity loads it (the licence check stays in force)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        activity.loadRootFragment(R.id.main_container, MainTabsFragment())
        // Runs the pending root transaction now, so findFragment below can see MainTabsFragment.
        activity.supportFragmentManager.executePendingTransactions()
        val tabs = activity.findFragment(MainTabsFragment::class.java)
        tabs.playVideos(listOf(video("v01"), video("v05")), 0)
        val service = runStartedService()
        var panel = tabs.childFragmentManager.findFragmentById(R.id.panelContainer) as PlayerFragment
        var view = panel.requireView()
        var pages = panel.childFragmentManager
        // Waits until the info page shows the detail loaded from the feed, whose title differs
        // from the queue item's own title.
        pump { pages.fragments.filterIsInstance<InfoFragment>().singleOrNull()?.view
            ?.findViewById<TextView>(R.id.videoTitle)?.text == "Sunrise over the mountains" }
        assertEquals("Item v01", view.findViewById<TextView>(R.id.title).text)
        val info = pages.fragments.filterIsInstance<InfoFragment>().single().requireView()
        // Like and dislike counts are compared as one pair, so a mismatch reports both values.
        assertEquals("155" to "5", info.findViewById<TextView>(R.id.likeCount).text to info.findViewById<TextView>(R.id.dislikeCount).text)
        // The panel's PlayerView must render the very player instance the service holds.
        assertSame(service.getPlayer(), view.findViewById<PlayerView>(R.id.playerView).player)

        // Playing: the queue with the current item highlighted
        val queue = list(pages.fragments.filterIsInstance<PlaylistFragment>().single().requireView())
        assertEquals(2, queue.adapter!!.itemCount)
        assertEquals(0, (queue.adapter as RelatedTracksAdapter).selectedPosition)

        // Related: the detail's related videos; a tap plays them from there
        val related = list(pages.fragments.filterIsInstance<RelatedVideosFragment>().single().requireView())
        assertEquals(3, related.adapter!!.itemCount)
        // Tapping position 1 must queue all three related videos with index 1, so v03 becomes
        // current.
        related.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val queued = shadowOf(app).nextStartedService.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals(listOf("v02", "v03", "v04"), queued.items.map { it.videoId })
        assertEquals(1, queued.index)

        // HD restarts the item on the merged audio and video-only streams, with the spinner meanwhile
        view.findViewById<TextView>(R.id.hdButton).performClick()
        assertTrue(AppPreferences().isHdVideo)
        assertEquals(View.VISIBLE, view.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.playPauseLayout).visibility)
        // pump waits only for the video-only fetch; by then the audio file must have been
        // requested as well.
        pump { media().contains("videoonly-a.wav") }
        assertTrue(media().contains("audio-a.wav"))

        // Repeat cycles REPEAT_ONE -> SHUFFLE -> REPEAT_ALL -> REPEAT_ONE
        val repeat = view.findViewById<View>(R.id.repeatButton)
        repeat.performClick(); assertEquals(RepeatMode.SHUFFLE, AppPreferences().playMode)
        repeat.performClick(); assertEquals(RepeatMode.REPEAT_ALL, AppPreferences().playMode)
        repeat.performClick(); assertEquals(RepeatMode.REPEAT_ONE, AppPreferences().playMode)

        // Fullscreen: the player fills the panel and nothing else shows, also after turning to
        // landscape (the activity handles that itself); back leaves it, then collapses the panel
        val player = view.findViewById<View>(R.id.playerViewLayout)
        val normalHeight = player.height
        // The player needs a real height smaller than the whole panel, so the fullscreen check
        // below can tell the two apart.
        assertTrue(normalHeight in 1 until view.height)
        view.findViewById<View>(R.id.fullScreenButton).performClick()
        // The copied configuration is set to landscape, and its width and height are swapped: also
        // reads the old height first, then overwrites the height with the old width.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE; screenWidthDp = screenHeightDp.also { screenHeightDp = screenWidthDp }
        })
        // The same activity instance after the change shows it handled the rotation without being
        // rebuilt.
        assertSame(activity, controller.get())
        pump { player.height == view.height }
        assertEquals(View.GONE, view.findViewById<View>(R.id.toolbarLayout).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.videoTitle).visibility)
        // getGlobalVisibleRect returns false when no part of the tab layout is on screen.
        assertFalse(view.findViewById<View>(R.id.tabLayout).getGlobalVisibleRect(Rect()))
        assertEquals("Item v01", view.findViewById<TextView>(R.id.videoTitle).text)
        // The first back leaves fullscreen and restores the height measured before; the second
        // collapses the sliding panel.
        activity.onBackPressed()
        pump { player.height == normalHeight }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.toolbarLayout).visibility)
        activity.onBackPressed()
        val sliding = tabs.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
        // computeScroll steps the panel's slide by hand, since no frames are drawn under
        // Robolectric.
        pump { sliding.computeScroll(); sliding.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED }

        // Rebuilt while the service plays (another configuration change), the panel asks for
        // the current video and queue at once
        controller.recreate()
        activity = controller.get()
        panel = activity.findFragment(MainTabsFragment::class.java).childFragmentManager.findFragmentById(R.id.panelContainer) as PlayerFragment
        view = panel.requireView()
        pages = panel.childFragmentManager
        pump { view.findViewById<TextView>(R.id.title).text == "Item v01" }
        assertEquals(2, list(pages.fragments.filterIsInstance<PlaylistFragment>().single().requireView()).adapter!!.itemCount)

        // Share opens the download chooser for the current video
        AppPreferences().isHdVideo = false
        // The storage permissions are granted first, so the share click below goes on to the
        // chooser dialog.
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
