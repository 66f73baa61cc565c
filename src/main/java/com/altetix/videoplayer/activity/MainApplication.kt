/*
 * Sets up process-wide services when the app starts: preferences, the RxJava error handler, icon
 * fonts, analytics, the data store, license config and a background fetch of remote UI strings.
 * SharedPreferencesHelper is initialised first.
 */
package com.altetix.videoplayer.activity

import com.flurry.android.FlurryAgent
import app.data.BoxStoreHolder
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import app.utils.SharedPreferencesHelper
import app.license.LicenseChecker
import androidx.multidex.MultiDexApplication
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import app.cache.AppStringLoader

@Suppress("unused")
class MainApplication : MultiDexApplication() {

    companion object {
        private val flurryLogEnabled = true

        fun isFlurryEnabled() = flurryLogEnabled
    }

    override fun onCreate() {
        super.onCreate()
        SharedPreferencesHelper.init(this)
        // Global handler for otherwise undelivered stream errors
        RxJavaPlugins.setErrorHandler { throwable -> throwable.printStackTrace() }

        Iconics.init(this)
        Iconics.registerFont(GoogleMaterial())

        if (flurryLogEnabled) FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY")

        BoxStoreHolder.init(this)
        LicenseChecker.loadConfig(this)
        // Remote UI strings for the device language (AppStringLoader refreshes at most once a day).
        AppStringLoader().fetchAppStrings().subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }
}
