package app.view.contract

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Stand-in for the StartApp ad object (StartApp's SDK is not served; no ad network is used):
 * a banner is a plain placeholder view put into the given frame, an interstitial a placeholder
 * dialog; the shown interstitials are counted.
 */
class StartAppAd(
    private val activity: Activity,
    val developerId: String?,
    val appId: String?,
    val bannerPlacement: String,
    val interstitialPlacement: String,
    val adType: AdType
) {
    enum class AdType { START_APP }

    /** Interstitials shown by this ad object. */
    var interstitialCount = 0
        private set

    private var banner: View? = null
    private var interstitial: Dialog? = null

    fun showBanner(frame: FrameLayout) {
        val view = placeholder("Ad", (50 * activity.resources.displayMetrics.density).toInt())
        frame.removeAllViews()
        frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        frame.visibility = View.VISIBLE
        banner = view
    }

    fun show(frame: FrameLayout) = showBanner(frame)

    fun showInterstitial() {
        interstitialCount++
        interstitial?.dismiss()
        interstitial = Dialog(activity).apply {
            setContentView(placeholder("Interstitial ad", (200 * activity.resources.displayMetrics.density).toInt()))
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    fun destroy() {
        interstitial?.dismiss()
        interstitial = null
        banner?.let { (it.parent as? ViewGroup)?.removeView(it) }
        banner = null
    }

    private fun placeholder(label: String, height: Int) = TextView(activity).apply {
        text = label
        gravity = Gravity.CENTER
        minHeight = height
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
    }
}
