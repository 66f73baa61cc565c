/*
 * Plays a list of local video files with ExoPlayer, adding swipe-to-seek, previous and next
 * buttons, a playlist sheet, a fullscreen orientation toggle and an equalizer panel. The activity
 * holds at most one SimpleExoPlayer at a time: initializePlayer builds it when player is null,
 * playVideo prepares a playlist entry, and releasePlayer saves the position and nulls the player.
 * Lifecycle callbacks drive that cycle, so a player rebuilt in onResume seeks back to
 * playerPosition, and isPaused decides whether it starts playing. The equalizer is recreated
 * whenever the player reports an audio session. Touches on the player view go through
 * SeekGestureListener, which turns horizontal drags into relative seeks.
 */
package com.altetix.videoplayer.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.customListAdapter
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import com.altetix.videoplayer.R
import app.videolist.ui.LocalPlaylistAdapter
import app.playlist.VideoPlaylist
import com.altetix.videoplayer.equalizer.EqualizerFragment
import com.altetix.videoplayer.equalizer.EqualizerManager
import app.utils.OrientationLocker
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import app.support.AppPreferences
import me.yokeyword.fragmentation.SupportActivity
import java.io.File

class PlayerActivity : SupportActivity() {

    /**
     * Null whenever no player exists; onResume uses this null to decide whether to build a new
     * one.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var playingList: VideoPlaylist
    /**
     * Set in onCreate before any button can be clicked, which is why toggleFullscreen can use !!
     * on it.
     */
    private var orientationHelper: OrientationLocker? = null
    private lateinit var gestureDetector: GestureDetector

    /*******
     * FLAGS *
     *******/

    @State
    var isPaused = false
    private var isFullscreen = false
    /**
     * Read from preferences once in onCreate; when true, pauseIfNeeded leaves the player running
     * after the activity leaves the foreground.
     */
    private var keepPlaying = false

    /**********
     * OTHERS *
     **********/

    @State
    var playerPosition = 0L
    /**
     * Last audio session reported by the player; the same id is passed to the EqualizerManager
     * built for it.
     */
    private var audioSessionId: Int = 0
    var equalizer: EqualizerManager? = null

    /*****************
     * INITIALIZE UI *
     *****************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)
        // State is restored before initializePlayer runs so that the saved isPaused and
        // playerPosition decide the start state and seek target.
        StateSaver.restoreInstanceState(this, savedInstanceState)
        orientationHelper = OrientationLocker(this)
        keepPlaying = AppPreferences().isPlayBg
        findViewById<FrameLayout>(R.id.backButton).setOnClickListener {
            setResult(RESULT_OK)
            // This calls the platform back handling directly and skips onBackPressedSupport, so it
            // finishes with RESULT_OK even while fullscreen.
            super.onBackPressed()
        }
        findViewById<IconicsImageView>(R.id.equalizerButton).setOnClickListener {
            loadRootFragment(R.id.equalizerContainer, EqualizerFragment.newInstance())
        }
        findViewById<FrameLayout>(R.id.fullscreenButton).setOnClickListener {
            toggleFullscreen()
        }
        findViewById<IconicsImageView>(R.id.playlistButton).setOnClickListener {
            showPlaylistDialog()
        }
        findViewById<FrameLayout>(R.id.previousButton).setOnClickListener {
            playVideo(playingList.previous().localPath)
        }
        findViewById<FrameLayout>(R.id.nextButton).setOnClickListener {
            playVideo(playingList.next().localPath)
        }
        val seekGestureListener = SeekGestureListener()
        gestureDetector = GestureDetector(this, seekGestureListener).apply {
            setIsLongpressEnabled(false)
        }
        findViewById<PlayerView>(R.id.playerView).setOnTouchListener(seekGestureListener)
        // The intent must carry a VideoPlaylist under this key, because the non-null cast throws
        // otherwise. playingList has to be set before initializePlayer, since playVideo reads
        // current() from it.
        playingList = intent?.getSerializableExtra("KEY_PLAYING_LIST") as VideoPlaylist
        initializePlayer(!isPaused)
    }

    /*************************
     * ACTIVITY LIFE CYCLES *
     *************************/

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Releasing clears player, so the next onResume builds a fresh player on the new intent's
        // list, from its start.
        releasePlayer()
        setIntent(intent)
        playingList = intent.getSerializableExtra("KEY_PLAYING_LIST") as VideoPlaylist
        // This reset has to come after releasePlayer, because releasePlayer writes the old list's
        // current position into playerPosition.
        playerPosition = 0
    }

    override fun onResume() {
        super.onResume()
        if (player == null) {
            initializePlayer(!isPaused)
        }
    }

    override fun onPause() {
        super.onPause()
        // From API 24 a paused activity can stay visible in multi-window mode, so on newer
        // versions the release waits for onStop instead.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            pauseIfNeeded()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            pauseIfNeeded()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A player still running (background play, or saved before onStop) gives its live state.
        player?.let {
            playerPosition = it.currentPosition
            isPaused = !it.playWhenReady
        }
        super.onSaveInstanceState(outState)
        // Only the @State fields are written, so the playlist itself comes back from the intent
        // and not from this bundle.
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the equalizer that is bound to its audio session.
        releasePlayer()
        equalizer?.release()
    }

    /******************
     * MAIN FUNCTIONS *
     ******************/

    private fun playVideo(filePath: String) {
        // The title comes from playingList.current() and not from filePath, so the two match only
        // when the path came from the current entry.
        findViewById<TextView>(R.id.videoTitle).text = playingList.current().title
        findViewById<PlayerView>(R.id.playerView).showController()
        // Preparing a new source replaces the old one and starts from its beginning. Only
        // initializePlayer seeks to playerPosition afterwards.
        player?.prepare(buildMediaSource(filePath))
    }

    private fun initializePlayer(playWhenReady: Boolean) {
        if (player == null) {
            findViewById<PlayerView>(R.id.playerView).apply {
                setFastForwardIncrementMs(10000)
                setRewindIncrementMs(10000)
                setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
                    override fun onVisibilityChange(visibility: Int) {
                        // Showing the controls brings back the system bars. Hiding them returns to
                        // immersive mode unless an EqualizerFragment is attached, so the bars stay
                        // while the equalizer is open.
                        if (visibility == View.VISIBLE) {
                            setUiVisible(true)
                        } else if (findFragment(EqualizerFragment::class.java) == null) {
                            hideSystemUi()
                        }
                    }
                })
            }.also { playerView ->
                SimpleExoPlayer.Builder(this).build().also { newPlayer ->
                    player = newPlayer
                }.let { newPlayer ->
                    playerView.setPlayer(newPlayer)
                    // Listeners are attached before playVideo prepares the source, so the first
                    // buffering and audio-session events reach them.
                    newPlayer.addListener(object : Player.EventListener {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            with(findViewById<ProgressBar>(R.id.progressBar)) {
                                visibility = when (playbackState) {
                                    Player.STATE_BUFFERING -> View.VISIBLE
                                    else -> View.GONE
                                }
                            }
                            when (playbackState) {
                                // When a video ends, the next playlist entry is prepared at once,
                                // and playback continues if playWhenReady is still set.
                                Player.STATE_ENDED -> playVideo(playingList.next().localPath)
                            }
                        }

                        override fun onPlayerError(error: ExoPlaybackException) {
                            Toast.makeText(this@PlayerActivity, getString(R.string.cannot_play_this_video), Toast.LENGTH_LONG).show()
                            // Any playback error ends the activity, and onDestroy then releases
                            // the player and the equalizer.
                            finish()
                        }
                    })
                    newPlayer.addAnalyticsListener(object : AnalyticsListener {
                        override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
                            this@PlayerActivity.audioSessionId = audioSessionId
                            // The equalizer is rebuilt for each new audio session the player
                            // reports; the previous one is released.
                            this@PlayerActivity.equalizer?.release()
                            this@PlayerActivity.equalizer = EqualizerManager(audioSessionId)
                        }
                    })
                    // ExoPlayer 2.14 reports a session only when one is set: start a new one.
                    newPlayer.audioSessionId = C.AUDIO_SESSION_ID_UNSET
                    // This is set before the source is prepared, so a player restored with
                    // isPaused true loads the video without starting it.
                    newPlayer.playWhenReady = playWhenReady
                    playVideo(playingList.current().localPath)
                    // This seek happens after prepare. For example, a player released at 95000 ms
                    // resumes at 95 s, while a fresh intent has playerPosition set to 0.
                    newPlayer.seekTo(playerPosition)
                }
            }

        } else {
            player!!.stop()
        }
    }

    private fun releasePlayer() {
        player?.let {
            // The position is saved before release so that the next initializePlayer can seek back
            // to it.
            playerPosition = it.currentPosition
            it.stop()
            it.release()
            player = null
        }
    }

    private fun pauseIfNeeded() {
        if (!keepPlaying) {
            // Marking the player as paused makes the rebuild in onResume come back paused at the
            // saved position.
            isPaused = true
            releasePlayer()
        }
    }

    private fun hideSystemUi() {
        // Sticky immersive mode hides the navigation bar until the user swipes from an edge, and
        // FLAG_FULLSCREEN hides the status bar. setUiVisible clears that flag again.
        window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        @Suppress("DEPRECATION")
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onBackPressedSupport() {
        // When fullscreen, back only leaves fullscreen; a second press closes the player.
        if (isFullscreen) {
            toggleFullscreen()
        } else {
            setResult(RESULT_OK)
            super.onBackPressedSupport()
        }
    }

    /*********
     * OTHERS *
     *********/

    private fun buildMediaSource(path: String): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
        // Only local file paths are handled here, since the path is wrapped as a file URI.
        val uri = Uri.fromFile(File(path))
        // The TS flag lets transport streams with no IDR frames still find keyframes to start
        // from.
        return ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory().apply { setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES) })
                .createMediaSource(uri)
    }

    fun setUiVisible(visibility: Boolean) {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (visibility) {
            // These layout flags keep the content laid out behind the bars while the bars stay
            // visible. With false, every flag is cleared to 0.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window?.decorView?.systemUiVisibility = 0
        }
        val overlayColor = ContextCompat.getColor(applicationContext, R.color.video_overlay_color)
        window.statusBarColor = overlayColor
        window.navigationBarColor = overlayColor
    }

    /*********************
     * GESTURE EVENTS UI *
     *********************/

    private fun toggleFullscreen() {
        if (!isFullscreen) {
            orientationHelper!!.enterFullscreen()
            isFullscreen = true
        } else {
            orientationHelper!!.exitFullscreen()
            isFullscreen = false
        }
        // The icon shows the action the next click will take: the exit icon while fullscreen.
        findViewById<IconicsImageView>(R.id.fullscreenIcon).icon?.icon(
                if (isFullscreen) GoogleMaterial.Icon.gmd_fullscreen_exit
                else GoogleMaterial.Icon.gmd_fullscreen)
    }

    @SuppressLint("SetTextI18n")
    private fun animateSeekHint(seekHint: TextView, time: Int) {
        // The sign is kept, so a leftward drag shows text such as "-12 seconds".
        seekHint.text = "$time seconds"
        seekHint.alpha = 1.0f
        seekHint.scaleX = 1.0f
        seekHint.scaleY = 1.0f
        // Each call resets the hint to full size and opacity, then shrinks it and fades it out
        // over 200 ms after a 400 ms delay.
        seekHint.animate()
                .setStartDelay(400)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .alpha(0.0f)
                .setDuration(200)
    }

    private fun seekBySeconds(sec: Int) {
        // Seconds are converted to milliseconds relative to now, so -12 moves the position from
        // 60000 ms to 48000 ms.
        player?.let { it.seekTo(it.currentPosition + sec * 1000) }
    }

    private fun showPlaylistDialog() {
        // This is declared before the adapter so that the selection callback can dismiss the
        // dialog once it exists.
        var materialDialog: MaterialDialog? = null
        val adapter = LocalPlaylistAdapter { playIndex ->
            materialDialog?.dismiss()
            // The chosen index becomes current first, so playVideo shows that entry's title and
            // path.
            playingList.setCurrentIndex(playIndex)
            playVideo(playingList.current().localPath)
        }
        adapter.setSelectedPosition(playingList.currentIndex())
        adapter.setItems(playingList.getVideoList())
        materialDialog = MaterialDialog(this, BottomSheet()).apply {
            customListAdapter(adapter)
            negativeButton(R.string.close)
            show()
        }
    }

    /**
     * One object serves both as the GestureDetector's callback and as the player view's touch
     * listener. onScroll computes the seek amount, and onTouch applies it when the finger lifts.
     */
    inner class SeekGestureListener : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        private var isSeeking = false
        private var seekValue = 0

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val playerView = findViewById<PlayerView>(R.id.playerView).rootView
            // A drag counts only if it starts between a quarter and five sixths of the root view's
            // height. For a height of 1200 px, that means y must be between 300 and 1000.
            if (e1.y > playerView.height / 4 && e1.y < playerView.height * 5 / 6) {
                // Every 10 px of horizontal travel since the touch began counts as one second, so
                // a 250 px drag to the right gives 25 and a 120 px drag to the left gives -12.
                seekValue = ((e2.x - e1.x) / 10).toInt()
                if (seekValue > 0) {
                    animateSeekHint(findViewById(R.id.rightText), seekValue)
                } else {
                    animateSeekHint(findViewById(R.id.leftText), seekValue)
                }
            }
            return true
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // The event is also forwarded to the PlayerView itself, so taps still show and hide
            // its controller even though this listener consumes the touch.
            gestureDetector.onTouchEvent(event)
            findViewById<PlayerView>(R.id.playerView).onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_DOWN) {
                isSeeking = true
                // Each new touch clears the previous value, so a tap without a drag does not seek.
                seekValue = 0
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Only the last value from onScroll is applied, once, when the finger lifts.
                if (isSeeking && seekValue != 0) {
                    isSeeking = false
                    seekBySeconds(seekValue)
                }
            }
            return true
        }
    }

}
