/*
 * Hosts a tabbed pager of video folder pages. Once the view exists it logs an analytics event,
 * sets the navigation bar color, and binds a VideoFolderPagerAdapter, built on the child fragment
 * manager, to the ViewPager and the TabLayout.
 */
package app.folder.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.altetix.videoplayer.R.id as ViewIds
import app.utils.getColorCompat
import app.videolist.ui.VideoFolderPagerAdapter
import com.altetix.videoplayer.R
import com.google.android.material.tabs.TabLayout
import app.support.Analytics
import me.yokeyword.fragmentation.SupportFragment

class LocalContainerFragment : SupportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    private fun setupViewPager() {
        Analytics.logEvent("LocalContainerFragment")
        _mActivity.window.navigationBarColor = getColorCompat(R.color.grey_800)

        // The child fragment manager is used because the pages are nested inside this fragment.
        val adapter = VideoFolderPagerAdapter(_mActivity, getChildFragmentManager())
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        viewPager.adapter = adapter
        // A limit equal to the page count keeps every page alive while tabs switch, but it creates
        // all pages up front.
        viewPager.offscreenPageLimit = adapter.count

        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
