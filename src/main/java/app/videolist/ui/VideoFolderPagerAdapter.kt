/*
 * Supplies the two fixed top-level pages, all videos and folders, with titles read from string
 * resources once at construction. getItem builds a new fragment on each call, and
 * FragmentPagerAdapter calls it only when it holds no fragment for that position yet. Positions
 * above 1 fall back to the all-videos page, though getCount allows only 0 and 1.
 */
package app.videolist.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.folder.ui.AllVideosFragment
import app.folder.ui.FolderVideoFragment
import com.altetix.videoplayer.R

class VideoFolderPagerAdapter(
    context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    private val titles = arrayOf(context.getString(R.string.videos), context.getString(R.string.folder))

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllVideosFragment.newInstance()
            1 -> FolderVideoFragment.newInstance()
            else -> AllVideosFragment.newInstance()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
