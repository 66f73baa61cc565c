package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.cache.AppStringLoader
import app.videolist.ui.FragmentTabAdapter
import com.altetix.videoplayer.R
import com.altetix.videoplayer.service.PlaybackController
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.PlaybackQueue
import com.briritix.equalizer.entity.VideoInfo
import com.briritix.equalizer.fragment.bookmark.BookmarkContainerFragment
import com.google.android.material.tabs.TabLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import me.yokeyword.fragmentation.SupportFragment

/**
 * Premium screen: tabs Trending, Search, History, Bookmarks and Downloads (child fragments of
 * this one) under a sliding panel that holds the video player or, for downloaded audio, the
 * music player.
 */
class MainTabsFragment : SupportFragment() {
    private lateinit var slidingLayout: SlidingUpPanelLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FragmentTabAdapter(childFragmentManager)
        adapter.addFragment(TrendingVideosFragment.newInstance(), AppStringLoader.lookup("top_videos"))
        adapter.addFragment(SearchFragment.newInstance(), AppStringLoader.lookup("search"))
        adapter.addFragment(HistoryFragment.create(), AppStringLoader.lookup("history"))
        adapter.addFragment(BookmarkContainerFragment.newInstance(), AppStringLoader.lookup("playlist"))
        adapter.addFragment(DownloadsFragment.newInstance(), AppStringLoader.lookup("dl"))
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = adapter.count
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)

        slidingLayout = view.findViewById(R.id.slidingLayout)
        // Nothing plays yet: the panel shows up with the first playVideos.
        if (panelFragment() == null) slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                when (val fragment = panelFragment()) {
                    is PlayerFragment -> fragment.setToolbarAlpha(slideOffset)
                    is MusicPlayerFragment -> fragment.setFakeToolbarAlpha(1 - slideOffset)
                }
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState,
                                             newState: SlidingUpPanelLayout.PanelState) {
            }
        })
    }

    private fun panelFragment(): Fragment? = childFragmentManager.findFragmentById(R.id.panelContainer)

    /**
     * Plays items from position: downloaded audio (DLItem) in the music panel, anything else in
     * the video panel, which is then expanded.
     */
    fun playVideos(items: List<VideoInfo>, position: Int) {
        PlaybackController.play(_mActivity, PlaybackQueue(items, position))
        val music = items.getOrNull(position) is DLItem
        val current = panelFragment()
        if (if (music) current !is MusicPlayerFragment else current !is PlayerFragment) {
            childFragmentManager.beginTransaction()
                .replace(R.id.panelContainer, if (music) MusicPlayerFragment() else PlayerFragment())
                .commitNow()
        }
        slidingLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /** Leaves full screen first, then collapses the panel; false when neither applies. */
    override fun onBackPressedSupport(): Boolean {
        val current = panelFragment()
        if (current is PlayerFragment && current.handleBackPressed()) return true
        if (slidingLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            return true
        }
        return false
    }
}
