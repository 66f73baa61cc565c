/*
 * Extension functions on Activity, Context and Fragment turn a colour resource id into an ARGB
 * colour int through ContextCompat.getColor.
 */
package app.utils

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

@Suppress("unused")
fun Activity.getColorCompat(color: Int): Int {
    return ContextCompat.getColor(this, color)
}

@Suppress("unused")
fun Context.getColorCompat(color: Int): Int {
    return ContextCompat.getColor(this, color)
}

@Suppress("unused")
fun Fragment.getColorCompat(color: Int): Int {
    // The !! throws NullPointerException when the fragment has no activity attached.
    return ContextCompat.getColor(activity!!, color)
}
