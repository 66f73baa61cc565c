/*
 * Converts dp to pixels by scaling with densityDpi / DENSITY_DEFAULT (160); for example 10 dp at
 * 480 dpi gives 30 px.
 */
package app.support

import android.content.Context
import android.util.DisplayMetrics

class DensityUtils {
    companion object {
        fun dpToPx(context: Context, dp: Float): Float {
            return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }
    }
}
