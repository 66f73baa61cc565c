package com.altetix.videoplayer.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.folder.ui.LocalMedia
import app.folder.ui.LocalMedia.idleUntil
import app.folder.ui.LocalMedia.row
import app.playlist.VideoPlaylist
import app.support.AppPreferences
import app.utils.PlayerLauncher
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun video(name: String, millis: Int, file: File = LocalMedia.wav(File(tmp.root, "$name.wav"), millis)) =
        VideoItem().apply { videoId = name; title = name; localPath = file.path }

    /** Opens the player the way the grids do (PlayerLauncher) on [items] at [position]. */
    private fun launch(items: List<VideoItem>, position: Int): ActivityController<PlayerActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerLauncher.startPlayer(host, VideoPlaylist(items, position))
        val intent: Intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    private val PlayerActivity.player: SimpleExoPlayer? get() = ReflectionHelpers.getField(this, "player")
    private fun PlayerActivity.title() = findViewById<TextView>(R.id.videoTitle).text.toString()
    private fun PlayerActivity.playingPath() = player!!.currentMediaItem!!.playbackProperties!!.uri.path

    @Test
    fun playsFromTheItemWrapsAndPlaysTheNextAtTheEnd() {
        val items = listOf(video("a", 300), video("b", 300), video("c", 300))
        val activity = launch(items, 1).get()
        assertEquals("b", activity.title())
        assertEquals(items[1].localPath, activity.playingPath())
        assertTrue(activity.player!!.playWhenReady)

        // The end of b plays c, the next of c wraps to a, the previous of a wraps to c.
        assertTrue(idleUntil { activity.title() == "c" })
        assertEquals(items[2].localPath, activity.playingPath())
        activity.findViewById<FrameLayout>(R.id.nextButton).performClick()
        assertEquals("a", activity.title())
        activity.findViewById<FrameLayout>(R.id.previousButton).performClick()
        assertEquals("c", activity.title())
        assertEquals(items[2].localPath, activity.playingPath())
    }

    @Test
    fun playlistSheetHighlightsTheCurrentItemAndSwitchesOnTap() {
        val activity = launch(listOf(video("a", 5000), video("b", 5000), video("c", 5000)), 2).get()
        activity.findViewById<IconicsImageView>(R.id.playlistButton).performClick()
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = sheet.getRecyclerView()
        val highlight = ContextCompat.getColor(activity, R.color.orange_500_25)
        assertEquals(listOf(false, false, true),
            (0..2).map { (row(list, it).background as? ColorDrawable)?.color == highlight })
        row(list, 0).performClick()
        assertFalse(sheet.isShowing)
        assertEquals("a", activity.title())
    }

    @Test
    fun fullscreenTogglesWithItsIconAndBackLeavesItFirst() {
        val activity = launch(listOf(video("a", 5000)), 0).get()
        val icon = activity.findViewById<IconicsImageView>(R.id.fullscreenIcon)
        activity.findViewById<FrameLayout>(R.id.fullscreenButton).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(GoogleMaterial.Icon.gmd_fullscreen_exit, icon.icon!!.icon)
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertEquals(GoogleMaterial.Icon.gmd_fullscreen, icon.icon!!.icon)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** 1 s per 10 px of horizontal drag, truncated, applied on release, with the hint on that side. */
    @Test
    fun horizontalDragSeeksOneSecondPerTenPixels() {
        val activity = launch(listOf(video("a", 60000)), 0).get()
        val player = activity.player!!
        player.playWhenReady = false
        player.seekTo(30000)
        idleUntil { player.playbackState == Player.STATE_READY }
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        val y = view.rootView.height / 2f
        fun drag(dx: Float) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f + dx / 2, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100f + dx, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100f + dx, y, 0))
        }
        drag(257f)
        assertEquals("25 seconds", activity.findViewById<TextView>(R.id.rightText).text.toString())
        assertEquals(55000, player.currentPosition)
        drag(-57f)
        assertEquals("-5 seconds", activity.findViewById<TextView>(R.id.leftText).text.toString())
        assertEquals(50000, player.currentPosition)
    }

    @Test
    fun playbackErrorShowsTheToastAndFinishes() {
        val broken = VideoItem().apply { videoId = "x"; title = "x"; localPath = File(tmp.root, "missing.mp4").path }
        val activity = launch(listOf(broken), 0).get()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast())
    }

    /** Stop releases the player unless "play in background" is set; @State fields survive recreation. */
    @Test
    fun stopPausesUnlessPlayInBackgroundAndStateSurvivesRecreation() {
        AppPreferences().isPlayBg = true
        var controller = launch(listOf(video("a", 60000)), 0)
        controller.pause().stop()
        assertTrue(controller.get().player!!.playWhenReady)
        controller.destroy()

        AppPreferences().isPlayBg = false
        controller = launch(listOf(video("b", 60000)), 0)
        controller.get().player!!.seekTo(12000)
        controller.pause().stop()
        assertNull(controller.get().player)
        controller.recreate()
        val recreated = controller.get()
        assertTrue(recreated.isPaused)
        assertEquals(12000, recreated.playerPosition)
        assertFalse(recreated.player!!.playWhenReady)
        assertEquals(12000, recreated.player!!.currentPosition)
        assertEquals("b", recreated.title())
    }
}
