/*
 * Shows the now-playing screen inside a sliding-up panel that belongs to the parent
 * MainTabsFragment. Between onStart and onStop it receives EventBus events for the queue, the
 * player state and progress. From the current track it redraws the titles, the time labels, the
 * time bar and a blurred background. The buttons send commands through PlaybackController, seek
 * straight on the service's player, and save the repeat or shuffle mode in AppPreferences. A
 * two-page ViewPager holds a cover fragment and a queue fragment, and both get the new queue each
 * time a TrackListEvent arrives.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.PlaybackController
import com.altetix.videoplayer.service.PlayerState
import com.altetix.videoplayer.service.RepeatMode
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.briritix.equalizer.entity.PlaybackQueue
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.download.event.MediaStateEvent
import app.download.event.ProgressInfo
import app.download.event.TrackListEvent
import app.support.AppPreferences
import app.support.TimeUtils
import com.altetix.videoplayer.R.id as ViewIds
import app.videolist.ui.FragmentTabAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.mikepenz.iconics.colorRes
import jp.wasabeef.glide.transformations.BlurTransformation
import me.yokeyword.fragmentation.SupportFragment

class MusicPlayerFragment : SupportFragment() {
    /**
     * Found in the parent's view by setupListeners, so onSupportVisible and the page listener need
     * onViewCreated to have run first; otherwise reading this lateinit throws.
     */
    private lateinit var slidingLayout: SlidingUpPanelLayout

    /**
     * Last queue received from a TrackListEvent; while it is null, bindTrackInfo and progress
     * updates do nothing.
     */
    private var trackList: PlaybackQueue? = null
    /**
     * Starts as true, so a tap on play/pause before any MediaStateEvent arrives sends a pause.
     */
    private var playing = true
    /**
     * True while the user drags the time bar, so progress events stop moving the bar under the
     * finger.
     */
    private var seeking = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music_player, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Subscribed only between onStart and onStop. Events posted while stopped are not
        // received, so a running service is asked to post them all again.
        EventBus.getDefault().register(this)
        if (EqualizerService.service != null) PlaybackController.requestAllPlayerData(_mActivity)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
    }

    private fun setupListeners() {
        // The cast throws if this fragment is hosted by any other parent, and the parent's view
        // must already exist because the sliding layout lives there.
        val parent = parentFragment as MainTabsFragment
        slidingLayout = parent.requireView().findViewById(ViewIds.slidingLayout)

        requireView().findViewById<FrameLayout>(ViewIds.collapseButton).setOnClickListener {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        requireView().findViewById<IconicsImageView>(ViewIds.shuffleButton).setOnClickListener {
            toggleShuffle()
        }

        requireView().findViewById<IconicsImageView>(ViewIds.previousButton).setOnClickListener {
            PlaybackController.playPrevious(_mActivity)
        }

        requireView().findViewById<IconicsImageView>(ViewIds.nextButton).setOnClickListener {
            PlaybackController.playNext(_mActivity)
        }

        // The flag and icon flip at once; the next MediaStateEvent overwrites the flag with the
        // player's real state.
        requireView().findViewById<IconicsImageView>(ViewIds.playPauseButton).setOnClickListener {
            playing = !playing
            updatePlayIcon(playing)
            if (!playing) PlaybackController.pausePlayer(_mActivity) else PlaybackController.playVideo(_mActivity)
        }

        requireView().findViewById<IconicsImageView>(ViewIds.repeatButton).setOnClickListener {
            advanceRepeatMode()
        }

        requireView().findViewById<DefaultTimeBar>(ViewIds.timeBar).addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                seeking = true
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                // The label follows the finger during a drag, but progress events can still
                // overwrite it.
                requireView().findViewById<TextView>(ViewIds.quickControlTime).text = TimeUtils.formatDuration(position)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                // Cleared before seeking so the next progress event moves the bar again; the seek
                // does nothing if the service or its player is null.
                seeking = false
                EqualizerService.service?.getPlayer()?.seekTo(position)
            }
        })

        // Draws the saved mode as soon as the view exists, so the icons are right before any tap.
        updateModeIcons(AppPreferences().playMode)
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.pager)
        setupPager(viewPager)
    }

    private fun advanceRepeatMode() {
        // The repeat button switches between REPEAT_ALL and REPEAT_ONE, and from SHUFFLE it goes
        // to REPEAT_ALL, which turns shuffle off; the exhaustive when must gain a branch for any
        // new RepeatMode.
        val nextMode = when (AppPreferences().playMode) {
            RepeatMode.REPEAT_ALL -> RepeatMode.REPEAT_ONE
            RepeatMode.REPEAT_ONE -> RepeatMode.REPEAT_ALL
            RepeatMode.SHUFFLE -> RepeatMode.REPEAT_ALL
        }

        applyPlayMode(nextMode)
    }

    private fun toggleShuffle() {
        // Any mode other than SHUFFLE turns into SHUFFLE, and leaving shuffle always gives
        // REPEAT_ALL, so a REPEAT_ONE setting is not restored.
        val nextMode = when (AppPreferences().playMode) {
            RepeatMode.SHUFFLE -> RepeatMode.REPEAT_ALL
            else -> RepeatMode.SHUFFLE
        }

        applyPlayMode(nextMode)
    }

    /**
     * Resets the bar, its buffer and the time label to zero for the new track; the next
     * ProgressInfo fills in the real position.
     */
    private fun bindTrackInfo() {
        trackList?.run {
            val trackInfo = current

            requireView().findViewById<TextView>(ViewIds.artistName).text = trackInfo.channelName

            requireView().findViewById<TextView>(ViewIds.trackName).text = trackInfo.title

            requireView().findViewById<TextView>(ViewIds.totalTime).text = TimeUtils.formatDuration(trackInfo.durationMillis)

            requireView().findViewById<DefaultTimeBar>(ViewIds.timeBar).apply {
                setDuration(trackInfo.durationMillis)
                setPosition(0)
                setBufferedPosition(0)
            }

            requireView().findViewById<TextView>(ViewIds.quickControlTime).text = TimeUtils.formatDuration(0L)

            // Loaded as a bitmap with a blur radius of 10 and resized to 150 pixels.
            Glide.with(_mActivity).asBitmap()
                .load(trackInfo.thumbUrl)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(10)))
                .override(150)
                .into(requireView().findViewById<ImageView>(ViewIds.backgroundImage))
        }
    }

    /**
     * Two pages: the cover at index 0 and the queue at index 1.
     */
    private fun setupPager(viewPager: ViewPager) {
        val adapter = FragmentTabAdapter(childFragmentManager)
        adapter.addFragment(SongImageFragment.newInstance())
        adapter.addFragment(PlayingListFragment.create())
        viewPager.adapter = adapter
        // With a limit equal to the page count (2), both child fragments keep their views, so
        // notifyTrackChanged can reach them even when a page is off screen.
        viewPager.offscreenPageLimit = adapter.count
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageSelected(i: Int) {
                // On the cover page the whole fragment view drags the panel; on the queue page
                // only dragViewLayout does.
                if (i == 0) {
                    slidingLayout.setDragView(view)
                } else {
                    slidingLayout.setDragView(requireView().findViewById<LinearLayout>(ViewIds.dragViewLayout))
                    requireView().findViewById<LinearLayout>(ViewIds.dragViewLayout).setOnClickListener(null)
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    /**
     * Finds each child by class and skips any child whose view has not been created, so an early
     * event does not touch views that don't exist yet.
     */
    private fun notifyTrackChanged() {
        (findChildFragment(SongImageFragment::class.java))?.let { songImageFragment ->
            if (songImageFragment.view != null) {
                // The only caller runs right after trackList is assigned from a TrackListEvent.
                songImageFragment.showCover(trackList!!.current)
            }
        }

        (findChildFragment(PlayingListFragment::class.java))?.let { playingListFragment ->
            if (playingListFragment.view != null) {
                playingListFragment.updateMediaList(trackList!!)
            }
        }
    }

    /**
     * Changes the glyph of the existing drawable: pause while playing, play while paused.
     */
    private fun updatePlayIcon(playing: Boolean) {
        requireView().findViewById<IconicsImageView>(ViewIds.playPauseButton).icon?.apply {
            if (playing) {
                icon(GoogleMaterial.Icon.gmd_pause_circle_filled)

            } else {
                icon(GoogleMaterial.Icon.gmd_play_circle_filled)

            }
        }
    }

    /*PLAY THEO PLAY_MODE*/
    private fun applyPlayMode(playMode: RepeatMode) {
        AppPreferences().playMode = playMode
        updateModeIcons(playMode)
    }

    /**
     * The button for the active mode is tinted main_color and the other one white; REPEAT_ONE and
     * REPEAT_ALL differ only in the repeat glyph, and in SHUFFLE the shuffle button takes the
     * colour.
     */
    private fun updateModeIcons(playMode: RepeatMode) {
        when (playMode) {
            RepeatMode.REPEAT_ONE -> {
                requireView().findViewById<IconicsImageView>(ViewIds.repeatButton).let { repeatIcon ->
                    repeatIcon.icon?.icon(GoogleMaterial.Icon.gmd_repeat_one)
                    requireView().findViewById<IconicsImageView>(ViewIds.shuffleButton).let {
                        it.icon?.icon(GoogleMaterial.Icon.gmd_shuffle)
                        repeatIcon.icon?.let { drawable -> drawable.colorRes(R.color.main_color) }
                        it.icon?.let { drawable -> drawable.colorRes(R.color.white) }
                    }
                }
            }
            RepeatMode.REPEAT_ALL -> {
                requireView().findViewById<IconicsImageView>(ViewIds.repeatButton).let { repeatIcon ->
                    repeatIcon.icon?.icon(GoogleMaterial.Icon.gmd_repeat)
                    requireView().findViewById<IconicsImageView>(ViewIds.shuffleButton).let {
                        it.icon?.icon(GoogleMaterial.Icon.gmd_shuffle)
                        repeatIcon.icon?.let { drawable -> drawable.colorRes(R.color.main_color) }
                        it.icon?.let { drawable -> drawable.colorRes(R.color.white) }
                    }
                }
            }
            RepeatMode.SHUFFLE -> {
                requireView().findViewById<IconicsImageView>(ViewIds.repeatButton).let { repeatIcon ->
                    repeatIcon.icon?.icon(GoogleMaterial.Icon.gmd_repeat)
                    requireView().findViewById<IconicsImageView>(ViewIds.shuffleButton).let {
                        it.icon?.icon(GoogleMaterial.Icon.gmd_shuffle)
                        repeatIcon.icon?.let { drawable -> drawable.colorRes(R.color.white) }
                        it.icon?.let { drawable -> drawable.colorRes(R.color.main_color) }
                    }
                }
            }
        }

    }

    /*SET ALPHA BACKGROUND*/
    fun setFakeToolbarAlpha(alpha: Float) {
        // Public, so code outside this fragment sets it; for example 0.5 leaves the bar half
        // transparent, and only exactly 0 hides it.
        val fakeToolbar = requireView().findViewById<View>(ViewIds.fakeToolbarLayout)
        fakeToolbar.alpha = alpha

        // An INVISIBLE view still takes up its layout space but gets no touch events.
        fakeToolbar.visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE
    }

    @Subscribe
    fun onEventGetMediaState(event: MediaStateEvent) {
        // Any state other than PAUSED, including states that are neither playing nor paused,
        // counts as playing for the icon.
        playing = event.mediaState != PlayerState.PAUSED
        updatePlayIcon(playing)
    }

    @Subscribe()
    fun onEventGetPlayingTrackList(trackListEvent: TrackListEvent) {
        // The order matters: notifyTrackChanged reads trackList with !!, so the assignment must
        // come first.
        trackList = trackListEvent.trackList

        bindTrackInfo()
        notifyTrackChanged()
    }

    @Subscribe
    fun onEventGetProgressUpdated(progressInfo: ProgressInfo) {
        // Progress is ignored until a queue is known, because the buffer position needs the
        // current track's duration.
        trackList?.let { track ->
            val progressMillis = progressInfo.positionMs.toInt().toLong()
            requireView().findViewById<TextView>(ViewIds.quickControlTime).text = TimeUtils.formatDuration(progressMillis)

            if (!seeking) {
                // Buffered position is a percentage of the duration: 200000 ms with 40 percent gives
                // 200000 * 40 / 100 = 80000 ms. Multiplying first keeps precision in the integer
                // division.
                requireView().findViewById<DefaultTimeBar>(ViewIds.timeBar).apply {
                    setPosition(progressMillis)
                    // buffered position as a percentage of the track duration
                    setBufferedPosition(track.current.durationMillis * progressInfo.bufferedPercent / 100)
                }
            }
        }

    }

    /**
     * Gives other code the last received queue; it is null before the first TrackListEvent.
     */
    fun getTrackList() = trackList

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the whole view becomes the drag handle again, as
        // on the cover page, whatever page the pager shows.
        slidingLayout.setDragView(view)
        view?.setOnClickListener(null)
    }
}
