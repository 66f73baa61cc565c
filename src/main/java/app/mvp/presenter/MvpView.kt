/*
 * Marker interface with no members; it bounds the view type of BasePresenter.
 */
package app.mvp.presenter

interface MvpView
