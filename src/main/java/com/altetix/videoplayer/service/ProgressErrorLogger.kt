/*
 * One shared RxJava error consumer that logs failures of the per-second progress ticker instead of
 * leaving them unhandled.
 */
package com.altetix.videoplayer.service

import android.util.Log

internal class ProgressErrorLogger : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(value: Throwable) {
        Log.e("getProgressReactor", "Progress update failure: ", value)
    }

    companion object {
        val instance = ProgressErrorLogger()
    }
}
