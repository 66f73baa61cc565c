/*
 * Resolves theme attributes to colour values, such as the accent colour.
 */
package com.altetix.videoplayer.equalizer

import android.content.Context
import android.util.TypedValue
import com.altetix.videoplayer.R

val Context.accentColor: Int
    get() = getColorFromAttr(R.attr.colorAccent)

fun Context.getColorFromAttr(
        attr: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    // With resolveRefs set to true, attribute references are followed to the final value, so data
    // holds the colour itself.
    theme.resolveAttribute(attr, typedValue, resolveRefs)
    return typedValue.data
}
