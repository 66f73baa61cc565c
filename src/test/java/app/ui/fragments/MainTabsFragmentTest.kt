/*
 * Checks MainTabsFragment inside the PremiumScreen host. It first confirms the tab bar and that
 * each of the five child fragments gets added. It then calls playVideos and expects three results:
 * EqualizerService started with a PlaybackQueue extra, a player fragment in the panel container,
 * and an expanded sliding panel. Back presses are checked in order, and a downloaded audio item
 * must swap the panel to the music player.
 */
package app.ui.fragments

import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.fragment.bookmark.BookmarkContainerFragment
import com.google.android.material.tabs.TabLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTabsFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own FeedServer on port
     * 8765, and tearDown stops it so the next test can bind that port again.
     */
    private val screen = PremiumScreen()

    @After
    fun tearDown() = screen.close()

    /** Five tabs as child fragments, the panel plays a queue, back collapses it first. */
    @Test
    fun tabsPanelPlaybackAndBack() {
        val tabs = screen.tabs
        assertEquals(5, tabs.requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // child waits up to ten seconds for each tab fragment, so any tab missing from
        // childFragmentManager fails the test here.
        screen.child<TrendingVideosFragment>(); screen.child<SearchFragment>(); screen.child<HistoryFragment>()
        screen.child<BookmarkContainerFragment>(); screen.child<DownloadsFragment>()
        val panel = tabs.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
        assertEquals(PanelState.HIDDEN, panel.panelState)

        val videos = listOf(VideoItem().apply { videoId = "v01" }, VideoItem().apply { videoId = "v02" })
        // Index 1 of a two-item list, so the queue's current item must be v02, not the first one.
        tabs.playVideos(videos, 1)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(EqualizerService::class.java.name, started.component!!.className)
        val queue = started.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals("v02", queue.current.videoId)
        assertTrue(tabs.childFragmentManager.findFragmentById(R.id.panelContainer) is PlayerFragment)
        assertEquals(PanelState.EXPANDED, panel.panelState)

        // true means the press was consumed by collapsing the expanded panel; once the panel is
        // collapsed, the next press returns false and is left to the host.
        assertTrue(tabs.onBackPressedSupport())
        assertEquals(PanelState.COLLAPSED, panel.panelState)
        assertFalse(tabs.onBackPressedSupport())

        // downloaded audio goes to the music panel
        tabs.playVideos(listOf(DLItem(VideoItem().apply { videoId = "a1" }, DLItem.AUDIO_TYPE)), 0)
        assertTrue(tabs.childFragmentManager.findFragmentById(R.id.panelContainer) is MusicPlayerFragment)
        assertEquals(PanelState.EXPANDED, panel.panelState)
    }
}
