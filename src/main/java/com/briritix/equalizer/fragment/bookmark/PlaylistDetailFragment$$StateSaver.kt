/*
 * Saves and restores PlaylistDetailFragment's playlist and videoList as serializables in a Bundle
 * through InjectionHelper. save writes them under "playlist" and "VideoList", and restore reads
 * the same keys back.
 */
package com.briritix.equalizer.fragment.bookmark

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoItem
import java.util.ArrayList
import java.util.HashMap

/**
 * A state saver for [PlaylistDetailFragment].
 */
open class `PlaylistDetailFragment$$StateSaver`<T : PlaylistDetailFragment> : Injector.Object<T>() {

    override fun restore(target: T, state: Bundle) {
        // These casts are non-null, so restore expects both keys in the Bundle.
        target.playlist = HELPER.getSerializable(state, "playlist") as BookmarkPlaylist
        target.videoList = HELPER.getSerializable(state, "VideoList") as ArrayList<VideoItem>
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putSerializable(state, "playlist", target.playlist)
        HELPER.putSerializable(state, "VideoList", target.videoList)
    }

    private companion object {
        val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        val HELPER = InjectionHelper("com.briritix.equalizer.fragment.bookmark.PlaylistDetailFragment\$\$StateSaver", BUNDLERS)
    }
}
