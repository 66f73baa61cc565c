/*
 * Checks TrendingVideosFragment against the FeedServer. The first load fills eight rows, onRefresh
 * sends a second trending request, and tapping a row starts EqualizerService with the whole list
 * queued at that row before the panel expands. The second test makes the server fail and expects
 * an empty list and the no-result text once the spinner hides. screen is nullable so tearDown can
 * stop whichever server a test built.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.briritix.equalizer.entity.PlaybackQueue
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrendingVideosFragmentTest {
    private var screen: PremiumScreen? = null

    @After
    fun tearDown() {
        screen?.close()
    }

    /** The trending list from the feed, pull to refresh loads it again, a tap plays online. */
    @Test
    fun listRefreshAndTapPlays() {
        val screen = PremiumScreen().also { screen = it }
        val view = screen.child<TrendingVideosFragment>().requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        screen.waitFor { list.adapter!!.itemCount == 8 }
        screen.layout(list)
        // Row 0 has a view holder only because layout gave the list a fixed size.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Sunrise over the mountains", first.findViewById<TextView>(R.id.textView).text.toString())
        assertEquals(View.GONE, view.findViewById<ProgressBar>(R.id.progressBar).visibility)

        screen.child<TrendingVideosFragment>().onRefresh()
        screen.waitFor { screen.server.requests().count { it.startsWith("GET /trending") } == 2 }
        screen.waitFor { list.adapter!!.itemCount == 8 }
        screen.layout(list)

        // Position 2 is the third row, so the queue must hold all eight items with v03 current.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(EqualizerService::class.java.name, started.component!!.className)
        val queue = started.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals(8, queue.size)
        assertEquals("v03", queue.current.videoId)
        val panel = screen.tabs.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
        screen.waitFor { panel.computeScroll(); panel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED } // no drawing here: drive the slide
    }

    /** A failing feed (the presenter retries once) ends in the empty list and the no-result text. */
    @Test
    fun serverErrorShowsNoResultText() {
        // Two failures cover the first request and its one retry, so exactly two trending requests
        // arrive and neither returns data.
        val screen = PremiumScreen(failFirst = 2).also { screen = it }
        val view = screen.child<TrendingVideosFragment>().requireView()
        screen.waitFor { view.findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE }
        assertEquals(2, screen.server.requests().count { it.startsWith("GET /trending") })
        assertEquals(0, view.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.noResultText).visibility)
    }
}
