/*
 * Styles an IconicsDrawable in place as a white 24 dp icon that keeps its font bounds;
 * DownloadsFragment uses it for the settings icon.
 */
package app.ui.fragments

import com.altetix.videoplayer.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.colorRes
import com.mikepenz.iconics.sizeDp

internal object IconStyleConfig {
    fun applyIconStyle(iconicsDrawable: IconicsDrawable) {
        iconicsDrawable.colorRes(R.color.white)
        iconicsDrawable.sizeDp(24)
        iconicsDrawable.respectFontBounds(true)
    }
}
