/*
 * ImageView extensions that load a URL with Glide, cross-fade it in, and show placeholderId both
 * while loading and on failure; loadCircleImage also crops the result to a circle. A failed or
 * null url leaves placeholderId showing.
 */
package app.support

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.altetix.videoplayer.R

/**
 * The default placeholder is a circle background, matching the circle crop.
 */
fun ImageView.loadCircleImage(url: String?, placeholderId: Int = R.drawable.image_loader_circle_bg) {
    Glide.with(this.context)
        .load(url)
        .transition(DrawableTransitionOptions().crossFade())
        .placeholder(placeholderId)
        .error(placeholderId)
        .apply(RequestOptions.circleCropTransform())
        .into(this)
}

fun ImageView.loadImage(url: String?, placeholderId: Int = R.drawable.image_loader_default_bg) {
    Glide.with(this.context)
        .load(url)
        .transition(DrawableTransitionOptions().crossFade())
        .placeholder(placeholderId)
        .error(placeholderId)
        .into(this)
}
