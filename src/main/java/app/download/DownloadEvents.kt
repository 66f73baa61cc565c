package app.download

import app.data.BoxStoreHolder
import app.data.insertOrReplace
import app.download.event.DownloadEvent
import com.briritix.equalizer.entity.DLItem
import io.objectbox.kotlin.boxFor
import org.greenrobot.eventbus.EventBus

fun notifyDownloadState(item: DLItem, state: Int) {
    // Progress is reset to 0 with the new state.
    updateDownloadState(item, 0, state)
}

/**
 * @param progress
 * @param updateDb (default is true).
 */
fun updateDownloadState(
    item: DLItem,
    progress: Int,
    state: Int,
    updateDb: Boolean = true
) {
    item.percent = progress

    // A stored status of 2 is not written again with status 2; only the event is posted.
    if (item.downloadStatus == 2 && state == 2) {
        EventBus.getDefault().post(DownloadEvent(item))
        return
    }

    // With updateDb false, the status is left unchanged too, and only progress and the event go
    // out.
    if (updateDb) {
        item.downloadStatus = state
        val box = BoxStoreHolder.boxStore.boxFor<DLItem>()
        box.insertOrReplace(item)
    }

    EventBus.getDefault().post(DownloadEvent(item))
}
