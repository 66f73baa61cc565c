package app.data

import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.DLItemEntityInfo
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.VideoItemInfo
import io.objectbox.Box
import io.objectbox.kotlin.equal
import io.objectbox.kotlin.query

// Reuses the id of a matching stored row so put() overwrites it instead of adding a duplicate
fun Box<DLItem>.insertOrReplace(item: DLItem) {
    // A row matches only when both videoId and itemType are equal, so one video can have one row
    // per type.
    query {
        equal(DLItemEntityInfo.videoId, item.videoId)
        and()
        equal(DLItemEntityInfo.itemType, item.itemType)
    }.findFirst()?.id?.let {
        item.id = it
    }
    // With no match, item.id stays as given.
    put(item)
}

fun Box<VideoItem>.insertOrReplace(item: VideoItem) {
    // Matched on videoId alone.
    query {
        equal(VideoItemInfo.videoId, item.videoId)
    }.findFirst()?.id?.let {
        item.id = it
    }
    put(item)
}
