package com.altetix.videoplayer.activity

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

/**
 * A state saver for [PlayerActivity] (its @State fields isPaused and playerPosition).
 */
open class `PlayerActivity$$StateSaver`<T : PlayerActivity> : Injector.Object<T>() {

    override fun restore(target: T, state: Bundle) {
        target.isPaused = HELPER.getBoolean(state, "isPaused")
        target.playerPosition = HELPER.getLong(state, "playerPosition")
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putBoolean(state, "isPaused", target.isPaused)
        HELPER.putLong(state, "playerPosition", target.playerPosition)
    }

    private companion object {
        val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        val HELPER = InjectionHelper("com.altetix.videoplayer.activity.PlayerActivity\$\$StateSaver", BUNDLERS)
    }
}
