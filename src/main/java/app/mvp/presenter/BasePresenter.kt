/*
 * Holds the view and a lazily made CompositeDisposable for subclass Rx work; detachView disposes
 * that work and clears the view reference.
 */
package app.mvp.presenter

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V : MvpView>(mMvpView: V) {
    private var mvpView: V? = mMvpView
    private var disposables: CompositeDisposable? = null

    open fun detachView() {
        disposables?.dispose()
        this.mvpView = null
    }

    fun getDisposables(): CompositeDisposable {
        // Created on first use; detachView leaves it disposed rather than null, so RxJava disposes
        // anything added to it later at once.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        return disposables!!
    }

    fun getMvpView(): V? {
        return mvpView
    }

}
