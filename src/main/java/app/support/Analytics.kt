package app.support

import com.flurry.android.FlurryAgent
import com.altetix.videoplayer.activity.MainApplication

object Analytics {
    /** Callers reach the object as Analytics.instance. */
    val instance get() = this

    fun logEvent(actionName: String) {
        val flurryEnabled = MainApplication.isFlurryEnabled()

        if (flurryEnabled) {
            FlurryAgent.logEvent(actionName)
        }
    }

    fun logEventWithResult(actionName: String, isSuccess: Boolean) {
        val flurryEnabled = MainApplication.isFlurryEnabled()

        if (flurryEnabled) {
            val result = mapOf(
                "Name" to if (isSuccess) "success" else "failed"
            )

            FlurryAgent.logEvent(actionName, result)
        }
    }
}
