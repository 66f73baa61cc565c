package app.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R
import com.briritix.equalizer.view.searchview.SearchView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmpH3ShotTest {
    @Test
    fun shots() {
        val screen = PremiumScreen()
        try {
            screen.child<TrendingVideosFragment>()
            val pager = screen.tabs.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
            pager.setCurrentItem(1, false)
            val v = screen.child<SearchFragment>().requireView()
            val sv = v.findViewById<SearchView>(R.id.searchView)
            screen.idle(30)
            sv.setQuery("guitar")
            val list = v.findViewById<RecyclerView>(R.id.recyclerView)
            repeat(8) {
                screen.idle(10)
                System.err.println("H3DBG count=" + list.adapter!!.itemCount + " h=" + list.height + " children=" + list.childCount + " req=" + screen.server.requests().filter { it.contains("search") })
            }
        } finally { screen.close() }
    }
}
