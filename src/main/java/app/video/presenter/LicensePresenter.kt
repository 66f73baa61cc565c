/*
 * Runs a LicenseChecker inside Observable.fromCallable and reports one Boolean to a LicenseView.
 * The checker gets two string constants, with the signature, installer and debuggable checks
 * turned on.
 */
package app.video.presenter

import android.content.Context
import app.license.LicenseChecker
import app.mvp.presenter.BasePresenter
import app.support.applySchedulers
import io.reactivex.Observable
import java.util.concurrent.Callable

class LicensePresenter(val context: Context, mvpView: LicenseView) : BasePresenter<LicenseView>(mvpView) {

    fun checkLicense() {
        val observable = Observable.fromCallable(Callable {
            // the remaining constructor parameters keep their default values
            val licensed = LicenseChecker(
                context,
                "XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza5LIZS9MwCS+qDML/FJfcpBkDLTH9yCuqTVrxCStGfhLH6BH4NdQbPON5EwbodoIL",
                "XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza5LIZS9MwCS+qDML/FJfcpBkDLTH9yCuqrkbyVdlqwuFfhUZfpZu9Yw==",
                checkSignature = true,
                checkInstaller = true,
                checkDebuggable = true
            ).check()
            return@Callable licensed
        })
        // An error from the check is reported as false. So each call ends in exactly one
        // showLicenseResult, unless the subscription is disposed first.
        val disposable = observable.applySchedulers().subscribe({ licensed: Boolean ->
            getMvpView()?.showLicenseResult(licensed)
        }, {
            getMvpView()?.showLicenseResult(false)
        });
        getDisposables().add(disposable)
    }



}
