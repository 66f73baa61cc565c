/*
 * Hosts the app's root fragment, which is chosen once the license check reports back through
 * showLicenseResult, and owns the interstitial ad created at that point. It asks for storage
 * permission at start and whenever a RequestPermissionEvent arrives on the EventBus, then forwards
 * permission results to its fragments. Ad frequency is kept in AppPreferences counters that
 * persist across launches. onDestroy undoes what onCreate set up: the ad, the bus registration and
 * the presenter's view.
 */
package com.altetix.videoplayer.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.altetix.videoplayer.R
import app.ui.fragments.MainTabsFragment
import app.support.AdLoader
import app.support.AppPreferences
import app.folder.ui.LocalContainerFragment
import app.video.presenter.LicensePresenter
import app.video.presenter.LicenseView
import app.utils.PermissionUtils
import app.view.contract.StartAppAd
import app.event.RequestPermissionEvent
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : SupportActivity(), LicenseView {

    var startAppAd: StartAppAd? = null
        private set
    lateinit var presenter: LicensePresenter

    private fun initAd() {
        startAppAd = AdLoader.createStartAppAd(this)
    }

    fun requestStoragePermissions() {
        // Request code 100 is the code fragments receive in their onRequestPermissionsResult.
        if (!PermissionUtils.hasPermissions(this, *PermissionUtils.storagePermissions)) {
            ActivityCompat.requestPermissions(this, PermissionUtils.storagePermissions, 100)
        }
    }

    fun showAdEveryThirdDownload() {
        var count = AppPreferences().dlCount
        // With the stored count starting at 0, the ad shows when the count is 2, 5, 8 and so on.
        // That is the third call and every third call after it.
        if (count % 3 == 2) {
            // startAppAd stays null until showLicenseResult runs, so no ad shows before that.
            startAppAd?.showInterstitial()
        }
        AppPreferences().dlCount = ++count
    }

    fun showAdEverySixthLaunch() {
        var count = AppPreferences().adsCount
        // Counts 4, 10, 16 and so on show the ad, which is the fifth launch and then every sixth.
        if (count % 6 == 4) {
            startAppAd?.showInterstitial()
        }
        AppPreferences().adsCount = ++count
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        requestStoragePermissions()
        // This registration is paired with the unregister in onDestroy; onRequestPermissionEvent
        // receives its events on the main thread.
        EventBus.getDefault().register(this)

        presenter = LicensePresenter(this, this)
        presenter.checkLicense()
    }

    override fun onDestroy() {
        super.onDestroy()
        startAppAd?.destroy()
        EventBus.getDefault().unregister(this)
        presenter.detachView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fm = supportFragmentManager
        // Forwards to top-level fragments and their direct children only; fragments nested deeper
        // do not get the result.
        fm.fragments.forEach { fragment ->
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            fragment.childFragmentManager.fragments.forEach { childFragment ->
                childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /** A fragment asks for the storage permission (e.g. the download chooser without it). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestPermissionEvent(event: RequestPermissionEvent) {
        requestStoragePermissions()
    }

    override fun showLicenseResult(isPremium: Boolean) {
        initAd()

        if (findFragment(MainTabsFragment::class.java) == null && findFragment(LocalContainerFragment::class.java) == null) {
            // Premium picks MainTabsFragment, otherwise LocalContainerFragment; nothing is placed
            // when either null check fails.
            // A launch (not a recreation, which finds its fragment again) counts towards the ad.
            showAdEverySixthLaunch()
            loadRootFragment(R.id.main_container, if (isPremium) MainTabsFragment() else LocalContainerFragment())
        }
    }
}
