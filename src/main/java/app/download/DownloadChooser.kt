/*
 * Gates every download behind a storage permission check, then starts an audio or video download
 * for a video item. Without the permissions it only posts a RequestPermissionEvent on the default
 * EventBus and starts nothing. showDownloadChoice lets the user pick the type from a list dialog,
 * while resumeDownload rebuilds a VideoItem from a stored DLItem and reuses that record's type.
 * Both paths end in the private helpers, which log an analytics event, show a toast with the start
 * message and the title on a second line, and hand the work to DownloadManager.startInBackground.
 */
package app.download

import android.content.Context
import app.cache.AppStringLoader
import app.event.RequestPermissionEvent
import app.support.Analytics
import app.utils.PermissionUtils
import app.utils.showToast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.altetix.videoplayer.activity.MainActivity
import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.VideoItem
import org.greenrobot.eventbus.EventBus

// A chooser to download a video or its audio.
object DownloadChooser {

    private fun downloadAudio(context: Context, item: VideoItem) {
        Analytics.logEvent("DL Audio")
        context.showToast(AppStringLoader.lookup("start_dl_audio") + "\n" + item.title)
        DownloadManager.startInBackground(context, item, DLItem.AUDIO_TYPE)
    }

    private fun downloadVideo(context: Context, item: VideoItem) {
        Analytics.logEvent("DL Video")
        context.showToast(AppStringLoader.lookup("start_dl_video") + "\n" + item.title)
        DownloadManager.startInBackground(context, item, DLItem.VIDEO_TYPE)
    }

    private fun requestEventBusPost() {
        EventBus.getDefault().post(RequestPermissionEvent())
    }

    fun resumeDownload(context: Context, downloadItem: DLItem) {
        val item = VideoItem(downloadItem)
        val permissions = PermissionUtils.storagePermissions
        if (!PermissionUtils.hasPermissions(context, *permissions)) {
            requestEventBusPost()
        } else if (downloadItem.itemType == DLItem.VIDEO_TYPE) {
            downloadVideo(context, item)
        } else {
            downloadAudio(context, item)
        }
    }

    fun showDownloadChoice(context: Context, video: VideoItem) {
        val permissions = PermissionUtils.storagePermissions
        if (!PermissionUtils.hasPermissions(context, *permissions)) {
            requestEventBusPost()
        } else {

            val items = ArrayList<String>()

            // Dialog index 0 is audio and 1 is video. This is the reverse of the item types.
            items.add("MP3 (Audio)")
            items.add("MP4 (Video)")

            MaterialDialog(context).show {
                title(res = null, text = AppStringLoader.lookup("dl"))
                message(text = video.title)
                listItems(
                    items = items
                ) { _, index, _ ->
                    if (context is MainActivity) {
                        // This call runs before the download starts, and only when the dialog's
                        // context is a MainActivity; any other context skips it.
                        context.showAdEveryThirdDownload()
                    }
                    // An index other than 0 or 1 does nothing, so a new list entry also needs a
                    // matching branch here.
                    when (index) {
                        0 -> {
                            downloadAudio(context, video)
                        }
                        1 -> {
                            downloadVideo(context, video)
                        }
                    }
                }
            }
        }
    }
}
