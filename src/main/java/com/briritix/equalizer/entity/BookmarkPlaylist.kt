/*
 * ObjectBox entity for a named bookmark playlist with an id and a video count; only one
 * constructor also sets the id.
 */
package com.briritix.equalizer.entity

import io.objectbox.annotation.Entity
import java.io.Serializable

@Entity
class BookmarkPlaylist: Serializable {
    var id: Long = 0

    var videoNumber: Int = 0

    var playlistName: String?

    constructor(playlistName: String) {
        this.playlistName = playlistName
    }

    constructor(id: Long, playlistName: String) {
        this.id = id
        this.playlistName = playlistName
    }
}
