/*
 * Switches a view between filling its parent and full width with wrapped height, tracking the
 * state so a repeated expand or collapse returns early.
 */
package app.data

import android.view.View
import android.view.ViewGroup

class ViewExpander(private val targetView: View) {
    private var expanded: Boolean = false

    fun expand() {
        if (expanded) return
        expanded = true
        // Setting the edited params back makes the view lay itself out again.
        targetView.layoutParams = targetView.layoutParams.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    fun collapse() {
        if (!expanded) return
        expanded = false
        targetView.layoutParams = targetView.layoutParams.also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    fun isExpanded() = expanded
}
