/*
 * Tests the downloads list inside MainTabsFragment, hosted in a plain AppCompatActivity, using
 * DLItem records put straight into the box. hostList builds the host, polls until the list shows
 * the expected rows, then lays it out. row and openMenu assume that layout has already happened.
 * The first test covers a progress update, playing a finished video and a finished audio, and the
 * settings entry. The second covers the menu entries per row and a confirmed delete. hostList sets
 * the activity and tabs fields, which the tests read afterwards.
 */
package app.ui.fragments

import android.app.Application
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.data.BoxStoreHolder
import app.download.updateDownloadState
import app.playlist.VideoPlaylist
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.altetix.videoplayer.R
import com.altetix.videoplayer.activity.PlayerActivity
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadsFragmentTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val box = BoxStoreHolder.boxStore.boxFor(DLItem::class.java)
    /**
     * JUnit builds a new instance for each test method, so each test gets this file freshly
     * written.
     */
    private val finished = File(context.filesDir, "done.mp4").apply { writeText("video") }
    private lateinit var activity: AppCompatActivity
    private lateinit var tabs: MainTabsFragment

    /**
     * Per the tests' comments, type 1 is audio. Status 3 marks finished records and status 4
     * failed ones.
     */
    private fun record(id: String, type: Int, status: Int, path: String, time: Long) =
        DLItem(VideoItem().apply { videoId = id; title = "Title $id" }, type).apply {
            downloadStatus = status; localPath = path; timeStamp = time
        }

    /**
     * Ten 20 ms steps move the main looper's clock about 200 ms forward.
     */
    private fun idle() = repeat(10) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Hosts the premium screen and returns its downloads list once it shows `rows` rows. */
    private fun hostList(rows: Int): RecyclerView {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tabs = MainTabsFragment()
        // commitNow attaches the fragment at once, so its child fragments exist on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tabs).commitNow()
        // single() fails unless exactly one DownloadsFragment is present.
        val downloads = tabs.childFragmentManager.fragments.filterIsInstance<DownloadsFragment>().single()
        val list = downloads.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val end = System.currentTimeMillis() + 10000
        // Polls with real sleeps because records load in the background. The assertion after the
        // loop reports a timeout.
        while (list.adapter!!.itemCount != rows && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertEquals(rows, list.adapter!!.itemCount)
        return list.also { layout(it) }
    }

    private fun layout(list: RecyclerView) {
        // Exact 480×1600 specs give the list a real size, so view holders exist for the visible
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
    }

    /**
     * Throws if the list hasn't been laid out or the row isn't bound.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens a row's menu and returns the shown entries' ids and the popup's list. */
    private fun openMenu(list: RecyclerView, position: Int): Pair<List<Int>, ListView> {
        row(list, position).findViewById<FrameLayout>(R.id.moreButton).performClick()
        idle()
        // The popup opens in its own window. The last window view is taken as the popup, read
        // through a hidden method by reflection.
        val views: List<View> = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews")
        val popup = views.last().listView()!!
        // Entry ids in the order the popup shows them.
        val ids = (0 until popup.adapter.count).map { (popup.adapter.getItem(it) as MenuItemImpl).itemId }
        return ids to popup
    }

    /**
     * Depth-first search returning the first ListView found.
     */
    private fun View.listView(): ListView? = this as? ListView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listView() } }

    @Test
    fun listShowsLiveProgressPlaysFinishedItemsAndOpensSettings() {
        // done is a finished video, fail a failed audio and song a finished audio. Timestamps 1 to
        // 3 give the row order asserted below.
        box.put(listOf(record("done", 0, 3, finished.path, 1), record("fail", 1, 4, "", 2),
            record("song", 1, 3, finished.path, 3)))
        val list = hostList(3)
        assertEquals("Title done", row(list, 0).findViewById<TextView>(R.id.title).text)

        // A progress event of the failed audio redraws its row
        updateDownloadState(box.all.first { it.videoId == "fail" }, 42, 2)
        // updateDownloadState is called on the fail record with values 42 and 2 just above; the
        // row must then read "42%".
        idle()
        // Laid out again so the redrawn row is bound before it is read.
        layout(list)
        assertEquals("42%", row(list, 1).findViewById<TextView>(R.id.percentText).text)

        row(list, 0).performClick()
        // A finished video starts the player activity for a result.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertEquals("done", (started.getSerializableExtra("KEY_PLAYING_LIST") as VideoPlaylist).current().videoId)

        // A finished audio plays the finished audios in the music panel
        row(list, 2).performClick()
        // A finished audio starts a service instead. Its queue holds only finished audios, so the
        // failed "fail" is left out.
        val queue = shadowOf(context).nextStartedService.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals(listOf("song"), queue.items.map { it.videoId })
        assertTrue(tabs.childFragmentManager.findFragmentById(R.id.panelContainer) is MusicPlayerFragment)

        val toolbar = tabs.childFragmentManager.fragments.filterIsInstance<DownloadsFragment>().single()
            .requireView().findViewById<Toolbar>(R.id.toolbar)
        // Toolbar entry 1 opens settings, which are added to the parent fragment manager under the
        // class name as tag.
        toolbar.menu.performIdentifierAction(1, 0)
        idle()
        assertNotNull(tabs.parentFragmentManager.findFragmentByTag(SettingFragment::class.java.name))
    }

    @Test
    fun menuOffersRetryForFailedDetailsForFinishedAndDeletesAfterConfirming() {
        box.put(listOf(record("done", 0, 3, finished.path, 1), record("fail", 1, 4, "", 2)))
        val list = hostList(2)
        // ids: 1 delete, 2 download again, 3 details
        assertEquals(listOf(1, 2), openMenu(list, 1).first)
        val (ids, popup) = openMenu(list, 0)
        // The finished row offers delete and details.
        assertEquals(listOf(1, 3), ids)

        // Position 0 is delete, which first shows a confirm dialog.
        popup.performItemClick(popup, 0, 0)
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val end = System.currentTimeMillis() + 10000
        // Waits until both the record and the file are gone, because they are removed in the
        // background.
        while ((box.count() != 1L || finished.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertEquals(listOf("fail"), box.all.map { it.videoId })
        assertFalse(finished.exists())
        assertEquals(1, list.adapter!!.itemCount)
    }
}
