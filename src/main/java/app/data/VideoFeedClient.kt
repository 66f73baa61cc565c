package app.data

import android.content.Context
import app.license.LicenseChecker
import com.briritix.equalizer.entity.VideoDetails
import com.briritix.equalizer.entity.VideoItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Client of the video feed server (base URL = LicenseChecker.config.feedUrl). Blocking calls:
 * run them off the main thread. Any failure (network, HTTP status, bad JSON) throws.
 */
class VideoFeedClient(val context: Context) {
    private val client = OkHttpClient()
    private val gson = Gson()

    fun fetchTrending(): List<VideoItem> =
        gson.fromJson(get(url("trending").build()), object : TypeToken<List<VideoItem>>() {}.type)

    fun searchVideos(query: String, page: Int): List<VideoItem> =
        gson.fromJson(get(url("search").addQueryParameter("q", query)
            .addQueryParameter("page", page.toString()).build()),
            object : TypeToken<List<VideoItem>>() {}.type)

    fun getVideoDetail(videoItem: VideoItem): VideoDetails =
        gson.fromJson(get(url("video").addQueryParameter("id", videoItem.videoId).build()),
            VideoDetails::class.java)

    private fun url(path: String): HttpUrl.Builder =
        HttpUrl.get(LicenseChecker.config.feedUrl!!).newBuilder().addPathSegment(path)

    private fun get(url: HttpUrl): String {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code() + " for " + url)
            return response.body()!!.string()
        }
    }
}
