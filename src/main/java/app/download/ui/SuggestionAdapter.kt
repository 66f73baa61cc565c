/*
 * Shows search suggestions in a RecyclerView, with an optional header row above them. The adapter
 * keeps its own copy of the list. While showHeader is true, position 0 is the header and each
 * suggestion sits one position later. Row clicks, the fill button and the header's clear button
 * are forwarded to the three callbacks given by the owner.
 */
package app.download.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R.id as ViewIds
import app.cache.AppStringLoader
import com.afollestad.materialdialogs.MaterialDialog
import com.altetix.videoplayer.R
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.briritix.equalizer.entity.SearchSuggestion

class SuggestionAdapter(
    private val onClick: (SearchSuggestion) -> Unit,
    val onFillText: (SearchSuggestion) -> Unit,
    val onClearHistory: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<SearchSuggestion>()

    fun updateItems(newItems: List<SearchSuggestion>) {
        // Clearing and then copying means later changes to the caller's list do not reach the
        // adapter until the next call.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    var showHeader: Boolean = true

    // view type 0 = header, 1 = suggestion
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && showHeader) {
            return 0
        } else {
            return 1
        }
    }

    override fun getItemCount(): Int {
        // The header counts only when there is at least one suggestion. With the header on, three
        // items give 4 rows and an empty list gives 0, so a bare header is never shown.
        return if (showHeader && items.isNotEmpty()) items.size + 1 else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion, parent, false)
            SuggestionViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            (holder as HeaderViewHolder).bind()
        } else {
            // This subtracts the header slot: with the header on, position 1 binds items[0] and
            // position 3 binds items[2].
            if (showHeader) {
                (holder as SuggestionViewHolder).bind(items[position - 1])
            } else {
                (holder as SuggestionViewHolder).bind(items[position])
            }

        }
    }

    private inner class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.findViewById<TextView>(ViewIds.recent).text = AppStringLoader.lookup("recent_search")
            itemView.findViewById<TextView>(ViewIds.clearButton).setOnClickListener {
                val context = view.context
                // The callback runs only after the positive button; the negative button just
                // closes the dialog.
                MaterialDialog(context).show {
                    message(text = AppStringLoader.lookup("clear_search"))
                    positiveButton(android.R.string.yes) {
                        onClearHistory()
                    }
                    negativeButton(android.R.string.no)
                }
            }
        }
    }

    private inner class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: SearchSuggestion) {
            itemView.setOnClickListener { onClick(item) }
            itemView.findViewById<IconicsImageView>(ViewIds.fillButton)
                .setOnClickListener { onFillText(item) }
            itemView.findViewById<TextView>(ViewIds.textView).text = item.text
            // A clock icon marks history entries and a search icon marks all others; if the view
            // has no icon, nothing is changed.
            @Suppress("SpellCheckingInspection")
            itemView.findViewById<IconicsImageView>(ViewIds.iconView).icon?.icon(
                if (item.isHistory) GoogleMaterial.Icon.gmd_access_time
                else GoogleMaterial.Icon.gmd_search)
        }
    }
}
