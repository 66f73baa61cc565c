/*
 * The callback that receives the outcome of LicensePresenter.checkLicense.
 */
package app.video.presenter

import app.mvp.presenter.MvpView

interface LicenseView : MvpView {
    fun showLicenseResult(licensed: Boolean)
}
