package com.briritix.equalizer.fragment.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.altetix.videoplayer.R
import me.yokeyword.fragmentation.SupportFragment

class BookmarkContainerFragment : SupportFragment() {

    companion object {
        fun newInstance(): BookmarkContainerFragment {
            // No arguments are needed; the bundle stays empty.
            val args = Bundle()
            val fragment = BookmarkContainerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmark_playlist_container, container, false)
    }

    override fun onBackPressedSupport(): Boolean {
        // With more than the playlist list on the child stack, go back to the list.
        val count = childFragmentManager.backStackEntryCount
        if (count > 1) {
            popToChild(BookmarkListFragment::class.java, false)
            return true
        }
        // False hands the back press back to the caller.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guarded so the list is added only when findChildFragment returns null for its class, not on every view
        // creation.
        if (findChildFragment(BookmarkListFragment::class.java) == null) {
            loadRootFragment(R.id.bookmark_container, BookmarkListFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
