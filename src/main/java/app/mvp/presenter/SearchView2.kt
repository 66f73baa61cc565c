package app.mvp.presenter

import com.briritix.equalizer.entity.SearchSuggestion
import com.briritix.equalizer.entity.VideoItem

interface SearchView2 : MvpView {
    /**
     * clearFirst tells the view whether to drop earlier suggestions first.
     */
    fun showSuggestions(suggestions: List<SearchSuggestion>, clearFirst: Boolean)
    fun showVideoMatches(videoItems: List<VideoItem>)
    fun showVideoResults(videoItems: List<VideoItem>)
}
