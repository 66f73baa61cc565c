package app.data

import com.briritix.equalizer.entity.DLItem
import com.briritix.equalizer.entity.DLItem_
import com.briritix.equalizer.entity.VideoItem
import com.briritix.equalizer.entity.VideoItem_
import io.objectbox.Box
import io.objectbox.kotlin.equal
import io.objectbox.kotlin.query

// Reuses the id of a matching stored row so put() overwrites it instead of adding a duplicate
fun Box<DLItem>.insertOrReplace(item: DLItem) {
    // A row matches only when both videoId and itemType are equal, so one video can have one row
    // per type.
    query {
        equal(DLItem_.videoId, item.videoId)
        and()
        equal(DLItem_.itemType, item.itemType)
    }.findFirst()?.id?.let {
        item.id = it
    }
    // With no match, item.id stays as given.
    put(item)
}

fun Box<VideoItem>.insertOrReplace(item: VideoItem) {
    // Matched on videoId alone.
    query {
        equal(VideoItem_.videoId, item.videoId)
    }.findFirst()?.id?.let {
        item.id = it
    }
    put(item)
}
