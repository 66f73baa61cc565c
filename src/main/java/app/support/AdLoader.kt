/*
 * Builds a StartAppAd from the license config's developer and app ids when FeatureFlags allows it;
 * otherwise it returns null, which callers must handle.
 */
package app.support

import android.app.Activity
import app.license.LicenseChecker
import app.view.contract.StartAppAd

object AdLoader {
    fun createStartAppAd(activity: Activity): StartAppAd? {
        if (!FeatureFlags.isEnabled()) return null

        val config = LicenseChecker.config

        return StartAppAd(activity,
            config.developerId, config.appId, "",
            "", StartAppAd.AdType.START_APP)
    }
}
