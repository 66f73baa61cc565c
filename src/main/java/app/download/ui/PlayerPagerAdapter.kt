/*
 * Supplies three fixed pages for a player screen pager, info, playlist and related videos, each
 * created once with the adapter and returned by position. Titles are read from tabTitles at the
 * same index, so both must stay in the same order.
 */
package app.download.ui

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.fragments.RelatedVideosFragment
import app.ui.fragments.InfoFragment
import app.ui.fragments.PlaylistFragment

class PlayerPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val tabTitles = arrayOf("Info", "Playing", "Related")
    private val fragments = ArrayList<androidx.fragment.app.Fragment>()

    init {
        fragments.add(InfoFragment.create())
        fragments.add(PlaylistFragment.newInstance())
        fragments.add(RelatedVideosFragment.newInstance())
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }

    override fun getItem(pos: Int): androidx.fragment.app.Fragment {
        return fragments[pos]
    }
}
