/*
 * Tests the history tab against VideoItem rows put straight into the box, with the tabs hosted
 * through PlaybackTesting.hostTabs. It runs one scenario in order, and each step starts from the
 * state the previous one left. The steps are: the initial list, a saved detail that replaces a
 * row, a tap that plays the list, a row removed via its menu, and a confirmed clear-all. Each
 * change is awaited with pump on a condition before the test asserts. The helpers find rows only
 * after laidOut.
 */
package app.ui.fragments

import android.os.Looper.getMainLooper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.data.BoxStoreHolder
import app.mvp.presenter.PlaybackView
import app.mvp.presenter.PlayerPresenter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoDetails
import com.briritix.equalizer.entity.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = BoxStoreHolder.boxStore.boxFor(VideoItem::class.java)

    /**
     * Lays the list out before each lookup, so a row is bound even after the adapter changes.
     */
    private fun row(list: RecyclerView, position: Int): View =
        laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads titles from bound rows, so every row must fit in the laid-out area.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        row(list, it).findViewById<TextView>(R.id.videoTitle).text.toString()
    }

    /** Opens a row's menu and picks the entry with the given id. */
    private fun pick(list: RecyclerView, position: Int, id: Int) {
        row(list, position).findViewById<FrameLayout>(R.id.menuButton).performClick()
        shadowOf(getMainLooper()).idle()
        val views: List<View> = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews")
        val popup = views.last().listView()!!
        // first throws if no entry has that id.
        val index = (0 until popup.adapter.count).first { (popup.adapter.getItem(it) as MenuItemImpl).itemId == id }
        popup.performItemClick(popup.getChildAt(index), index, 0)
        shadowOf(getMainLooper()).idle()
    }

    private fun View.listView(): ListView? = when (this) {
        is ListView -> this
        is android.view.ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).listView() }.firstOrNull()
        else -> null
    }

    /**
     * Rows appear in the order asserted below, v01 to v03, for timestamps 1 to 3.
     */
    private fun video(id: String, time: Long) = VideoItem().apply { videoId = id; title = "Item $id"; timeStamp = time }

    @Test
    fun historyShowsWatchedVideosReloadsOnSaveRemovesClearsAndPlays() {
        box.put(listOf(video("v01", 1), video("v02", 2), video("v03", 3)))
        val (activity, tabs) = hostTabs()
        val history = tabs.childFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        pump { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Item v01", "Item v02", "Item v03"), titles(list))

        // A watched detail replaces the stored row of its videoId, and the list reloads
        PlayerPresenter(app, object : PlaybackView {
            // The callbacks are empty because only what saveDetail stores is checked.
            override fun showPlaybackItem(videoItem: VideoDetails) {}
            override fun onPlaybackFailed() {}
        }).saveDetail(VideoDetails().apply { videoId = "v02"; title = "Watched again"; timeStamp = 2 })
        // The count stays at 3, so the detail for v02 replaced its stored row instead of adding
        // one.
        pump { titles(list).contains("Watched again") }
        assertEquals(3, box.count())

        // A tap plays the shown list from that row
        row(list, 2).performClick()
        // A tap on row 2 starts the service with the whole shown list and index 2.
        val queue = shadowOf(app).nextStartedService.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals(listOf("v01", "v02", "v03"), queue.items.map { it.videoId })
        assertEquals(2, queue.index)

        // Menu entry 1 on row 0 removes v01 from both the list and the box.
        pick(list, 0, 1)
        pump { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("v02", "v03"), box.all.map { it.videoId }.sorted())

        // Clear all only after confirming
        history.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(1, 0)
        // Toolbar entry 1 only shows a confirm dialog. Clearing happens after its positive button.
        shadowOf(getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        pump { list.adapter!!.itemCount == 0 }
        assertEquals(0, box.count())
        // An empty history shows the no-result text.
        assertEquals(View.VISIBLE, history.findViewById<TextView>(R.id.noResultText).visibility)
    }
}
