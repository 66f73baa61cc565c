package app.ui.fragments

import com.altetix.videoplayer.R
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.m.b

internal object IconStyleConfig {
    /**
     * Used as the build block for the toolbar settings icon in DownloadsFragment.
     */
    fun applyIconStyle(iconicsDrawable: IconicsDrawable) {
        b.a(iconicsDrawable, R.color.white)
        b.c(iconicsDrawable, 24)
        iconicsDrawable.L(true)
    }
}
