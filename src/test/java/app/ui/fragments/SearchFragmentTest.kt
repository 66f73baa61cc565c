package app.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.BoxStoreHolder
import app.download.ui.SuggestionAdapter
import app.support.AppPreferences
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.SearchSuggestion
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.view.searchview.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val history = BoxStoreHolder.boxStore.boxFor(SearchSuggestion::class.java)
    private lateinit var view: View
    private lateinit var searchView: SearchView

    init { // the store and the preferences outlive a test
        history.removeAll()
        AppPreferences().lastVideoList = List(2) { VideoItem().apply { videoId = "last$it" } }
    }
    private val screen = PremiumScreen()

    @After
    fun tearDown() = screen.close()

    private fun open() {
        view = screen.child<SearchFragment>().requireView()
        searchView = view.findViewById(R.id.searchView)
        screen.waitFor { results().adapter!!.itemCount == 2 } // the last results show at start
    }

    private fun results() = view.findViewById<RecyclerView>(R.id.recyclerView)
    private fun suggestions() = searchView.findViewById<RecyclerView>(R.id.suggestionList).adapter as SuggestionAdapter
    private fun suggestionItems() = ReflectionHelpers.getField<List<SearchSuggestion>>(suggestions(), "items")
    private fun searches() = screen.server.requests().filter { it.startsWith("GET /search") }

    /** Submit shows the first page, scrolling loads the next ones until an empty page; keyword saved. */
    @Test
    fun submitPagesResultsAndSavesKeyword() {
        open()
        searchView.setQuery("Guitar")
        val list = results()
        screen.waitFor { list.adapter!!.itemCount >= 3 }
        // the visible end triggers the next pages (laid out at each step, as a user keeps it in view)
        screen.waitFor { screen.layout(list); searches().size == 3 && list.adapter!!.itemCount == 4 }
        screen.layout(list)
        screen.waitFor { AppPreferences().lastVideoList.size == 4 }
        assertEquals(listOf("page=1", "page=2", "page=3"), searches().map { it.substringAfter("&").substringBefore(" ") })
        assertTrue(searches().all { it.contains("q=guitar") })
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.no_result_text).visibility)
        // paging ended on the empty page: more layouts ask for nothing
        screen.layout(list)
        screen.idle()
        assertEquals(3, searches().size)
        val saved = history.all.single()
        assertEquals("guitar", saved.text)
        assertTrue(saved.timeStamp > 0)

        // an empty first page shows the no-result text
        searchView.setQuery("zzzz")
        screen.waitFor { view.findViewById<TextView>(R.id.no_result_text).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** Last results at start; stored history comes first and flagged, network suggestions follow. */
    @Test
    fun suggestionsMergeHistoryFirstThenNetwork() {
        history.put(SearchSuggestion("guitar tuning", 1L), SearchSuggestion("piano", 2L))
        open()
        searchView.setTextInput("guitar")
        screen.waitFor { suggestionItems().isNotEmpty() }
        val items = suggestionItems()
        assertEquals("guitar tuning", items[0].text)
        assertTrue(items[0].isHistory)
        assertEquals(1, items.count { it.text == "guitar tuning" })
        assertTrue(items.drop(1).map { it.text }.containsAll(listOf("guitar", "guitar chords", "guitar solo")))
        assertTrue(items.drop(1).none { it.isHistory })
        assertEquals(View.VISIBLE, searchView.findViewById<RecyclerView>(R.id.suggestionList).visibility)
        assertEquals(items.size, suggestions().itemCount) // no header for typed text

        // empty text: the whole history under a header; clearing asks first
        searchView.setTextInput("")
        screen.waitFor { suggestionItems().size == 2 && suggestions().showHeader }
        assertEquals(listOf("piano", "guitar tuning"), suggestionItems().map { it.text })
        val suggestionList = searchView.findViewById<RecyclerView>(R.id.suggestionList)
        screen.layout(suggestionList)
        suggestionList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.clearButton).performClick()
        assertEquals(2, history.count())
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        screen.waitFor { history.count() == 0L && suggestionItems().isEmpty() }
    }
}
