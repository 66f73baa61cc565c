package app.support

import android.content.Context
import android.provider.MediaStore

object MediaStoreHelper {
    /**
     * Deletes the MediaStore video row whose file path is [path]; returns the number of rows removed.
     */
    fun removeFromMediaStore(context: Context, path: String): Int {
        return context.contentResolver.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.DATA + "=?",
            arrayOf(path)
        )
    }
}
