package app.utils

object CallerTracer {
    /**
     * Frame 0 is logCaller itself, so index 1 is its caller.
     */
    fun logCaller(extra: Any?) {
        // The caller's stack frame is looked up but not used.
        val caller = Throwable().stackTrace[1]
    }
}
