/*
 * Plays clips written into a temporary folder in PlayerActivity, and checks queue movement, the
 * playlist sheet, fullscreen and back, drag seeking, error handling, release on stop and new
 * intents. LocalMedia.player starts the activity on a list and a start index. The tests reach the
 * private ExoPlayer by reflection on the field named "player", so renaming that field breaks every
 * test here. Clip lengths are in milliseconds: the 300 ms clips end by themselves inside
 * idleUntil, while the 5000 and 60000 ms clips keep playing for the length of the checks.
 */
package com.altetix.videoplayer.activity

import android.app.*
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.core.content.ContextCompat
import app.folder.ui.LocalMedia
import app.folder.ui.LocalMedia.idleUntil
import app.folder.ui.LocalMedia.row
import app.folder.ui.LocalMedia.player
import app.folder.ui.LocalMedia.video
import app.support.AppPreferences
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.*
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.*
import com.google.android.exoplayer2.ui.PlayerView
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.*

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun video(name: String, millis: Int) = video(tmp.root, name, millis)
    // Reads the private field by name and gives null once the activity has released its player,
    // which the stop test relies on.
    private val PlayerActivity.player: SimpleExoPlayer? get() = ReflectionHelpers.getField(this, "player")
    private fun PlayerActivity.title() = findViewById<TextView>(R.id.videoTitle).text.toString()
    // Path of the current media item's URI; each !! fails the test if there is no player or no
    // item.
    private fun PlayerActivity.playingPath() = player!!.currentMediaItem!!.playbackProperties!!.uri.path

    @Test
    fun playsFromTheItemWrapsAndPlaysTheNextAtTheEnd() {
        val items = listOf(video("a", 300), video("b", 300), video("c", 300))
        // Start index 1 plays b first.
        val activity = player(items, 1).get()
        assertEquals("b", activity.title())
        assertEquals(items[1].localPath, activity.playingPath())
        assertTrue(activity.player!!.playWhenReady)
        // The end of b plays c, the next of c wraps to a, the previous of a wraps to c.
        assertTrue(idleUntil { activity.title() == "c" })
        activity.findViewById<FrameLayout>(R.id.nextButton).performClick()
        assertEquals("a", activity.title())
        activity.findViewById<FrameLayout>(R.id.previousButton).performClick()
        assertEquals("c", activity.title())
        assertEquals(items[2].localPath, activity.playingPath())
    }

    @Test
    fun playlistSheetHighlightsTheCurrentItemAndSwitchesOnTap() {
        val activity = player(listOf(video("a", 5000), video("b", 5000), video("c", 5000)), 2).get()
        activity.findViewById<IconicsImageView>(R.id.playlistButton).performClick()
        // The sheet is the latest dialog shown, a MaterialDialog holding a RecyclerView.
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        val highlight = ContextCompat.getColor(activity, R.color.orange_500_25)
        // Only row 2, the start index, has the highlight colour as its background; a row without a
        // ColorDrawable counts as not highlighted.
        assertEquals(listOf(false, false, true), (0..2).map { (row(list, it).background as? ColorDrawable)?.color == highlight })
        row(list, 0).performClick()
        assertEquals("a", activity.title())
        assertEquals(File(tmp.root, "a.wav").path, activity.playingPath())
    }

    @Test
    fun fullscreenTogglesWithItsIconAndBackLeavesItFirst() {
        val activity = player(listOf(video("a", 5000)), 0).get()
        val icon = activity.findViewById<IconicsImageView>(R.id.fullscreenIcon)
        activity.findViewById<FrameLayout>(R.id.fullscreenButton).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(GoogleMaterial.Icon.gmd_fullscreen_exit, icon.icon!!.icon)
        // The first back only leaves fullscreen, setting portrait and the icon back; the second
        // back finishes the activity with RESULT_OK.
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertEquals(GoogleMaterial.Icon.gmd_fullscreen, icon.icon!!.icon)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** 1 s per 10 px of horizontal drag, truncated, on release, hint on that side; only mid-height drags count. */
    @Test
    fun horizontalDragSeeksOneSecondPerTenPixels() {
        val activity = player(listOf(video("a", 60000)), 0).get()
        val player = activity.player!!
        player.playWhenReady = false
        player.seekTo(30000)
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        // Sends a down at x 100, two moves to half of dx and all of dx, then an up, each 50 ms
        // apart, at a y that defaults to half the root height.
        fun drag(dx: Float, y: Float = view.rootView.height / 2f) {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx / 2, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx)
                .forEachIndexed { i, (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100 + x, y, 0)) }
        }
        // 257 px truncates to 25 s, shown on the right; 30000 plus 25000 gives 55000 ms.
        drag(257f)
        assertEquals("25 seconds", activity.findViewById<TextView>(R.id.rightText).text.toString())
        assertEquals(55000, player.currentPosition)
        // -57 px truncates to -5 s, shown on the left; 55000 minus 5000 gives 50000 ms.
        drag(-57f)
        assertEquals("-5 seconds", activity.findViewById<TextView>(R.id.leftText).text.toString())
        assertEquals(50000, player.currentPosition)
        // At a fifth of the root height, 300 px would mean 30 s, yet the position stays at 50000.
        drag(300f, view.rootView.height / 5f)
        assertEquals(50000, player.currentPosition)
    }

    @Test
    fun playbackErrorShowsTheToastAndFinishes() {
        // The path names a file that is never written, so the player cannot prepare it.
        val broken = VideoItem().apply { videoId = "x"; title = "x"; localPath = File(tmp.root, "missing.mp4").path }
        val activity = player(listOf(broken), 0).get()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast())
    }

    /** Stop releases the player unless "play in background" is set; @State fields survive recreation. */
    @Test
    fun stopPausesUnlessPlayInBackgroundAndStateSurvivesRecreation() {
        AppPreferences().isPlayBg = true
        var controller = player(listOf(video("a", 60000)), 0)
        // With play in background set, stop leaves the player playing.
        controller.pause().stop()
        assertTrue(controller.get().player!!.playWhenReady)
        // turning the screen while it plays on, paused by the user at 20 s, keeps both
        controller.get().player!!.apply { playWhenReady = false; seekTo(20000) }
        // Recreation brings back isPaused true and position 20000, taken from the player that was
        // paused by hand.
        controller.recreate()
        assertEquals(true to 20000L, controller.get().isPaused to controller.get().playerPosition)
        controller.destroy()

        AppPreferences().isPlayBg = false
        // Without the setting, stop releases the player, so the reflected field reads null. The
        // paused state and position 12000 saved before the release reach the recreated activity,
        // and start plus resume rebuild the player at 12000 without playing.
        controller = player(listOf(video("b", 60000)), 0)
        controller.get().player!!.seekTo(12000)
        controller.pause().stop()
        assertNull(controller.get().player)
        controller.recreate()
        val recreated = controller.get()
        assertEquals(true to 12000L, recreated.isPaused to recreated.playerPosition)
        controller.start().resume()
        assertFalse(recreated.player!!.playWhenReady)
        assertEquals(12000, recreated.player!!.currentPosition)
        assertEquals("b", recreated.title())
    }

    /** A new intent plays its own list from its start. */
    @Test
    fun newIntentPlaysItsListFromTheStart() {
        val controller = player(listOf(video("a", 60000)), 0)
        controller.get().player!!.seekTo(12000)
        val other = video("b", 60000)
        controller.pause()
        // A VideoPlaylist of one item at index 0 replaces the old list; a's 12000 ms position is
        // not carried over, so b starts at 0.
        controller.newIntent(Intent().putExtra("KEY_PLAYING_LIST", app.playlist.VideoPlaylist(listOf(other), 0)))
        val activity = controller.resume().get()
        assertEquals("b", activity.title())
        assertEquals(other.localPath, activity.playingPath())
        assertEquals(0, activity.player!!.currentPosition)
    }
}
