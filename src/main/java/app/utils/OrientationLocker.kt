/*
 * Sets the activity's requested screen orientation. enterFullscreen and exitFullscreen send a
 * landscape or portrait request through computeOrientation, which gives a sensor-driven
 * orientation on Gingerbread or later and a fixed one on older versions. setLandscape and
 * setPortrait apply the fixed value directly. For any request value other than the three
 * constants, computeOrientation works out the current orientation from the display size and a
 * rotation read by reflection.
 */
package app.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.Surface
import android.view.WindowManager

class OrientationLocker(private val activity: Activity) {

    init {
        // The computed orientation is not kept.
        computeOrientation(DISPLAY_ROTATION_SENSOR)
    }

    /**
     * Each of the three request constants returns early. For example, a landscape request on
     * Gingerbread or later gives SENSOR_LANDSCAPE, which lets the sensor choose either landscape
     * direction.
     */
    private fun computeOrientation(displayRotationRequest: Int): Int {
        when (displayRotationRequest) {
            DISPLAY_ROTATION_LANDSCAPE -> return if (SdkVersion.isGingerbreadOrLater()) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            DISPLAY_ROTATION_PORTRAIT -> return if (SdkVersion.isGingerbreadOrLater()) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            // On Jelly Bean MR2 or later the sensor request maps to FULL_SENSOR, and on older
            // versions to plain SENSOR.
            DISPLAY_ROTATION_SENSOR -> return if (SdkVersion.isJellyBeanMr2OrLater()) {
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val displayRotation = displayRotation

        // Example: a 1920 by 1080 display at ROTATION_90 is landscape now, but it is rotated a
        // quarter turn, so its natural orientation is portrait; the else branch then maps
        // ROTATION_90 to LANDSCAPE.
        val isLandscape = display.width > display.height
        val isNaturalLandscape =
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) !isLandscape else isLandscape

        // On a device that is naturally landscape, ROTATION_0 is landscape and each quarter turn
        // moves to the next orientation. The reverse values need Gingerbread, and older versions
        // fall back to the plain value.
        if (isNaturalLandscape) {
            when (displayRotation) {
                Surface.ROTATION_0 -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> return if (SdkVersion.isGingerbreadOrLater()) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                Surface.ROTATION_270 -> return if (SdkVersion.isGingerbreadOrLater()) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            when (displayRotation) {
                Surface.ROTATION_0 -> return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> return if (SdkVersion.isGingerbreadOrLater()) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                Surface.ROTATION_270 -> return if (SdkVersion.isGingerbreadOrLater()) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        // Reached only when the rotation matches none of the four Surface constants.
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Read by reflection; on any failure it stays Surface.ROTATION_0.
     */
    private val displayRotation: Int
        get() {
            var rotation = Surface.ROTATION_0
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            try {
                val m = display.javaClass.getDeclaredMethod("getRotation")
                rotation = m.invoke(display) as Int
            } catch (ex: Exception) {
                // ignored
            }
            return rotation
        }

    /**
     * Fullscreen turns the player to landscape (either direction by the sensor); leaving it turns
     * back to portrait.
     */
    fun enterFullscreen() {
        activity.requestedOrientation = computeOrientation(DISPLAY_ROTATION_LANDSCAPE)
    }

    fun exitFullscreen() {
        activity.requestedOrientation = computeOrientation(DISPLAY_ROTATION_PORTRAIT)
    }

    fun setLandscape() {
        // Pins landscape regardless of the sensor, unlike enterFullscreen, which still allows
        // either landscape direction.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    fun setPortrait() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    companion object {
        /**
         * These request codes are private and are only compared inside computeOrientation.
         */
        private const val DISPLAY_ROTATION_SENSOR = 99
        private const val DISPLAY_ROTATION_LANDSCAPE = 101
        private const val DISPLAY_ROTATION_PORTRAIT = 102
    }
}
