package app.mvp.presenter

import com.briritix.equalizer.entity.SearchSuggestion
import com.briritix.equalizer.entity.VideoItem

interface SearchScreenView : MvpView {
    /**
     * showHistoryHeader is true when the suggestions are the stored search history.
     */
    fun showSuggestions(suggestions: List<SearchSuggestion>, showHistoryHeader: Boolean)
    fun showVideoMatches(videoItems: List<VideoItem>)
    fun showVideoResults(videoItems: List<VideoItem>)
}
