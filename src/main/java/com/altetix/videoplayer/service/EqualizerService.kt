/*
 * Background service that plays a PlaybackQueue through one lazily built ExoPlayer. A queue
 * arrives through onStartCommand, and later commands arrive as local broadcasts. Each track change
 * goes through playCurrentTrack. A DLItem is prepared straight from its local file, while a
 * VideoItem is requested from the presenter, which answers through showPlaybackItem or
 * onPlaybackFailed. Player state, queue and once-a-second progress are published on the default
 * EventBus, and the companion exposes the running instance. onCreate must build the ticker and
 * presenter before any command or teardown uses them.
 */
package com.altetix.videoplayer.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import app.utils.showToast
import app.download.event.MediaStateEvent
import app.download.event.PlaybackResult
import app.download.event.ProgressInfo
import app.download.event.TrackListEvent
import app.mvp.presenter.PlaybackView
import app.mvp.presenter.PlayerPresenter
import app.support.AppPreferences
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoDetails
import com.briritix.equalizer.entity.VideoItem
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.TimeUnit

class EqualizerService : Service(), PlaybackView {

    private var notifier: PlayerNotifier? = null
    private var player: SimpleExoPlayer? = null
    private var trackList: PlaybackQueue? = null
    /**
     * Last state published through MediaStateEvent. The player listener sets it, and so do the
     * playback and failure paths.
     */
    private var playerState: PlayerState = PlayerState.IDLE
    private var videoDetail: VideoDetails? = null
    // Set once the current load has been reloaded after a player error; a new track or an HD
    // reload clears it.
    private var reloadedAfterError = false
    /**
     * Holds at most one interval subscription, because set() disposes the previous one. Starting
     * progress twice therefore never leaves two tickers running.
     */
    private lateinit var progressTicker: SerialDisposable
    /**
     * Registered only with LocalBroadcastManager, so only in-process senders reach it, and each
     * command runs on the main thread.
     */
    private val commandReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ACTION_MEDIA_PLAYER_NEXT" -> playNext()
                "ACTION_MEDIA_PLAYER_BACK" -> playPrevious()
                "ACTION_MEDIA_PLAYER_PAUSE" -> {
                    pausePlayer()
                    updateNotification(false)
                }
                "ACTION_MEDIA_PLAYER_PLAY" -> {
                    resumePlayer()
                    updateNotification(true)
                }
                "ACTION_STOP_SERVICE" -> {
                    // Clearing the queue makes later notification and queue posts skip their work.
                    setTrackList(null)
                    stopSelf()
                }
                "ACTION_MEDIA_PLAYER_SEEK_TO_POSITION" -> {
                    // -1 stands for a missing extra. Only non-negative values are sent to the
                    // player as a millisecond position.
                    val position = intent.getIntExtra("KEY_SEEK_TO", -1)
                    if (position >= 0) {
                        player?.seekTo(position.toLong())
                    }
                }
                "ACTION_REQUEST_ALL_PLAYER_DATA" -> {
                    // Replays queue, progress and state so a newly attached screen can catch up.
                    // Each post is skipped while its source, the queue or the player, is null.
                    postTrackList()
                    postProgress()
                    postPlayerState()
                }
            }
        }
    }
    private lateinit var presenter: PlayerPresenter

    override fun onCreate() {
        super.onCreate()
        // Companion callers see the service as running from here until onDestroy clears the field.
        instance = this
        registerCommandReceiver()
        notifier = PlayerNotifier(this)
        // Installs the handler on the thread running onCreate only. That handler forwards to the
        // process default handler, not to any handler this thread had before.
        Thread.currentThread().uncaughtExceptionHandler = CrashNotificationHandler(this)
        // progressTicker and presenter are lateinit, so they must exist before onDestroy or any
        // playback path reads them.
        progressTicker = SerialDisposable()
        presenter = PlayerPresenter(applicationContext, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isProgressActive()) {
            stopProgressUpdates()
        }
        presenter.detachView()
        // Unregistering before release stops a late next or back command from building a fresh
        // player after teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver)
        notifier?.release()
        releasePlayer()
        instance = null
    }

    override fun onStartCommand(intent: Intent, flag: Int, startId: Int): Int {
        if (intent.action == "ACTION_SERVICE_GET_TRACKLIST") {
            // The cast does not allow null, so the intent must carry a PlaybackQueue under this
            // key.
            trackList = intent.getSerializableExtra("KEY_LIST_PLAYING_TRACK_LIST") as PlaybackQueue
            // An empty queue is stored but nothing starts playing.
            if (trackList!!.size > 0) {
                playCurrentTrack()
            }
        }

        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        notifier?.release()
    }

    /**
     * PlaybackView callback with the details of the video to play. It prepares the stream,
     * restores the stored position, starts playback and saves the details.
     */
    override fun showPlaybackItem(videoDetail: VideoDetails) {
        this.videoDetail = videoDetail
        // Pairs with the PlaybackResult(false) posted in playCurrentVideo, marking that details
        // are now available.
        EventBus.getDefault().post(PlaybackResult(true, videoDetail))
        // streamInfo must be non-null here, or the !! throws before anything is prepared.
        player?.prepare(presenter.createMediaSource(videoDetail.streamInfo!!))
        // restartPlayback stores player.currentPosition in trackList.position before reloading, and that
        // value is applied here. With no list it falls back to 0.
        player?.seekTo(trackList?.position ?: 0L)
        resumePlayer()
        presenter.saveDetail(videoDetail)
    }

    override fun onPlaybackFailed() {
        showToast(getString(R.string.cannot_play_this_video))
        // Only reports the failure, and no reload is attempted from here.
        playerState = PlayerState.ERROR
        postPlayerState()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * interval emits on RxJava's computation scheduler, so it hops to the main thread before
     * reading the player. Errors go to the shared logger.
     */
    private fun createProgressTicker(): Disposable {
        return Observable.interval(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> { postProgress() }, ProgressErrorLogger.instance)
    }

    private fun isProgressActive(): Boolean {
        // Progress counts as active while progressTicker.get() is non-null.
        return progressTicker.get() != null
    }

    /**
     * reuseFetchTask is passed straight to presenter.loadDetail. Only the player-error reload
     * passes true. Items that are not VideoItem are ignored.
     */
    private fun playCurrentVideo(reuseFetchTask: Boolean) {
        val videoItem = trackList!!.current
        if (videoItem is VideoItem) {
            // Pausing keeps the old stream silent while the new details are requested.
            pausePlayer()
            EventBus.getDefault().post(PlaybackResult(false))
            presenter.loadDetail(videoItem, reuseFetchTask)
        }
    }

    private fun pausePlayer() {
        player?.setPlayWhenReady(false)
    }

    /**
     * Starts whatever item the queue currently points at. It stops the ticker, clears the reload
     * flag, publishes the queue and readies the player, then branches on item type. Any exception
     * in these steps is reported as a playback failure.
     */
    private fun playCurrentTrack() {
        try {
            stopProgressUpdates()
            reloadedAfterError = false
            postTrackList()
            initializePlayer()
            val current = trackList!!.current
            if (current is DLItem) {
                val audioPath = current.localPath
                // If the file is absent, nothing is prepared and the state stays IDLE as
                // initializePlayer left it.
                if (File(audioPath).exists()) {
                    player?.prepare(presenter.createSource(audioPath))
                    // Local files resume from the queue's stored position, in milliseconds.
                    player?.seekTo(trackList!!.position)
                    playerState = PlayerState.STARTED
                }
            } else if (current is VideoItem) {
                presenter.hd = AppPreferences().isHdVideo
                // A newly selected video always starts at 0, so the seek in showPlaybackItem goes
                // to the beginning.
                trackList?.position = 0
                playCurrentVideo(false)
            }
        } catch (cause: Exception) {
            cause.printStackTrace()
            onPlaybackFailed()
        }
    }

    private fun playNext() {
        // In shuffle mode, skipping forward picks through shuffle() instead of advancing in order.
        if (AppPreferences().playMode === RepeatMode.SHUFFLE) {
            trackList?.shuffle()
        } else {
            trackList?.next()
        }

        playCurrentTrack()
    }

    private fun playPrevious() {
        trackList?.previous()
        playCurrentTrack()
    }

    /**
     * Reached from the listener when the state becomes STATE_ENDED.
     */
    private fun handleTrackEnd() {
        when (AppPreferences().playMode) {
            RepeatMode.REPEAT_ALL -> {
                playNext()
            }

            RepeatMode.REPEAT_ONE -> {
                // REPEAT_ONE rewinds the already prepared media without loading it again.
                player?.seekTo(0)
                player?.setPlayWhenReady(true)
                playerState = PlayerState.STARTED
            }

            RepeatMode.SHUFFLE -> {
                // A null or empty queue leaves playback stopped with state END.
                if (!trackList?.items.isNullOrEmpty()) {
                    trackList?.shuffle()
                    playCurrentTrack()
                }
            }
        }
    }

    private fun initializePlayer() {
        // Every call resets the state to IDLE and shows the notification as playing before any
        // media is prepared.
        playerState = PlayerState.IDLE
        updateNotification(true)
        // The player and its single listener are built once and then reused, so the listener is
        // never attached twice.
        if (player == null) {
            player = SimpleExoPlayer.Builder(this).build()
            player?.addListener(object : Player.EventListener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    playerState = PlayerState.ERROR
                    // On a first error the current item is reloaded with its fetch task reused; a
                    // second error ends playback. For a DLItem that reload does nothing, so the
                    // state stays ERROR.
                    if (reloadedAfterError) onPlaybackFailed() else {
                        reloadedAfterError = true
                        playCurrentVideo(true)
                    }
                }

                override fun onPlayerStateChanged(playOnReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            if (playOnReady) {
                                // The ticker runs only while the player is ready with playOnReady set.
                                startProgressUpdates()
                                playerState = PlayerState.STARTED
                            } else {
                                stopProgressUpdates()
                                playerState = PlayerState.PAUSED
                            }

                            // Shows the notification as playing for every READY state except
                            // PAUSED, that is, whenever playOnReady is true.
                            updateNotification(playerState != PlayerState.PAUSED)
                            postPlayerState()
                        }

                        // END is not posted here, because handleTrackEnd decides what follows.
                        Player.STATE_ENDED -> {
                            playerState = PlayerState.END
                            handleTrackEnd()
                        }

                        // STATE_IDLE is not handled, so playerState keeps its previous value.
                        Player.STATE_BUFFERING -> {
                            playerState = PlayerState.BUFFERING
                            postPlayerState()
                        }
                    }
                }
            })
            player?.setPlayWhenReady(true)
        } else {
            // Stopping drops the previous media before the caller prepares the next one. The
            // rewind gives a known start before any seek to a stored position.
            player?.stop()
            player?.seekTo(0)
            player?.setPlayWhenReady(true)
        }
    }

    private fun registerCommandReceiver() {
        val filter = IntentFilter()
        filter.addAction("ACTION_MEDIA_PLAYER_SEEK_TO_POSITION")
        filter.addAction("ACTION_MEDIA_PLAYER_PLAY")
        filter.addAction("ACTION_MEDIA_PLAYER_PAUSE")
        filter.addAction("ACTION_MEDIA_PLAYER_NEXT")
        filter.addAction("ACTION_MEDIA_PLAYER_BACK")
        filter.addAction("ACTION_STOP_SERVICE")
        filter.addAction("ACTION_REQUEST_ALL_PLAYER_DATA")
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter)
    }

    private fun releasePlayer() {
        // Nulling the reference makes getPlayer return null and makes every later post and command
        // skip the player.
        player?.stop()
        player?.release()
        player = null
    }

    private fun resumePlayer() {
        player?.setPlayWhenReady(true)
    }

    private fun postPlayerState() {
        // Nothing is posted until a player exists, so state changes before the first
        // initializePlayer stay silent.
        if (player != null) {
            EventBus.getDefault().post(MediaStateEvent(playerState))
        }
    }

    private fun postTrackList() {
        if (trackList != null) {
            EventBus.getDefault().post(TrackListEvent(trackList!!))
        }
    }

    private fun postProgress() {
        val player = this.player
        if (player != null) {
            // Local files report a rate of 0. Streams report ExoPlayer's buffered percentage, 0 to
            // 100, together with the position in milliseconds.
            val rate = if (trackList?.current is DLItem) 0 else player.bufferedPercentage
            val position = player.currentPosition
            EventBus.getDefault().post(ProgressInfo(position, rate))
        }
    }

    private fun updateNotification(isPlaying: Boolean) {
        val playingItem = trackList
        if (playingItem != null) {
            notifier?.update(isPlaying, playingItem.current)
        }
    }

    private fun startProgressUpdates() {
        progressTicker.set(createProgressTicker())
    }

    private fun stopProgressUpdates() {
        progressTicker.set(null)
    }

    fun getPlayer(): SimpleExoPlayer? {
        return player
    }

    fun getVideoDetail(): VideoDetails? {
        return videoDetail
    }

    /**
     * Replaces the queue without starting playback. ACTION_STOP_SERVICE passes null here.
     */
    fun setTrackList(trackList: PlaybackQueue?) {
        this.trackList = trackList
    }

    /**
     * Stores player.currentPosition as the list position, reloads the current video with the new HD setting,
     * and reports BUFFERING until the listener posts the next state.
     */
    fun restartPlayback(isHd: Boolean) {
        val playingItem = trackList
        if (playingItem != null) {
            playingItem.position = player?.currentPosition ?: 0L
        }

        presenter.hd = isHd
        // A quality switch counts as a fresh load, so the next player error again gets its one
        // reload.
        reloadedAfterError = false
        playCurrentVideo(false)
        playerState = PlayerState.BUFFERING
        postPlayerState()
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. isRunning depends only on this field.
         */
        private var instance: EqualizerService? = null

        val service: EqualizerService?
            get() = instance

        fun isRunning(): Boolean =
            service != null
    }
}
