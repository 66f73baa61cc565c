package app.data

import android.content.Context
import com.briritix.equalizer.entity.MyObjectBox
import io.objectbox.BoxStore

object BoxStoreHolder {

    private lateinit var boxStore: BoxStore

    /**
     * Throws if read before init.
     */
    val boxInstance: BoxStore
        get() = boxStore

    fun init(context: Context) {
        // The application context keeps the store from holding an activity.
        boxStore = MyObjectBox.builder().androidContext(context.applicationContext).build()
    }
}
