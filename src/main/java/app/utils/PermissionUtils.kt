/*
 * Checks runtime permissions. hasPermissions tests whether a context holds every listed
 * permission, and isAllGranted reads an array of grant results.
 */
package app.utils

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
object PermissionUtils {
    /**
     * Write and read external storage, meant to be spread into the vararg of hasPermissions.
     */
    val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // At runtime, check permissions if we are in a Ctx.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    fun isAllGranted(grantResults: IntArray): Boolean {
        // An empty result array counts as not granted; otherwise one denied entry is enough, so
        // [GRANTED, DENIED] gives false.
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
