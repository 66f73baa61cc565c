/*
 * Holds one app-wide ObjectBox store that init must build before boxStore or boxInstance is read,
 * or the lateinit access throws.
 */
package app.data

import android.content.Context
import com.briritix.equalizer.entity.ObjectBoxModelBuilder
import io.objectbox.BoxStore

object BoxStoreHolder {

    lateinit var boxStore: BoxStore
        private set

    val boxInstance: BoxStore
        get() = boxStore

    fun init(context: Context) {
        boxStore = ObjectBoxModelBuilder.createStoreBuilder().androidContext(context.applicationContext).build()
    }
}
