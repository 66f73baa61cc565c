/*
 * Contract for a view that is attached to a ViewGroup, detached from it, switched active or
 * inactive, and destroyed.
 */
package app.view.contract

import android.view.ViewGroup

interface LifecycleView {
    fun attach(root: ViewGroup)
    fun detach()
    fun setActive(active: Boolean)
    fun onDestroy()
}
