/*
 * Builds a deferred Observable for one VideoItem: nothing runs until it is subscribed. Each
 * subscription increments fetchCount and asks a new VideoFeedClient for that item's VideoDetails,
 * on whatever thread the subscriber runs it.
 */
package app.download.fetch

import android.content.Context
import com.briritix.equalizer.entity.VideoDetails
import com.briritix.equalizer.entity.VideoItem
import app.data.VideoFeedClient
import io.reactivex.Observable

class VideoFetchTask(val videoItem: VideoItem, val itemType: Int) {
    private var fetchCount = 0

    fun fetchDownloadItem(context: Context): Observable<VideoDetails> {
        return Observable.fromCallable {
            fetchCount++
            VideoFeedClient(context).getVideoDetail(videoItem)
        }
    }
}
