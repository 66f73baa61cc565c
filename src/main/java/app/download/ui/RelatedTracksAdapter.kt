/*
 * Lists related tracks with a thumbnail, title, channel and duration, and tints the thumbnail card
 * of the row at selectedPosition. Taps report only the layout position, so the item has to be
 * looked up by that index.
 */
package app.download.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.support.loadImage
import app.utils.getColorCompat
import app.videolist.ui.BaseRecyclerAdapter
import app.videolist.ui.BaseRecyclerAdapter.BaseViewHolder
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoInfo

class RelatedTracksAdapter(private val clickListener: (position: Int) -> Unit) :
    BaseRecyclerAdapter<VideoInfo>() {

    /**
     * Unlike the queue adapter, assigning this refreshes nothing. Rows show a new value only once
     * they are rebound, for example after the owner calls a notify method. A value of -1 means no
     * row is highlighted.
     */
    var selectedPosition: Int = -1

    override fun getLayoutId(): Int = R.layout.item_related_video

    override fun createViewHolder(view: View): BaseViewHolder<VideoInfo> {
        return RelatedTrackViewHolder(view)
    }

    inner class RelatedTrackViewHolder(itemView: View) : BaseViewHolder<VideoInfo>(itemView) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val thumbnail: ImageView = itemView.findViewById(R.id.imageView)
        private val publisher: TextView = itemView.findViewById(R.id.channel_name)
        private val thumbnailCardView: CardView = itemView.findViewById(R.id.thumbnailLayout)
        private val durationText: TextView = itemView.findViewById(R.id.duration)

        init {

            itemView.setOnClickListener {

                if (isPositionValid()) {

                    clickListener.invoke(layoutPosition)
                }
            }
        }

        override fun bind(item: VideoInfo) {

            title.text = item.title
            thumbnail.loadImage(item.thumbUrl)
            publisher.text = item.channelName
            durationText.text = item.duration

            // The white branch resets the card on a recycled holder that was last bound as the
            // selected row.
            if (selectedPosition != -1 && selectedPosition == layoutPosition) {

                thumbnailCardView.setCardBackgroundColor(context.getColorCompat(R.color.cyan_100))
            } else {

                thumbnailCardView.setCardBackgroundColor(context.getColorCompat(R.color.white))
            }
        }
    }
}
