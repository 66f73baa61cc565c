package app.license

import android.content.Context
import com.altetix.videoplayer.R
import com.google.gson.Gson

/**
 * The app's settings, read from the bundled res/raw/app_config.json (they point at this machine).
 */
class AppConfig {
    var stringsUrl: String? = null
    var downloadUrl: String? = null
    var developerId: String? = null
    var appId: String? = null
    var feedUrl: String? = null
    var suggestionUrl: String? = null

    companion object {
        fun read(context: Context): AppConfig =
            context.resources.openRawResource(R.raw.app_config).reader(Charsets.UTF_8).use {
                Gson().fromJson(it, AppConfig::class.java)
            }
    }
}
