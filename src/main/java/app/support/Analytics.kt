/*
 * Sends event names to Flurry only while MainApplication reports Flurry as enabled; otherwise
 * every call does nothing.
 */
package app.support

import com.flurry.android.FlurryAgent
import com.altetix.videoplayer.activity.MainApplication

object Analytics {
    fun logEvent(actionName: String) {
        if (MainApplication.isFlurryEnabled()) {
            FlurryAgent.logEvent(actionName)
        }
    }

    /**
     * The outcome goes out as one "Name" parameter whose value is "success" or "failed".
     */
    fun logEventWithResult(actionName: String, isSuccess: Boolean) {
        if (MainApplication.isFlurryEnabled()) {
            val result = mapOf(
                "Name" to if (isSuccess) "success" else "failed"
            )

            FlurryAgent.logEvent(actionName, result)
        }
    }
}
