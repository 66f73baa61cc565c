/*
 * Lists related videos as VideoItem rows, using the same row layout as the related-tracks list but
 * with no selection state. A tap reports only the layout position, and only when isPositionValid
 * allows it.
 */
package app.download.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.support.loadImage
import app.videolist.ui.BaseRecyclerAdapter
import app.videolist.ui.BaseRecyclerAdapter.BaseViewHolder
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem

class RelatedVideosAdapter(private val onItemClickListener: (Int) -> Unit) :
    BaseRecyclerAdapter<VideoItem>() {

    override fun getLayoutId(): Int = R.layout.item_related_video

    override fun createViewHolder(view: View): BaseViewHolder<VideoItem> {
        return RelatedVideoViewHolder(view)
    }

    inner class RelatedVideoViewHolder(itemView: View) : BaseViewHolder<VideoItem>(itemView) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val thumbnail: ImageView = itemView.findViewById(R.id.imageView)
        private val publisher: TextView = itemView.findViewById(R.id.channel_name)
        private val durationText: TextView = itemView.findViewById(R.id.duration)

        init {

            // Layout position is used, so the index matches the row as it is currently drawn.
            itemView.setOnClickListener {

                if (isPositionValid()) {

                    onItemClickListener.invoke(layoutPosition)
                }
            }
        }

        override fun bind(item: VideoItem) {

            title.text = item.title
            thumbnail.loadImage(item.thumbUrl)
            publisher.text = item.channelName
            // Duration is written as stored, so an empty value leaves the field blank instead of
            // hiding it.
            durationText.text = item.duration
        }
    }
}
