/*
 * Exercises bookmark playlists against the app's box store. One test covers the presenter's
 * per-playlist counts and video loading. The others drive the add and remove dialogs through
 * Robolectric's latest-dialog shadow. Outcomes are checked by reading the stored playlists and
 * entries back, together with the callbacks and events recorded on this instance.
 */
package app.data

import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.download.event.CompleteEvent
import app.mvp.presenter.BookmarkPresenter
import app.mvp.presenter.BookmarkView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.toBookmarkItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Counts per playlist, adding from a list item, removing one entry. */
@RunWith(RobolectricTestRunner::class)
class PlaylistDialogsTest {
    /**
     * A real activity, set up through Robolectric, so the dialogs have a window to attach to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val playlists = BoxStoreHolder.boxStore.boxFor(BookmarkPlaylist::class.java)
    private val entries = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)
    /**
     * Each callback result from the add dialogs lands here, one per attempt, refused ones
     * included.
     */
    private val messages = ArrayList<String>()
    private var completeEvents = 0

    /**
     * Only receives events while registered, which only the add test does.
     */
    @Subscribe
    fun onComplete(event: CompleteEvent) {
        completeEvents++
    }

    @After
    fun tearDown() {
        // Only the add test registers, and unregistering stops this instance from staying on the
        // default bus.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Always the newest dialog, so after a step opens a follow-up dialog, the next call reaches
     * that one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Idles the main looper so the list's pending work runs, then measures and lays it out at a
     * fixed 320x470. The rows get view holders, and the !! fails if row i still has none.
     */
    private fun pick(i: Int) {
        val list = dialog().getRecyclerView()
        shadowOf(getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 470)
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }
    /**
     * thumbUrl is "u" plus the id, so a loaded item can be traced back: v1 gives "uv1".
     */
    private fun video(id: String) = VideoItem().apply { videoId = id; title = "T$id"; channelName = "C"; duration = "1:00"; thumbUrl = "u$id" }
    /**
     * Stores one entry that puts the video in the given playlist, using the playlist's id, which
     * is set once the playlist is stored.
     */
    private fun entry(videoId: String, playlist: BookmarkPlaylist) =
        entries.put(video(videoId).toBookmarkItem().also { it.playlistId = playlist.id })

    @Test
    fun presenterCountsVideosPerPlaylistAndLoadsOnlyThatPlaylistsVideos() {
        // A holds v1 and v2, B holds nothing, and C holds v1 again, so one video counts once in
        // each playlist that has it.
        val a = BookmarkPlaylist("A").also { playlists.put(it) }
        val b = BookmarkPlaylist("B").also { playlists.put(it) }
        val c = BookmarkPlaylist("C").also { playlists.put(it) }
        entry("v1", a); entry("v2", a); entry("v1", c)
        var shown: List<BookmarkPlaylist>? = null
        var loaded: List<VideoItem>? = null
        val presenter = BookmarkPresenter(object : BookmarkView {
            override fun showBookmarkPlaylists(playlists: List<BookmarkPlaylist>) { shown = playlists }
            override fun showPlaylistVideos(playlist: BookmarkPlaylist, videos: MutableList<VideoItem>) { loaded = videos }
        })
        presenter.loadBookmarkPlaylists()
        presenter.loadVideos(a)
        // Waits for at most 300 rounds, each one idling the main looper for 10 ms and sleeping 5
        // ms, until both view callbacks have been called.
        repeat(300) {
            if (shown != null && loaded != null) return@repeat
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(5)
        }
        // Counts come in insertion order: A 2, B 0, C 1.
        assertEquals(listOf("A" to 2, "B" to 0, "C" to 1), shown!!.map { it.playlistName to it.videoNumber })
        // Only A's entries, turned back into VideoItems with title and thumbnail.
        assertEquals(listOf("v1" to "Tv1", "v2" to "Tv2"), loaded!!.map { it.videoId to it.title })
        assertEquals("uv1", loaded!![0].thumbUrl)
    }

    @Test
    fun addFromListItemToExistingOrNewPlaylistAndRefuseDuplicateName() {
        EventBus.getDefault().register(this)
        val existing = BookmarkPlaylist("Mix").also { playlists.put(it) }

        // an existing playlist (listed after the "new playlist" entry)
        PlaylistDialogs.showAddToPlaylistDialog(activity, video("v7")) { messages.add(it) }
        // Row 0 is the "new playlist" entry, so row 1 is the only stored playlist, "Mix".
        pick(1)
        // Exactly one entry, linking v7 to Mix.
        assertEquals(listOf("v7" to existing.id), entries.all.map { it.videoId to it.playlistId })

        // the "new playlist" entry: asks a name, stores the playlist with the video in it
        PlaylistDialogs.showAddToPlaylistDialog(activity, video("v8")) { messages.add(it) }
        // Picking row 0 opens a name dialog, which dialog() then returns.
        pick(0)
        dialog().getInputField().setText("Road")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        // single() also checks that only one playlist is named "Road".
        val road = playlists.all.single { it.playlistName == "Road" }
        assertEquals(listOf("v8"), entries.all.filter { it.playlistId == road.id }.map { it.videoId })

        // a taken name stores nothing but still answers
        PlaylistDialogs.showNewPlaylistDialog(activity, video("v9")) { messages.add(it) }
        // "Mix" already exists, so no playlist or entry is stored.
        dialog().getInputField().setText("Mix")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        // Two playlists (Mix, Road) and two entries (v7, v8). There are three messages, one per
        // attempt, but only two CompleteEvents, posted by the two adds that stored something.
        assertEquals(2, playlists.count())
        assertEquals(2, entries.count())
        assertEquals(3, messages.size)
        assertEquals(2, completeEvents)
    }

    @Test
    fun deleteAsksThenRemovesTheVideoFromThatPlaylistOnly() {
        // v1 is in both A and B, so the removal must pick by playlist id.
        val a = BookmarkPlaylist("A").also { playlists.put(it) }
        val b = BookmarkPlaylist("B").also { playlists.put(it) }
        entry("v1", a); entry("v2", a); entry("v1", b)
        var deleted = 0

        PlaylistDialogs.showRemoveFromPlaylistDialog(activity, video("v1"), a.id) { deleted++ }
        // The negative button leaves all three entries in place and doesn't call back; deleted
        // reaching exactly 1 later confirms this.
        dialog().getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals(3, entries.count())

        PlaylistDialogs.showRemoveFromPlaylistDialog(activity, video("v1"), a.id) { deleted++ }
        // Only the pair (v1, A) goes, the callback runs once, and the remaining entries keep their
        // order.
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(1, deleted)
        assertEquals(listOf("v2" to a.id, "v1" to b.id), entries.all.map { it.videoId to it.playlistId })
    }
}
