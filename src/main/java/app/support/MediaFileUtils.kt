package app.support

import android.content.Context

object MediaFileUtils {
    /**
     * Tells the MediaStore that the file at [path] is gone: one removal of its row.
     */
    fun notifyFileDeleted(context: Context, path: String) {
        MediaStoreHelper.removeFromMediaStore(context, path)
    }
}
