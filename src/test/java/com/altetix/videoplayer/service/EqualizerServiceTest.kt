/*
 * Runs EqualizerService end to end against a local FeedServer that serves item details and short
 * media streams, and records the server's requests and every playback event this class receives on
 * EventBus. Each test sets the repeat mode and the HD preference in AppPreferences, queues items
 * through the hosted tabs' playVideos, starts the service with runStartedService, then pumps until
 * an event condition holds. up registers the test as a subscriber. down unregisters it, destroys
 * any running service and stops the server, so no playback or server state is left for the next
 * test.
 */
package com.altetix.videoplayer.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper.getMainLooper
import app.data.BoxStoreHolder
import app.download.event.HistoryReloadEvent
import app.download.event.MediaStateEvent
import app.download.event.PlaybackResult
import app.download.event.ProgressInfo
import app.download.event.TrackListEvent
import app.support.AppPreferences
import com.briritix.equalizer.entity.VideoItem
import feedstub.FeedServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.altetix.videoplayer.service.PlaybackTesting.hostTabs
import com.altetix.videoplayer.service.PlaybackTesting.pump
import com.altetix.videoplayer.service.PlaybackTesting.runStartedService

@RunWith(RobolectricTestRunner::class)
class EqualizerServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: FeedServer
    /**
     * Every received event in order of arrival, of all the handled types.
     */
    private val events = mutableListOf<Any>()
    /**
     * The current item's videoId from each TrackListEvent, one entry per track change, repeats
     * included.
     */
    private val tracks = mutableListOf<String>()

    @Subscribe fun on(e: TrackListEvent) { events.add(e); tracks.add(e.trackList.current.videoId) }
    @Subscribe fun on(e: PlaybackResult) { events.add(e) }
    @Subscribe fun on(e: MediaStateEvent) { events.add(e) }
    @Subscribe fun on(e: HistoryReloadEvent) { events.add(e) }
    @Subscribe fun on(e: ProgressInfo) { events.add(e) }

    @Before fun up() { server = FeedServer.start(8765); EventBus.getDefault().register(this) }

    @After fun down() {
        EventBus.getDefault().unregister(this)
        // The ?. skips the call when no service is set.
        EqualizerService.service?.onDestroy()
        server.stop()
    }

    private fun video(id: String) = VideoItem().apply { videoId = id; title = "Item $id" }

    /**
     * position picks the queue item that plays first.
     */
    private fun play(vararg ids: String, position: Int = 0): EqualizerService {
        hostTabs().second.playVideos(ids.map { video(it) }, position)
        return runStartedService()
    }

    /**
     * videoIds of the successful loads in order; an item that plays again appears again.
     */
    private fun loaded() = events.filterIsInstance<PlaybackResult>().filter { it.isSuccess }.map { it.item!!.videoId }
    /**
     * Distinct media file names requested, cut from each request line between "/media/" and the
     * next space.
     */
    private fun media() = server.requests().filter { it.startsWith("GET /media/") }
        .map { it.substringAfter("/media/").substringBefore(" ") }.toSet()
    private fun started() = events.count { it is MediaStateEvent && it.mediaState == PlayerState.STARTED }
    private fun notification() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun queueLoadsDetailPlaysSdStreamSavesHistoryAndRepeatAllMovesOn() {
        AppPreferences().playMode = RepeatMode.REPEAT_ALL
        AppPreferences().isHdVideo = false
        // With REPEAT_ALL the queue v01, v02 plays through and wraps, so the third load is v01
        // again.
        play("v01", "v02")
        assertEquals("v01", tracks.first())
        pump { started() > 0 }
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Item v0"))
        // REPEAT_ALL at the end of each short stream goes on with the next item, wrapping
        pump { loaded().size >= 3 }
        assertEquals(listOf("v01", "v02", "v01"), tracks.take(3))
        // With HD off, only the combined video stream of each item is fetched.
        assertEquals(setOf("video-a.wav", "video-b.wav"), media())
        // Each watched detail is stored once per videoId, the replayed one replaced
        pump { events.count { it is HistoryReloadEvent } >= 3 }
        val saved = BoxStoreHolder.boxStore.boxFor(VideoItem::class.java).all
        // Three HistoryReloadEvents but two stored items: the second save of v01 replaced the
        // first.
        assertEquals(listOf("v01", "v02"), saved.map { it.videoId }.sorted())
    }

    @Test
    fun hdMergesAudioAndVideoOnlyStreamsAndProgressReportsTheBufferedShare() {
        AppPreferences().isHdVideo = true
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        val service = play("v01")
        pump { started() > 0 }
        // HD fetches separate audio and video-only streams for the item instead of the combined
        // one.
        assertEquals(setOf("audio-a.wav", "videoonly-a.wav"), media())
        PlaybackController.pausePlayer(app); idle()
        // While paused, the player keeps buffering until the whole short stream is in.
        pump { service.getPlayer()!!.bufferedPercentage == 100 }
        PlaybackController.requestAllPlayerData(app); idle()
        val progress = events.filterIsInstance<ProgressInfo>().last()
        assertEquals(100, progress.bufferedPercent)
        // The position only needs to fall in 0..250, since the pause came right after the start.
        assertTrue(progress.positionMs in 0..250)
        // Turning HD off restarts the same item on the single combined stream, from the kept position
        service.restartPlayback(false)
        // restartPlayback(false) posts BUFFERING as the latest event at once, before the combined
        // stream is requested.
        assertEquals(PlayerState.BUFFERING, (events.last() as MediaStateEvent).mediaState)
        pump { media().contains("video-a.wav") }
    }

    @Test
    fun atTheEndRepeatOneReplaysTheItemAndShufflePicksFromTheQueue() {
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        AppPreferences().isHdVideo = false
        play("v01", "v02", "v03")
        pump { started() >= 3 }
        // Several rounds of the short stream, still the first item, never a second detail load
        assertEquals(listOf("v01"), tracks)
        // A single GET /video request: repeat one replays the stream without loading the detail
        // again.
        assertEquals(1, server.requests().count { it.startsWith("GET /video") })

        AppPreferences().playMode = RepeatMode.SHUFFLE
        pump { tracks.size >= 3 }
        // After the switch to shuffle, the tracks after the first only need to be in the queue,
        // since the pick is random.
        assertTrue(tracks.drop(1).all { it in setOf("v01", "v02", "v03") })
    }

    @Test
    fun broadcastsStepThroughTheQueueWrappingAndStop() {
        AppPreferences().playMode = RepeatMode.REPEAT_ONE
        AppPreferences().isHdVideo = false
        val service = play("v01", "v02", "v03", position = 2)
        pump { loaded().contains("v03") }
        // The notification's next action comes back as the service's broadcast
        val actions = notification().actions
        assertEquals(listOf("Previous", "Pause", "Next"), actions.map { it.title.toString() })
        // Action 2 is "Next": from the last item v03 it wraps to v01. Previous from v01 then wraps
        // back to v03, and the next previous gives v02.
        actions[2].actionIntent.send(); idle()
        assertEquals("v01", tracks.last())
        PlaybackController.playPrevious(app); idle()
        assertEquals("v03", tracks.last())
        PlaybackController.playPrevious(app); idle()
        assertEquals("v02", tracks.last())
        pump { loaded().contains("v02") }
        // Shuffle makes a manual next a random pick
        AppPreferences().playMode = RepeatMode.SHUFFLE
        PlaybackController.playNext(app); idle()
        // Shuffle adds one more track event, the fifth, whose id is not fixed.
        assertEquals(5, tracks.size)
        PlaybackController.stopService(app); idle()
        // stopService leads the service to stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** A stream that always fails is reloaded once, then playback ends with the error. */
    @Test
    fun aStreamThatKeepsFailingIsReloadedOnceThenStops() {
        AppPreferences().isHdVideo = false
        play("v15")
        pump { events.any { it is MediaStateEvent && it.mediaState == PlayerState.ERROR } }
        repeat(25) { Thread.sleep(10); shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
        // Two detail requests, the first load and the single reload; the 25 extra rounds of looper
        // time leave room for a third that never comes.
        assertEquals(2, server.requests().count { it.startsWith("GET /video") })
        assertEquals("Cannot play this video", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
