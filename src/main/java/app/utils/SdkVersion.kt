/*
 * Compares the running API level with Gingerbread and Jelly Bean MR2, for version-dependent
 * choices such as those in OrientationLocker.
 */
package app.utils

import android.os.Build

object SdkVersion {
    fun isGingerbreadOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
    }

    fun isJellyBeanMr2OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }
}
