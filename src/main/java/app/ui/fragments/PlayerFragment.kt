/*
 * Hosts the video player panel that sits inside the parent MainTabsFragment's sliding-up panel,
 * with a tabbed pager under the PlayerView and buttons for HD, repeat mode, sharing, full screen
 * and closing. The fragment joins EventBus in onViewCreated and leaves it in onDestroyView. Its
 * subscriber methods react to media state, track list and load results by updating the loading
 * spinner, the titles and the player bound to the view. Full-screen state lives only in the
 * ViewExpander, which toggleFullScreen, handleBackPressed and onResume all read. The toolbar fade
 * factor is kept across recreation through the saved instance state.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.cache.AppStringLoader
import app.download.DownloadChooser
import app.download.event.MediaStateEvent
import app.download.event.PlaybackResult
import app.download.event.TrackListEvent
import app.download.ui.PlayerPagerAdapter
import app.support.AppPreferences
import app.utils.OrientationLocker
import app.utils.getColorCompat
import app.utils.showToast
import app.data.ViewExpander
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.EqualizerService
import com.altetix.videoplayer.service.PlaybackController
import com.altetix.videoplayer.service.PlayerState
import com.altetix.videoplayer.service.RepeatMode
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.briritix.equalizer.entity.VideoItem
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import me.yokeyword.fragmentation.SupportFragment

class PlayerFragment : SupportFragment() {
    /**
     * Last factor passed to setToolbarAlpha; stays null until it is set or restored from a saved
     * state.
     */
    private var alpha: Float? = null
    private var orientationLocker: OrientationLocker? = null
    /**
     * Assigned in initViews; toggleFullScreen, handleBackPressed and onResume read it, so they
     * must not run before onViewCreated.
     */
    private lateinit var fullScreenHelper: ViewExpander
    /**
     * Taken from the parent's view, so this fragment must be a child of MainTabsFragment or
     * initViews throws a ClassCastException.
     */
    private lateinit var slidingLayout: SlidingUpPanelLayout
    /**
     * Updated only when the current track is a VideoItem; a non-video track leaves the previous
     * value in place.
     */
    private var currentVideo: VideoItem? = null



    //region Lifecycle
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so subscriber methods, which all call
        // requireView, are not registered while the view is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ol_player, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A never-set alpha is saved as 0.0f, which restores to a fully opaque, visible toolbar.
        outState.putFloat("alpha", alpha ?: 0.0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On a first creation there is no saved state, so alpha stays null and the toolbar keeps
        // its inflated look.
        alpha = savedInstanceState?.getFloat("alpha")
        alpha?.let { setToolbarAlpha(it) }
    }
    //endregion

    //region Init views
    private fun initViews() {
        // Adapter for tabs
        val adapter = PlayerPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.pager).adapter = adapter
        // Keeping as many offscreen pages as the adapter has keeps every tab page alive, e.g. 3
        // pages give a limit of 3.
        requireView().findViewById<ViewPager>(R.id.pager).offscreenPageLimit = adapter.count
        // Layout tab
        requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.pager))

        // The listeners bound here read slidingLayout only when clicked, so assigning it after
        // this call is enough.
        bindClickListeners()

        // Sliding panel of the parent fragment
        slidingLayout =
            (parentFragment as MainTabsFragment).requireView().findViewById(R.id.slidingLayout)

        orientationLocker = OrientationLocker(_mActivity)
        fullScreenHelper = ViewExpander(requireView().findViewById<ConstraintLayout>(R.id.playerViewLayout))
        // Both skip buttons move playback by 10000 ms, i.e. 10 seconds.
        requireView().findViewById<PlayerView>(R.id.playerView).apply {
            // Hide controller
            hideController()
            // Fast forward increment
            setFastForwardIncrementMs(10000)
            // Rewind increment
            setRewindIncrementMs(10000)
        }
        // If the service already exists, collapse the sliding panel and ask for what it plays.
        if (EqualizerService.service != null) {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            // The answer comes back as a TrackListEvent, whose handler binds the service's player
            // to the view.
            PlaybackController.requestAllPlayerData(_mActivity)
        }

        // Title of video
        requireView().findViewById<TextView>(R.id.videoTitle).visibility = View.GONE
    }

    private fun bindClickListeners() {
        // Handle panel controller view's visibility
        requireView().findViewById<FrameLayout>(R.id.collapseLayout).setOnClickListener {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }

        // Toggle full-screen
        requireView().findViewById<IconicsImageView>(R.id.fullScreenButton)
            .setOnClickListener { toggleFullScreen() }

        // Finish the host activity
        requireView().findViewById<IconicsImageView>(R.id.closeButton)
            .setOnClickListener {
                // The toast text is looked up by key before the host activity is finished.
                showToast(AppStringLoader.lookup("play_bg"))

                _mActivity.finish()
            }

        // Button to toggle HD video
        requireView().findViewById<TextView>(R.id.hdButton).setOnClickListener {
            // The new value is the negation of the stored flag; it is passed directly to the UI
            // and the restart, and only then written back.
            val hdVideo = !AppPreferences().isHdVideo
            updateHdButton(hdVideo)
            restartWithHd(hdVideo)
            AppPreferences().isHdVideo = hdVideo
        }

        // Share video
        requireView().findViewById<IconicsImageView>(R.id.shareButton)
            .setOnClickListener { shareVideo() }

        // Cycle through the repeat modes
        requireView().findViewById<IconicsImageView>(R.id.repeatButton)
            .setOnClickListener { view ->
                when (AppPreferences().playMode) {
                    // Each tap moves one step through REPEAT_ALL, REPEAT_ONE, SHUFFLE and back to
                    // REPEAT_ALL.
                    RepeatMode.REPEAT_ALL -> {
                        AppPreferences().playMode = RepeatMode.REPEAT_ONE
                    }
                    RepeatMode.REPEAT_ONE -> {
                        AppPreferences().playMode = RepeatMode.SHUFFLE
                    }
                    RepeatMode.SHUFFLE -> {
                        AppPreferences().playMode = RepeatMode.REPEAT_ALL
                    }
                }
                // Redraws the icon from the preference just written.
                updateRepeatIcon()
            }
    }
    //endregion

    private fun restartWithHd(hd: Boolean) {
        // Does nothing when no service is running.
        EqualizerService.service?.restartPlayback(hd)
    }

    private fun toggleFullScreen() {
        // Entering hides the toolbar, forces landscape, sets the window full-screen flag, expands
        // the player layout, moves the panel's drag handle to the tab strip and hides the
        // navigation bar; leaving reverses each step.
        if (!fullScreenHelper.isExpanded()) {
            requireView().findViewById<LinearLayout>(R.id.toolbarLayout).visibility = View.GONE

            orientationLocker?.setLandscape()
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            fullScreenHelper.expand()

            slidingLayout.setDragView(requireView().findViewById<TabLayout>(R.id.tabLayout))
            enterImmersiveMode()
        } else {
            requireView().findViewById<LinearLayout>(R.id.toolbarLayout).visibility = View.VISIBLE

            orientationLocker?.setPortrait()
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            fullScreenHelper.collapse()
            slidingLayout.setDragView(requireView().findViewById<LinearLayout>(R.id.dragLayout))
            // Removes any click listener left on dragLayout after it becomes the drag handle
            // again.
            requireView().findViewById<LinearLayout>(R.id.dragLayout)
                .setOnClickListener(null)

            exitImmersiveMode()
        }
        // Change toggle button's icon
        requireView().findViewById<IconicsImageView>(R.id.fullScreenButton).icon?.icon(
            if (fullScreenHelper.isExpanded()) GoogleMaterial.Icon.gmd_fullscreen_exit else GoogleMaterial.Icon.gmd_fullscreen)

        // Show the video title only in full-screen
        requireView().findViewById<TextView>(R.id.videoTitle).visibility =
            if (fullScreenHelper.isExpanded()) View.VISIBLE else View.GONE
    }

    private fun enterImmersiveMode() {
        // Sticky immersive hides the navigation bar; a swipe shows it only for a moment.
        activity?.window?.decorView?.systemUiVisibility =
            (SYSTEM_UI_FLAG_IMMERSIVE_STICKY or SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun exitImmersiveMode() {
        // This flag is 0, so assigning it clears every system UI flag set above.
        activity?.window?.decorView?.systemUiVisibility = SYSTEM_UI_FLAG_VISIBLE
    }

    private fun updateHdButton(hdVideo: Boolean) {
        if (hdVideo) {
            requireView().findViewById<TextView>(R.id.hdButton).apply {
                // Inside apply this alpha is the TextView's own, not the fragment's field; a
                // non-HD state is shown dimmed to 0.9 and grey.
                alpha = 1.0f
                setTextColor(_mActivity.getColorCompat(R.color.white))
            }
        } else {
            requireView().findViewById<TextView>(R.id.hdButton).apply {
                alpha = 0.9f
                setTextColor(_mActivity.getColorCompat(R.color.grey_400))
            }
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // INVISIBLE keeps the space of the hidden view, so the spinner and play/pause controls
            // swap places without moving the layout.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.playPauseLayout).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            requireView().findViewById<FrameLayout>(R.id.playPauseLayout).visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onEventGetMediaState(event: MediaStateEvent) {
        // Only BUFFERING shows the spinner; any other state hides it.
        showLoading(event.mediaState == PlayerState.BUFFERING)
    }

    @Subscribe
    fun onEventGetPlayingTrackList(event: TrackListEvent) {
        val current = event.trackList.current
        requireView().findViewById<TextView>(R.id.title).text = current.title
        // videoTitle gets the same text but is visible only in full screen.
        requireView().findViewById<TextView>(R.id.videoTitle).text = current.title
        requireView().findViewById<PlayerView>(R.id.playerView).apply {
            // Uses !!, so this event arriving while no service exists throws.
            player = EqualizerService.service!!.getPlayer()
        }

        if (current is VideoItem) {
            currentVideo = current
        }

        // Restores the HD and repeat button looks from the stored preferences for the new track.
        updateHdButton(AppPreferences().isHdVideo)
        updateRepeatIcon()
    }

    @Subscribe
    fun onEventServiceLoadVideoDetail(event: PlaybackResult) {
        // A failed load leaves the spinner showing; a success hides it and rebinds the player when
        // a service exists.
        if (!event.isSuccess) {
            showLoading(true)
        } else {
            showLoading(false)
            EqualizerService.service?.also {
                requireView().findViewById<PlayerView>(R.id.playerView).apply {
                    player = it.getPlayer()
                }
            }
        }
    }

    /**
     * The toolbar fades inversely to the factor: 0.25 gives toolbar alpha 0.75; exactly 1.0 gives
     * alpha 0 and makes it INVISIBLE.
     */
    fun setToolbarAlpha(factor: Float) {
        alpha = factor
        requireView().findViewById<LinearLayout>(R.id.toolbarLayout).alpha = 1 - factor
        requireView().findViewById<LinearLayout>(R.id.toolbarLayout).visibility =
            if (factor == 1.0f) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Returns true when Back was used up by leaving full screen, and false to let the caller
     * handle it.
     */
    fun handleBackPressed(): Boolean {
        if (fullScreenHelper.isExpanded()) {
            toggleFullScreen()
            return true
        }
        return false
    }

    private fun updateRepeatIcon() {
        requireView().findViewById<IconicsImageView>(R.id.repeatButton).apply {
            // The font-bounds setting is applied before the icon glyph is swapped to match the
            // stored play mode.
            icon?.respectFontBounds(true)
            when (AppPreferences().playMode) {
                RepeatMode.REPEAT_ONE -> {
                    icon?.icon(GoogleMaterial.Icon.gmd_repeat_one)
                }
                RepeatMode.SHUFFLE -> {
                    icon?.icon(GoogleMaterial.Icon.gmd_shuffle)
                }
                RepeatMode.REPEAT_ALL -> {
                    icon?.icon(GoogleMaterial.Icon.gmd_repeat)
                }
            }
        }
    }

    /**
     * Does nothing until a VideoItem has been received through a track list event.
     */
    fun shareVideo() {
        currentVideo?.let {
            DownloadChooser.showDownloadChoice(_mActivity, it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the panel's drag handle again on every resume, as toggleFullScreen left it: the tab
        // strip while in full screen, dragLayout otherwise.
        slidingLayout.setDragView(requireView().findViewById<View>(
            if (fullScreenHelper.isExpanded()) R.id.tabLayout else R.id.dragLayout))
        requireView().findViewById<LinearLayout>(R.id.dragLayout)
            .setOnClickListener(null)
    }
}
