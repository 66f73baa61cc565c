/*
 * Shows the play queue as rows of VideoInfo with a circular thumbnail, a title and a formatted
 * duration, and highlights the row at selectedPosition. Taps pass both the layout position and the
 * item to clickListener. Setting selectedPosition rebinds every row, so the old highlight is
 * cleared and the new one is drawn.
 */
package app.download.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.support.loadCircleImage
import app.utils.getColorCompat
import app.videolist.ui.BaseRecyclerAdapter
import app.videolist.ui.BaseRecyclerAdapter.BaseViewHolder
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoInfo
import com.mikepenz.iconics.colorRes
import com.mikepenz.iconics.view.IconicsImageView
import app.support.TimeUtils

class QueueAdapter(val clickListener: (position: Int, data: VideoInfo) -> Unit) : BaseRecyclerAdapter<VideoInfo>() {

    /**
     * Starts at -1, before any row is chosen. The setter refreshes the whole list because both the
     * old and the new row need rebinding, and the old index is not kept.
     */
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getLayoutId(): Int = R.layout.item_queue_track

    override fun createViewHolder(view: View): BaseViewHolder<VideoInfo> {
        return QueueViewHolder(view)
    }

    inner class QueueViewHolder(itemView: View) : BaseViewHolder<VideoInfo>(itemView) {

        private val thumbnail: ImageView = itemView.findViewById(R.id.trackImage)
        private val songName: TextView = itemView.findViewById(R.id.songName)
        private val durationText: TextView = itemView.findViewById(R.id.trackDuration)
        private val iconView: IconicsImageView = itemView.findViewById(R.id.icon)

        init {

            itemView.setOnClickListener {

                if (isPositionValid()) {

                    clickListener.invoke(layoutPosition, getItem(layoutPosition))
                }
            }
        }

        override fun bind(item: VideoInfo) {

            songName.text = item.title
            thumbnail.loadCircleImage(item.thumbUrl)
            durationText.text = TimeUtils.formatDuration(item.durationMillis)

            // Both branches set all three colors, since a recycled holder may still carry the red
            // highlight. The icon is tinted only when it has a drawable.
            if (layoutPosition == selectedPosition) {

                songName.setTextColor(context.getColorCompat(R.color.red_300))
                durationText.setTextColor(context.getColorCompat(R.color.red_300))
                iconView.icon?.colorRes(R.color.red_300)
            } else {

                songName.setTextColor(context.getColorCompat(R.color.white))
                durationText.setTextColor(context.getColorCompat(R.color.grey_400))
                iconView.icon?.colorRes(R.color.grey_400)
            }
        }
    }
}
