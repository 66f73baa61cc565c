/*
 * isEnabled returns true unconditionally, so AdLoader never returns null because of this check.
 */
package app.support

object FeatureFlags {
    fun isEnabled(): Boolean {
        return true
    }
}
