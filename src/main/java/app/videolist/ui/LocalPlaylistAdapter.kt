/*
 * Lists a playlist's videos and highlights one selected row. A row tap reports its position
 * through onClick, stores it as selectedPosition and rebinds every row, and bind colors the row
 * whose position matches. setSelectedPosition only stores the value and does not refresh any
 * views.
 */
package app.videolist.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.altetix.videoplayer.R.id as ViewIds
import app.support.loadImage
import app.utils.getColorCompat
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem

class LocalPlaylistAdapter(
    val onClick: (Int) -> Unit
) :
    BaseRecyclerAdapter<VideoItem>() {
    /**
     * -1 matches no row, so nothing is highlighted until a row is chosen.
     */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getLayoutId(): Int = R.layout.item_local_playing_list

    override fun createViewHolder(view: View): BaseViewHolder<VideoItem> =
        LocalPlaylistViewHolder(view)

    inner class LocalPlaylistViewHolder(view: View) :
        BaseViewHolder<VideoItem>(view) {

        private val title: TextView = itemView.findViewById(ViewIds.videoTitle)
        private val imageView: ImageView = itemView.findViewById(ViewIds.imageView)
        private val duration: TextView = itemView.findViewById(ViewIds.duration)

        override fun bind(item: VideoItem) {
            title.text = item.title
            imageView.loadImage(item.localPath)
            duration.text = item.duration
            // The click listener is set again on every bind, replacing this view's previous one.
            itemView.setOnClickListener {
                if (!isPositionValid()) return@setOnClickListener
                onClick(adapterPosition)
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }
            if (adapterPosition == selectedPosition) {
                itemView.setBackgroundColor(context.getColorCompat(R.color.orange_500_25))
            } else {
                // Other rows get their background reset, since a recycled view may still carry the
                // highlight from an earlier bind.
                itemView.setBackgroundResource(R.drawable.item_selector)
            }
        }
    }
}
