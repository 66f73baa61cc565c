/*
 * Drives the Bookmarks tab of MainTabsFragment, hosted in a Robolectric SupportActivity, through
 * one long scenario: create a playlist, add a video to it from a search row's menu, open it, play
 * from it, remove the video, then rename and delete the playlist. Each step acts through views,
 * popup menus and MaterialDialogs. It then checks both the screens and the BookmarkPlaylist and
 * VideoBookmarkPlaylist boxes of BoxStoreHolder's store. Later steps rely on state from earlier
 * ones, above all the playlist created first. Asynchronous updates are awaited with waitFor, which
 * alternates main-looper idling with short real sleeps.
 */
package com.briritix.equalizer.fragment.bookmark

import android.os.Looper.getMainLooper
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.cache.AppStringLoader
import app.data.BoxStoreHolder
import app.download.ui.VideoSearchAdapter
import app.ui.fragments.MainTabsFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import feedstub.FeedServer
import me.yokeyword.fragmentation.SupportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Bookmarks through the app's own screens: MainTabsFragment's Bookmarks tab, loaded as MainActivity loads it. */
@RunWith(RobolectricTestRunner::class)
class BookmarkContainerFragmentTest {
    /**
     * Each test instance starts a local feed server on port 8765, and tearDown stops it so the
     * port is free for the next instance.
     */
    private val server = FeedServer.start(8765)
    /**
     * setup() brings the activity to resumed, and tearDown later runs pause, stop and destroy on
     * it.
     */
    private val controller = Robolectric.buildActivity(SupportActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * Checks first, so a condition that already holds returns at once. Otherwise it allows up to
     * 300 rounds of 10 ms looper time plus 5 ms real sleep, so work on other threads can finish,
     * before failing with the given label.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Casts the most recent dialog, so it throws if the latest dialog shown is not a
     * MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun positive() = dialog().getActionButton(WhichButton.POSITIVE).performClick()
    /**
     * Idles first so pending adapter changes reach the list. Views that were never laid out have
     * no view holders, so the list is measured and laid out at exactly 320x470 when the row is
     * missing. The final !! still throws if position i is not bound after that.
     */
    private fun row(list: RecyclerView, i: Int): android.view.View {
        shadowOf(getMainLooper()).idle()
        if (list.findViewHolderForAdapterPosition(i) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 320, 470)
        }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * The index is an adapter position in the dialog's list, not a playlist id.
     */
    private fun pick(i: Int) = row(dialog().getRecyclerView(), i).performClick()
    /**
     * Reads the video-count label of the first row, so the callers expect the playlist under test
     * to be listed first.
     */
    private fun countText(list: RecyclerView) = row(list, 0).findViewById<TextView>(R.id.numberOfVideo).text.toString()
    /** Picks the item [id] of the row menu (an appcompat PopupMenu) that was shown last. */
    private fun clickPopup(id: Int) {
        shadowOf(getMainLooper()).idle()
        // The popup's content is a ListView whose items are MenuItems, and the position is found
        // by itemId so menu order does not matter. first throws if no item has that id. The idles
        // before and after let the popup show and its click handler run.
        val list = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
        list.performItemClick(null, position, 0)
        shadowOf(getMainLooper()).idle()
    }
    private inline fun <reified T : Fragment> find(fragments: List<Fragment>) = fragments.filterIsInstance<T>().first()

    @Test
    fun createAddOpenPlayRemoveRenameDelete() {
        // Blocks until the string load completes, so that work is done before any screen is built.
        AppStringLoader().fetchAppStrings().blockingSubscribe()
        val tabs = MainTabsFragment()
        activity.loadRootFragment(android.R.id.content, tabs)
        shadowOf(getMainLooper()).idle()
        // Selects the fourth page before the Bookmarks container is looked up among the tabs'
        // child fragments.
        tabs.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        val container = find<BookmarkContainerFragment>(tabs.childFragmentManager.fragments)
        val listFragment = find<BookmarkListFragment>(container.childFragmentManager.fragments)
        val listView = listFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val playlists = BoxStoreHolder.boxStore.boxFor(BookmarkPlaylist::class.java)
        val entries = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)

        // create: the toolbar's add item asks a name
        listFragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(1, 0)
        // Checks the dialog title to confirm that toolbar action 1 opened the create-playlist
        // dialog.
        assertEquals("New playlist", dialog().view.titleLayout.titleView.text.toString())
        dialog().getInputField().setText("Chill")
        positive()
        assertEquals("Playlist created", ShadowToast.getTextOfLatestToast())
        // The list refreshes asynchronously after the toast, so the row count is polled.
        waitFor("new playlist listed") { listView.adapter!!.itemCount == 1 }
        // single() also fails unless exactly one playlist is stored.
        val chill = playlists.all.single()
        assertEquals("Chill", chill.playlistName)

        // add from a search row's menu
        val video = VideoItem().apply { videoId = "v01"; title = "First clip"; channelName = "Chan"; duration = "0:03" }
        // A stand-alone search list is built and attached to the content frame at 320x200 so its
        // rows can be bound and clicked.
        val searchList = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        VideoSearchAdapter {}.also { it.setItems(listOf(video)); searchList.adapter = it }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(searchList, 320, 200)
        row(searchList, 0).findViewById<FrameLayout>(R.id.moreButton).performClick()
        clickPopup(3)
        // Popup item 3 opens the playlist chooser. Position 1 must be the row for Chill, as the
        // entry check below confirms.
        pick(1)
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast())
        // Checks that the entry links the video id to Chill's id, and the next line checks that
        // the title was copied onto it.
        assertEquals(listOf("v01" to chill.id), entries.all.map { it.videoId to it.playlistId })
        assertEquals("First clip", entries.all.single().title)
        waitFor("count shown") { countText(listView) == "1 video" }
        // a row being removed opens no menu
        val shown = shadowOf(activity.application).latestPopupWindow
        val more = row(searchList, 0).findViewById<FrameLayout>(R.id.moreButton)
        (searchList.adapter as VideoSearchAdapter).removeItem(video)
        more.performClick()
        assertSame(shown, shadowOf(activity.application).latestPopupWindow)

        // open: a tap shows the playlist's page with its videos
        row(listView, 0).performClick()
        // The detail page is pushed asynchronously, so its fragment is polled for.
        waitFor("detail page") { container.childFragmentManager.fragments.any { it is PlaylistDetailFragment } }
        val detail = find<PlaylistDetailFragment>(container.childFragmentManager.fragments)
        shadowOf(getMainLooper()).idle()
        assertEquals("Chill", detail.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        val detailList = detail.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, detailList.adapter!!.itemCount)

        // tap plays the list from there; back first collapses the panel it opens
        row(detailList, 0).performClick()
        // nextStartedService takes the intent recorded by the tap. The queue travels as a
        // Serializable extra whose current item must be the tapped video.
        val started = shadowOf(activity.application).nextStartedService
        @Suppress("DEPRECATION")
        val queue = started.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
        assertEquals("v01", queue.current.videoId)
        val panel = tabs.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
        // computeScroll advances the panel slide by hand, because nothing is drawn.
        waitFor("panel expanded") { panel.computeScroll(); panel.panelState == PanelState.EXPANDED } // no drawing: drive the slide
        // The first back press only collapses the panel, so the detail page must still be added
        // afterwards.
        activity.onBackPressed()
        waitFor("panel collapsed") { panel.computeScroll(); panel.panelState == PanelState.COLLAPSED }
        assertTrue(detail.isAdded)

        // remove from this playlist (asks first)
        row(detailList, 0).findViewById<FrameLayout>(R.id.optionsMenu).performClick()
        // Confirms the removal prompt. The adapter and store are checked right away, with no
        // polling.
        positive()
        assertEquals(0, detailList.adapter!!.itemCount)
        assertEquals(0, entries.count())
        with(detail.requireView().findViewById<TextView>(R.id.emptyView)) {
            assertEquals(View.VISIBLE, visibility)
            assertEquals("This playlist is empty", text.toString())
        }

        // back returns to the list, reloaded by CompleteEvent
        activity.onBackPressed()
        // Lets the back press run before the checks that the activity stays open and the detail
        // page is gone.
        shadowOf(getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertTrue(container.childFragmentManager.fragments.none { it is PlaylistDetailFragment && it.isAdded })
        // The count on the list row changes from "1 video" to "0 videos" only once the list
        // reloads.
        waitFor("count reloaded") { countText(listView) == "0 videos" }

        // rename: the input comes prefilled
        row(listView, 0).findViewById<FrameLayout>(R.id.moreButton).performClick()
        // Popup item 1 is rename, and its dialog must show the current name.
        clickPopup(1)
        assertEquals("Chill", dialog().getInputField().text.toString())
        dialog().getInputField().setText("Relax")
        positive()
        assertEquals("Relax", playlists.get(chill.id).playlistName)

        // delete: asks, then the playlist and its videos go, other playlists keep theirs
        val other = BookmarkPlaylist("Other").also { playlists.put(it) }
        // Gives Other its own entry and Chill a new one, so the delete must remove only Chill's
        // entries (v03) and keep v02.
        entries.put(VideoBookmarkPlaylist().apply { videoId = "v02"; playlistId = other.id })
        entries.put(VideoBookmarkPlaylist().apply { videoId = "v03"; playlistId = chill.id })
        row(listView, 0).findViewById<FrameLayout>(R.id.moreButton).performClick()
        // Popup item 2 is delete, which asks first, so positive() confirms it.
        clickPopup(2)
        positive()
        waitFor("row removed") { listView.adapter!!.itemCount == 0 }
        assertEquals(listOf("Other"), playlists.all.map { it.playlistName })
        assertEquals(listOf("v02"), entries.all.map { it.videoId })

        // with nothing else open, back leaves the app
        activity.onBackPressed()
        // With only the root fragment left, back finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
