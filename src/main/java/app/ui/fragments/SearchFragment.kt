/*
 * Runs the video search screen and acts as the view that SearchPresenter calls back through
 * showSuggestions, showVideoMatches and showVideoResults. onViewCreated calls initResults, which
 * sets up the toolbar, search view and result list, then creates the presenter and asks it for the
 * last videos. Typing drives suggestions or history, and submitting starts a new search. Later
 * pages are requested through LoadMoreAdapter, which wraps VideoSearchAdapter. onDestroyView
 * detaches the presenter.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.cache.AppStringLoader
import app.download.ui.LoadMoreAdapter
import app.download.ui.SuggestionAdapter
import app.download.ui.VideoSearchAdapter
import app.mvp.presenter.SearchPresenter
import app.mvp.presenter.SearchScreenView
import app.support.Analytics
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.SearchSuggestion
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.view.searchview.SearchView
import androidx.recyclerview.widget.RecyclerView
import me.yokeyword.fragmentation.SupportFragment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

class SearchFragment : SupportFragment(), SearchScreenView {
    /**
     * Each getter calls findViewById through requireView on every access, so these only work
     * between onCreateView and onDestroyView, where requireView would otherwise throw
     * IllegalStateException.
     */
    private val searchView get() = requireView().findViewById<SearchView>(R.id.searchView)
    private val toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
    private val noResultText get() = requireView().findViewById<TextView>(R.id.no_result_text)
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val progressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)
    /**
     * Assigned only at the end of initResults, so any use before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SearchPresenter

    private lateinit var adapter: VideoSearchAdapter
    private lateinit var suggestionAdapter: SuggestionAdapter
    private lateinit var endlessAdapter: LoadMoreAdapter<VideoItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the presenter from calling back into view getters that would now throw.
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initResults()
    }

    private fun initSearchView() {
        searchView.setHint(AppStringLoader.lookup("hint_search_text"))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // An empty text cancels pending suggestion loads and shows history instead; any
                // other text requests suggestions for it.
                if (TextUtils.isEmpty(newText)) {
                    presenter.cancelSuggestions()
                    presenter.loadSearchHistory()
                } else {
                    presenter.loadSuggestions(newText)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                performSearch()
                return true
            }
        })
        // Opening with an empty query shows history, the same as clearing the text.
        searchView.setOnOpenListener {
            val query = searchView.getQuery()
            if (TextUtils.isEmpty(query)) {
                presenter.loadSearchHistory()
            }
        }
        // The first callback passes the picked suggestion's text to setQuery, the second passes it
        // to setTextInput, and the trailing lambda clears history through the presenter.
        suggestionAdapter = SuggestionAdapter({
            searchView.setQuery(it.text)
        }, {
            searchView.setTextInput(it.text)
        }) {
            presenter.clearHistory()
        }
        searchView.setAdapter(suggestionAdapter)
    }

    override fun showSuggestions(suggestions: List<SearchSuggestion>, showHistoryHeader: Boolean) {
        // The header flag is set before updateItems, so the refreshed list uses it.
        suggestionAdapter.showHeader = showHistoryHeader
        suggestionAdapter.updateItems(suggestions)
        searchView.showSuggestionList()
    }

    private fun initResults() {
        toolbar.setTitle(AppStringLoader.lookup("search"))
        noResultText.text = AppStringLoader.lookup("no_result_found")
        initSearchView()
        // The tapped index and the adapter's whole current list go to the parent. The cast throws
        // ClassCastException unless the parent is a MainTabsFragment.
        adapter = VideoSearchAdapter { index ->
            (parentFragment as MainTabsFragment).playVideos(adapter.items, index)
        }

        val layoutManager = LinearLayoutManager(_mActivity)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        // loadingItem builds a blank VideoItem for the loading row; reaching the end of the list
        // calls presenter.loadMore.
        endlessAdapter = LoadMoreAdapter(recyclerView, adapter, loadingItem = { VideoItem() }) { presenter.loadMore() }

        recyclerView.adapter = endlessAdapter

        // The presenter is built after both adapters because its callbacks use them.
        presenter = SearchPresenter(_mActivity, this)
        presenter.loadLastVideos()
    }

    /**
     * A page of matches is appended after the loading row is removed, and the saved list is the
     * full adapter list. An empty page stops load-more. The no-result text shows only if nothing
     * is listed at all: an empty first page shows it, but an empty page after 20 items leaves it
     * hidden.
     */
    override fun showVideoMatches(videoList: List<VideoItem>) {
        Analytics.logEventWithResult("Search", videoList.isNotEmpty())
        endlessAdapter.removeLoadingItem()
        adapter.addItems(videoList)
        progressBar.visibility = View.GONE
        presenter.saveVideos(adapter.items)
        if (videoList.isNotEmpty()) {
            endlessAdapter.enableLoadMore()
        } else {
            endlessAdapter.disableLoadMore()
            if (adapter.itemCount == 0) {
                noResultText.visibility = View.VISIBLE
            }
        }
    }

    private fun performSearch() {
        val query = searchView.getQuery()
        if (!TextUtils.isEmpty(query)) {
            noResultText.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // reset runs before newSearch, so the wrapper is reset before any result for the new
            // query arrives.
            endlessAdapter.reset()
            presenter.newSearch(searchView.getQuery().toString())
        }
        // The suggestion list is hidden even when the query is empty and no search starts.
        searchView.hideSuggestionList()
    }

    override fun showVideoResults(videos: List<VideoItem>) {
        // Unlike showVideoMatches, this replaces the list instead of appending and leaves
        // load-more off.
        adapter.setItems(videos)
        endlessAdapter.disableLoadMore()
    }

    companion object {

        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }
}
