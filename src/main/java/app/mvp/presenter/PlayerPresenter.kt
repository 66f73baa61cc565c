/*
 * Builds ExoPlayer media sources from stream URLs and loads and saves one video's details for a
 * PlaybackView. loadDetail fetches VideoDetails off the main thread and hands them, or a failure,
 * to the view. createMediaSource turns a StreamInfo into a playable source, with the hd flag
 * choosing the streams. saveDetail stamps and stores the details, then posts a HistoryReloadEvent.
 * Every subscription shares one disposable set, so loadDetail cancels any pending load or save.
 */
package app.mvp.presenter

import android.content.Context
import android.net.Uri
import app.data.BoxStoreHolder
import app.data.insertOrReplace
import app.download.event.HistoryReloadEvent
import app.download.fetch.VideoFetchTask
import app.support.Analytics
import app.support.applySchedulers
import com.briritix.equalizer.entity.StreamInfo
import com.briritix.equalizer.entity.VideoDetails
import com.briritix.equalizer.entity.VideoItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Callable

/**
 * Video player presenter.
 *
 * Handles async video loading, playback configuration, and item persistence.
 */
class PlayerPresenter(private val context: Context, mvpView: PlaybackView) : BasePresenter<PlaybackView>(mvpView) {
  /**
   * Kept between calls so that loadDetail with useExisting true can fetch again from the same
   * task.
   */
  private lateinit var fetchTask: VideoFetchTask

  // High-definition flag
  var hd = false

  fun createSource(url: String): MediaSource {
    val mediaFactory = DefaultDataSourceFactory(context, "test")
    return ProgressiveMediaSource.Factory(mediaFactory)
      .createMediaSource(Uri.parse(url))
  }

  /**
   * In HD mode the audio and video-only streams are played together through a MergingMediaSource;
   * otherwise the single combined video stream is used unwrapped. A null URL in the chosen branch
   * makes the !! throw NullPointerException.
   */
  fun createMediaSource(stream: StreamInfo): MediaSource {
    val streams = ArrayList<MediaSource>()

    if (hd) {
      streams.add(createSource(stream.audio!!))
      streams.add(createSource(stream.videoOnly!!))
    } else {
      streams.add(createSource(stream.video!!))
    }

    if (streams.size == 1) {
      return streams[0]
    }
    return MergingMediaSource(*streams.toTypedArray())
  }

  fun loadDetail(videoItem: VideoItem, useExisting: Boolean) {
    // Clearing first cancels an earlier load or save still in flight, so a stale result cannot
    // reach the view.
    getDisposables().clear()

    // Analytics: playback started
    Analytics.logEvent(if (hd) "Play HD" else "Play SD")
    // With useExisting true the previous fetch task is reused; doing so before any call with false
    // throws, since the lateinit fetchTask is unset.
    if (!useExisting) {
      this.fetchTask = VideoFetchTask(videoItem, 0)
    }

    // retry(1) resubscribes once, so the fetch runs at most twice before the error callback fires;
    // both callbacks run on the main thread.
    val subscription = fetchTask.fetchDownloadItem(context)
      .subscribeOn(Schedulers.io())
      .retry(1L)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(Consumer<VideoDetails> { detail ->
        Analytics.logEventWithResult("Load detail", true)
        getMvpView()?.showPlaybackItem(detail)
      }, Consumer<Throwable> { error ->
        error.printStackTrace()
        getMvpView()?.onPlaybackFailed()

        Analytics.logEventWithResult("Load detail", false)
      })

    getDisposables().add(subscription)
  }

  fun saveDetail(videoDetail: VideoDetails) {
    // The timestamp is set inside the task, so it records when the write runs. The history event
    // is posted only after the write completes.
    val saveTask = Completable.fromCallable(SaveDetailTask(videoDetail))
    getDisposables().add(saveTask.applySchedulers().subscribe(PostDetailEventAction))
  }

  private class SaveDetailTask(private val videoDetail: VideoDetails) : Callable<Any> {
    override fun call(): Any {
      putDetail()
      // Completable.fromCallable discards this value; Unit only satisfies the Callable return
      // type.
      return Unit
    }

    private fun putDetail() {
      videoDetail.updatedAt = System.currentTimeMillis()
      val store = BoxStoreHolder.boxStore.boxFor(VideoItem::class.java)
      store.insertOrReplace(videoDetail)
    }
  }

  private object PostDetailEventAction : Action {
    override fun run() {
      EventBus.getDefault().post(HistoryReloadEvent())
    }
  }
}
