/*
 * Drives the music panel end to end. playVideos with two downloaded audio items starts the
 * service, which plays local WAV files written by wav(). The test then reads the panel's labels,
 * its queue page and the player's state after each click. Each click idles the main looper so
 * posted UI updates land before the assertions. Play mode lives in AppPreferences, which both the
 * panel buttons and the assertions read, so the test seeds REPEAT_ONE first.
 */
package app.ui.fragments

import android.os.Looper.getMainLooper
import com.google.android.exoplayer2.Player
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.QueueAdapter
import app.support.AppPreferences
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.PlaybackController
import com.altetix.videoplayer.service.RepeatMode
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.altetix.videoplayer.service.PlaybackTesting.hostTabs
import com.altetix.videoplayer.service.PlaybackTesting.pump
import com.altetix.videoplayer.service.PlaybackTesting.runStartedService
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class MusicPlayerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * EqualizerService.service is read from the class rather than from an instance, so a service
     * started by this test is shut down explicitly after it.
     */
    @After fun down() { EqualizerService.service?.onDestroy() }

    /** A silent 16-bit mono 8 kHz PCM WAV of the given length (raw PCM plays under Robolectric). */
    private fun wav(name: String, seconds: Int): File {
        // Sample bytes: 8000 samples per second times 2 bytes each, so the 5 seconds used by
        // song() give 80000 bytes.
        val data = 8000 * 2 * seconds
        // Standard 44-byte WAV header: the RIFF size is file length minus 8 (36 + data), then
        // format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes per second (8000 x 2), block align 2 and
        // 16 bits per sample.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // The header is followed by zeroed samples, giving silence of exactly the requested
        // length.
        return File(app.filesDir, name).apply { writeBytes(header.array() + ByteArray(data)) }
    }

    private fun song(id: String) = DLItem(VideoItem().apply {
        videoId = id; title = "Song $id"; channelName = "Artist $id"
    }, DLItem.AUDIO_TYPE).apply { localPath = wav("$id.wav", 5).path; downloadStatus = 3 }

    private fun click(view: android.view.View) {
        view.performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun musicPanelShowsTheTrackFollowsProgressAndDrivesThePlayer() {
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        val (activity, tabs) = hostTabs()
        tabs.playVideos(listOf(song("a"), song("b")), 0)
        // The player comes from the service that playVideos started; the test fails here if that
        // service has none.
        val player = runStartedService().getPlayer()!!
        val music = tabs.childFragmentManager.findFragmentById(R.id.panelContainer) as MusicPlayerFragment
        val view = music.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        // Paused at once (the button starts as "playing"), so the short file waits at its start
        click(view.findViewById(R.id.playPauseButton))
        assertFalse(player.playWhenReady)
        pump { player.playbackState == Player.STATE_READY }
        assertEquals("Song a", text(R.id.trackName))
        assertEquals("Artist a", text(R.id.artistName))
        // The queue page lists both songs with the playing one selected
        pump { music.childFragmentManager.fragments.any { it is PlayingListFragment && it.view != null } }
        val queue = music.childFragmentManager.fragments.filterIsInstance<PlayingListFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as QueueAdapter
        assertEquals(2, queue.itemCount)
        assertEquals(0, queue.selectedPosition)

        // Scrubbing seeks the player when it stops; the service's progress moves the time text
        val timeBar = view.findViewById<DefaultTimeBar>(R.id.timeBar)
        // The time bar's listener set is read by reflection; its single entry is the panel's, so
        // calling it acts like a user's drag.
        val scrub = ReflectionHelpers.getField<Set<TimeBar.OnScrubListener>>(timeBar, "listeners").single()
        scrub.onScrubStart(timeBar, 0)
        scrub.onScrubStop(timeBar, 2500, false)
        // A stop at 2500 ms, not cancelled, seeks the player there; the time text later reads
        // 00:02, so 2.5 s is shown as whole seconds.
        assertEquals(2500, player.currentPosition)
        // The seek buffers, which the panel counts as playing, until the player is ready (paused) again
        pump { player.playbackState == Player.STATE_READY }
        // Asks the service to send its current state, and that broadcast is what refreshes
        // quickControlTime after the looper idles.
        PlaybackController.requestAllPlayerData(app)
        shadowOf(getMainLooper()).idle()
        assertEquals("00:02", text(R.id.quickControlTime))

        click(view.findViewById(R.id.playPauseButton))
        assertTrue(player.playWhenReady)
        // REPEAT_ONE is still set here, yet next moves to song b and previous returns to song a,
        // so these buttons change track in any mode.
        click(view.findViewById(R.id.nextButton))
        assertEquals("Song b", text(R.id.trackName))
        click(view.findViewById(R.id.previousButton))
        assertEquals("Song a", text(R.id.trackName))

        // Shuffle toggles SHUFFLE / REPEAT_ALL; repeat toggles REPEAT_ONE / REPEAT_ALL and leaves shuffle
        click(view.findViewById(R.id.shuffleButton))
        assertEquals(RepeatMode.SHUFFLE, AppPreferences().playMode)
        click(view.findViewById(R.id.repeatButton))
        assertEquals(RepeatMode.REPEAT_ALL, AppPreferences().playMode)
        click(view.findViewById(R.id.repeatButton))
        assertEquals(RepeatMode.REPEAT_ONE, AppPreferences().playMode)
        // Two shuffle clicks from REPEAT_ONE: the first sets SHUFFLE, the second leaves it for
        // REPEAT_ALL rather than restoring REPEAT_ONE.
        click(view.findViewById(R.id.shuffleButton))
        click(view.findViewById(R.id.shuffleButton))
        assertEquals(RepeatMode.REPEAT_ALL, AppPreferences().playMode)
    }
}
