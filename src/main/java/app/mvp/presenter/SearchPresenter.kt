/*
 * Drives the search screen through several flows that report to a SearchScreenView on the main
 * thread. loadSuggestions zips stored past queries with keywords fetched over HTTP and merges
 * them, history first; loadSearchHistory and clearHistory show or wipe the stored list. newSearch
 * resets paging and calls loadMore, which records the query as a suggestion, fetches one page of
 * videos and advances the page. The page and query fields are shared by newSearch and loadMore.
 * Every flow adds to one disposable set, so clearing it for one flow cancels the others too.
 */
package app.mvp.presenter

import android.content.Context
import android.net.Uri
import app.crypto.DesCipher
import app.data.BoxStoreHolder
import app.data.VideoFeedClient
import app.support.AppPreferences
import app.support.applySchedulers
import app.license.LicenseChecker
import app.utils.CallerTracer
import com.briritix.equalizer.entity.SearchSuggestion
import com.briritix.equalizer.entity.SearchSuggestionInfo
import com.briritix.equalizer.entity.VideoItem
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import com.google.gson.JsonParser
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Search screen presenter: keyword suggestions, search history and video search.
 */
class SearchPresenter(context: Context, mvpView: SearchScreenView) : BasePresenter<SearchScreenView>(mvpView) {
  val appContext = context
  /**
   * Next page to request; newSearch resets it to 1 and loadMore advances it only after a
   * successful fetch.
   */
  private var page = 1
  /**
   * Lowercased keyword set by newSearch and reused by every following loadMore.
   */
  private var query = ""

  fun cancelSuggestions() {
    // Clears every tracked subscription, so a running search or history load is cancelled as well,
    // not just suggestions.
    getDisposables().clear()
  }

  fun clearHistory() {
    val clearTask = Observable.fromCallable(ClearHistoryTask)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer {
        getMvpView()?.showSuggestions(ArrayList(), false)
      })
    getDisposables().add(clearTask)
  }

  fun loadSuggestions(keyword: String) {
    // Drops the previous keyword's lookup so that results from an older keystroke cannot overwrite
    // newer ones.
    getDisposables().clear()
    // zip pairs one emission from each source, and each emits a single list, so the view gets one
    // merged list per keyword when both succeed.
    val searchTask = Observable.zip(
      historyMatches(keyword),
      suggestionsFromNetwork(keyword),
      SuggestionMerger
    )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer<List<SearchSuggestion>> { suggestions ->
        getMvpView()?.showSuggestions(suggestions, false)
      })
    getDisposables().add(searchTask)
  }

  fun loadSearchHistory() {
    val historyTask = Observable.fromCallable(LoadHistoryTask)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer<List<SearchSuggestion>> { suggestions ->
        getMvpView()?.showSuggestions(suggestions, true)
      })
    getDisposables().add(historyTask)
  }

  fun loadLastVideos() {
    // A failure while reading the stored list still reaches the view, as an empty list.
    val task = Observable.fromCallable(LoadLastVideosTask)
    getDisposables().add(task.applySchedulers()
      .subscribe(
        Consumer<List<VideoItem>> { videos ->
          getMvpView()?.showVideoResults(videos)
        },
        Consumer<Throwable> { _ ->
          getMvpView()?.showVideoResults(ArrayList())
        }
      ))
  }

  fun loadMore() {
    // Before searching, the query is upserted as a suggestion: an existing row with the same text
    // lends its id, so put overwrites it with a fresh timestamp instead of adding a duplicate.
    val task = Single.fromCallable(Callable<List<VideoItem>> {
      val box = BoxStoreHolder.boxStore.boxFor(SearchSuggestion::class.java)

      val now = System.currentTimeMillis()
      val suggestion = SearchSuggestion(query, now)
      val request = box.query()
      request.equal(SearchSuggestionInfo.text, query)
      val existing: SearchSuggestion? = request.build().findFirst()
      if (existing != null) {
        suggestion.id = existing.id
      }
      box.put(suggestion)

      CallerTracer.logCaller("searchWithJS")

      val client = VideoFeedClient(appContext)
      val results = client.searchVideos(query, page)
      // Incremented only after searchVideos returns, so a failed request asks for the same page
      // again. Example: newSearch fetches page 1 and leaves page at 2, and the next loadMore asks
      // for page 2.
      page = page + 1
      results
    })
    // retry(1) reruns the whole callable, including the suggestion write, once more before the
    // error path shows an empty list.
    getDisposables().add(task
      .subscribeOn(Schedulers.io())
      .retry(1L)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        Consumer<List<VideoItem>> { videos ->
          getMvpView()?.showVideoMatches(videos)
        },
        Consumer<Throwable> { throwable ->
          throwable.printStackTrace()
          getMvpView()?.showVideoMatches(ArrayList())
        }
      ))
  }

  fun saveVideos(items: List<VideoItem>) {
    // The write runs on the io scheduler, and nothing is notified when it ends or fails.
    val saveTask = Completable.fromRunnable(SaveVideosTask(items))
      .subscribeOn(Schedulers.io())
    getDisposables().add(saveTask.subscribe())
  }

  fun newSearch(key: String) {
    query = key.lowercase(Locale.US)
    // A load still running for the earlier keyword is dropped first. A new keyword restarts at
    // page 1; a successful load moves it to 2.
    getDisposables().clear()
    page = 1
    loadMore()
  }

  private fun historyMatches(text: String): Observable<List<SearchSuggestion>> {
    val task = Callable<List<SearchSuggestion>> {
      val box = BoxStoreHolder.boxStore.boxFor(SearchSuggestion::class.java)
      val searchRequest = box.query()
      // The typed text is lowercased to match stored queries, which newSearch saves lowercased;
      // contains matches substrings, and results come newest first.
      searchRequest.contains(SearchSuggestionInfo.text, text.lowercase(Locale.US))
      searchRequest.orderDesc(SearchSuggestionInfo.timeStamp)
      val suggestions = searchRequest.build().find()
      suggestions.forEach { suggestion ->
        suggestion.isHistory = true
      }
      suggestions
    }
    return Observable.fromCallable(task)
  }

  /** Downloads keyword suggestions from the configured suggestion endpoint. */
  private fun requestSuggestions(query: String): List<String> {
    // Any failure while requesting or parsing is caught below, and the method returns whatever
    // keywords were collected so far, possibly none.
    val list = ArrayList<String>()
    val url = LicenseChecker.config.suggestionUrl
    val urlBuilder = Uri.parse(url).buildUpon()
    urlBuilder.appendQueryParameter("client", DesCipher.decryptPassword("XQLmFc7nJOY="))
    urlBuilder.appendQueryParameter("ds", "yt")
    urlBuilder.appendQueryParameter("q", query)
    try {
      val client = OkHttpClient()
      val requestBuilder = Request.Builder()
      requestBuilder.url(urlBuilder.build().toString())
      val call = client.newCall(requestBuilder.build())
      val body = call.execute().body()!!
      var data = body.string()
      // Drop the callback wrapper around the JSON payload
      data = data.substring(19, data.length - 1)

      // Extract keywords from the auto-complete suggestions
      val root = JsonParser.parseString(data)
      // Expects the payload to be an array whose second element is a list of entries, each an
      // array with the keyword string first.
      val jsonArray = root.asJsonArray.get(1).asJsonArray
      for (i in 0 until jsonArray.size()) {
        val s = jsonArray.get(i).asJsonArray.get(0).asString
        list.add(s)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return list
  }

  /** Fetches keyword suggestions from the network and maps them to suggestion entries. */
  private fun suggestionsFromNetwork(query: String): Observable<List<SearchSuggestion>> {
    val task = Callable<List<String>> { requestSuggestions(query) }
    val keywordFetchTask = Observable.fromCallable(task)
    return keywordFetchTask.map(KeywordMapper)
  }

  private object KeywordMapper : Function<List<String>, List<SearchSuggestion>> {
    override fun apply(words: List<String>): List<SearchSuggestion> {
      val result = ArrayList<SearchSuggestion>()
      words.forEach { word ->
        val suggestion = SearchSuggestion(word)
        result.add(suggestion)
      }
      return result
    }
  }

  private object SuggestionMerger : BiFunction<List<SearchSuggestion>, List<SearchSuggestion>, List<SearchSuggestion>> {
    override fun apply(
      history: List<SearchSuggestion>,
      networkResults: List<SearchSuggestion>
    ): List<SearchSuggestion> {
      // History entries keep their order at the front; a network keyword is appended only if
      // merged holds no equal entry, so the same suggestion never appears twice.
      val merged = ArrayList<SearchSuggestion>(history)
      networkResults.forEach { suggestion ->
        if (!merged.contains(suggestion)) {
          merged.add(suggestion)
        }
      }
      return merged
    }
  }

  private object LoadHistoryTask : Callable<List<SearchSuggestion>> {
    override fun call(): List<SearchSuggestion> {
      val box = BoxStoreHolder.boxStore.boxFor(SearchSuggestion::class.java)
      val request = box.query()
      request.orderDesc(SearchSuggestionInfo.timeStamp)
      val out = request.build().find()
      // Each loaded row is marked isHistory in memory before returning; the flag is not written
      // back to the box here.
      out.forEach { item ->
        item.isHistory = true
      }
      return out
    }
  }

  private object LoadLastVideosTask : Callable<List<VideoItem>> {
    override fun call(): List<VideoItem> {
      return AppPreferences().lastVideoList
    }
  }

  private class SaveVideosTask(private val videos: List<VideoItem>) : Runnable {
    override fun run() {
      // Caps the stored list at 60 items: with 75 videos the first 60 are kept, and with 40 all 40
      // are kept.
      val count = if (videos.size < 60) videos.size else 60
      val subset = videos.subList(0, count)
      AppPreferences().lastVideoList = subset
    }
  }

  private object ClearHistoryTask : Callable<Unit> {
    override fun call() {
      removeAllSuggestions()
    }

    private fun removeAllSuggestions() {
      val box = BoxStoreHolder.boxStore.boxFor(SearchSuggestion::class.java)
      // Removes every stored suggestion, so the history list and later suggestion merges start
      // with no history entries.
      box.removeAll()
    }
  }
}
