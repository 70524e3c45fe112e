/*
 * Builds a fixed-size banner view filled with an app name, icon and call-to-action, and reports
 * taps on the body and on the call-to-action container to a click listener along with the current
 * activity. show() and hide() share an atomic shown flag, so repeated calls do nothing, and show()
 * reveals the view only when the action listener's onStart() returns true. destroy() detaches the
 * view, clears its click targets and drops the activity and action listener. Once notch support is
 * enabled, onLayout() offsets the view by cutout insets on orientation changes or after
 * onPositionUpdated().
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import io.tormera.sdk.ScreenUtils.dpToPx
import java.util.concurrent.atomic.AtomicBoolean

class TormeraAdView @JvmOverloads internal constructor(
    adViewActionListener: AdViewActionListener?,
    private var viewListener: AdViewListener?,
    activity: Activity,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(
    activity,
    attrs,
    defStyle,
) {
    private val logger = TaggedLogger<TormeraAdView>()
    /**
     * Guards show() and hide(): getAndSet lets only the first of repeated calls to either take
     * effect.
     */
    private val shown = AtomicBoolean(false)

    private var appNameView: TextView
    private var appIconView: ImageView
    private var ctaTextView: TextView
    private var ctaIconView: ImageView
    private var getContainer: ViewGroup

    /**
     * Activity reported to click callbacks; hide() and destroy() clear it, so taps after either
     * report null.
     */
    private var activity: Activity? = null
    /**
     * Set once enableAutomaticNotchSupport() has run; onLayout() applies inset offsets only while
     * this is non-null.
     */
    private var notchSupport: FullscreenUIManager? = null
    private var actionListener: AdViewActionListener? = null
    /**
     * Starts null, so the first onLayout() never matches it and always recomputes bounds.
     */
    private var lastOrientation: Int? = null
    private var bounds: Rect
    /**
     * Set by onPositionUpdated() to force one recomputation in onLayout() even when the
     * orientation is unchanged.
     */
    private var positionChanged = false

    init {
        logger.e { "created - ${hashCode()}" }
        // inflate with attachToRoot true returns the root, so viewRoot is this view itself and the
        // params, visibility and bounds below apply to the ad view.
        val viewRoot = LayoutInflater.from(context)
            .inflate(R.layout.tormera_ad_view, this, true)

        actionListener = adViewActionListener
        this.activity = activity
        appNameView = viewRoot.findViewById(R.id.app_name_tv)
        appIconView = viewRoot.findViewById(R.id.app_icon_tv)
        getContainer = viewRoot.findViewById(R.id.get_fl)
        ctaTextView = viewRoot.findViewById(R.id.get_tv)
        ctaIconView = viewRoot.findViewById(R.id.get_iv)

        val defaultBannerHeight =
            viewRoot.context.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        val defaultBannerWidth =
            viewRoot.context.resources.getDimensionPixelSize(R.dimen.banner_ad_width)

        // Sized from the banner dimension resources and centered horizontally; onLayout() reads
        // gravity from the view's params to choose which inset to apply.
        viewRoot.layoutParams = LayoutParams(defaultBannerWidth, defaultBannerHeight).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        // Starts hidden; only show() with an action listener whose onStart() returns true makes it
        // visible.
        viewRoot.visibility = GONE
        bounds = Rect(
            viewRoot.x.toInt(),
            viewRoot.y.toInt(),
            viewRoot.x.toInt() + defaultBannerWidth,
            viewRoot.y.toInt() + defaultBannerHeight
        )
    }

    internal fun copyContentFromExistingView(
        existing: TormeraAdView,
        clickListener: AdViewClickListener,
    ) {
        appNameView.text = existing.appNameView.text
        appIconView.setImageDrawable(existing.appIconView.drawable)
        // Clips the icon to the ImageView's outline, as updateContent() also does.
        appIconView.clipToOutline = true

        ctaTextView.visibility = existing.ctaTextView.visibility
        ctaIconView.visibility = existing.ctaIconView.visibility

        // A tap on the body reports FULLSCREEN_CTA_BANNER, while a tap on the get container
        // reports CTA_BANNER, because the container's own listener handles that tap.
        this.setOnClickListener {
            notifyFullscreenCtaClicked(clickListener, this, it)
        }
        this.getContainer.setOnClickListener {
            notifyCtaBannerClicked(clickListener, this, it)
        }
    }

    /**
     * Removal from the parent is wrapped in runCatching so that a failing removeView does not stop
     * the rest of the cleanup.
     */
    fun destroy() {
        logger.e { "destroy - ${hashCode()}" }

        (this.parent as? ViewGroup)?.runCatching {
            removeView(this@TormeraAdView)
        }

        this.visibility = GONE
        // Resetting shown lets a later show() pass its guard, but with the action listener cleared
        // below, nothing becomes visible until updateListener() supplies one.
        shown.set(false)

        this.setOnClickListener(null)
        getContainer.setOnClickListener(null)

        // The listener is told before its reference is dropped; after this, show() and hide()
        // reach no action listener.
        actionListener?.onViewDestroyed(this)
        actionListener = null
        activity = null
    }

    /**
     * Acts only on the first call; later calls are ignored while notchSupport is set, even when
     * they pass a different activity.
     */
    fun enableAutomaticNotchSupport(activity: Activity) {
        logger.e { "notchSupport - enable" }

        if (notchSupport == null) {
            val fullscreenUIManager =
                FullscreenUIManager()

            // Stores the window's current cutout mode in the activity's intent extras under a
            // fixed key, or null below Android R.
            activity.intent.putExtra(
                "pAOKCM",
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Follows ContextWrapper base contexts until an Activity is reached, then
                    // reads its window's layoutInDisplayCutoutMode.
                    var ctx = activity as Context?
                    while (ctx != null && ctx !is Activity) {
                        ctx = (ctx as? ContextWrapper)?.baseContext
                    }
                    (ctx as? Activity)?.window?.attributes?.layoutInDisplayCutoutMode
                } else {
                    null
                },
            )

            // notchSupport is assigned only after attach() returns, so if attach() throws, a later
            // call tries again.
            fullscreenUIManager.attach(activity)
            notchSupport = fullscreenUIManager
        }
    }

    /**
     * Acts only while shown; the activity is cleared before onStop(), so any tap after hiding
     * reports a null activity.
     */
    fun hide() {
        logger.e { "hide attempt - ${hashCode()}" }

        if (!shown.getAndSet(false)) return
        activity = null
        actionListener?.onStop()

        visibility = GONE
    }

    /**
     * Checked shows the icon and hides the label, unchecked does the reverse; INVISIBLE keeps both
     * in the layout so nothing shifts.
     */
    internal fun onInstallClickUpdateUI(isChecked: Boolean) {
        ctaTextView.visibility = if (isChecked) INVISIBLE else VISIBLE
        ctaIconView.visibility = if (isChecked) VISIBLE else INVISIBLE
    }

    /**
     * Recomputes bounds only on the first layout, after an orientation change, or after
     * onPositionUpdated(); every other pass returns once the children are laid out.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        logger.v()

        val orientation = resources.configuration.orientation

        if (!positionChanged && orientation == lastOrientation) return

        positionChanged = false

        lastOrientation = orientation

        // bounds now holds this view's position relative to its parent.
        bounds = Rect(left, top, right, bottom)

        notchSupport?.let {
            // The manager computes insets for these bounds with a zero base rect, and the code
            // below converts them from dp to pixels.
            val insets = it.computeInsets(context, Rect(0, 0, 0, 0), bounds)

            logger.e { "$bounds - insets = $insets" }

            val params = layoutParams as LayoutParams

            // Branches on gravity flags checked through GravityMatchLambda: a horizontally
            // centered view moves on y, to bounds.top plus the top inset for TOP or minus the
            // bottom inset for BOTTOM; a vertically centered view moves on x with the left or
            // right inset. For example, top 0 with a 24 dp top inset gives y = dpToPx(24).
            GravityMatchLambda(params).run {
                if (invoke(Gravity.CENTER_HORIZONTAL)) {
                    if (invoke(Gravity.TOP)) {
                        y = bounds.top.toFloat() + dpToPx(insets.top)
                    } else if (invoke(Gravity.BOTTOM)) {
                        y = bounds.top.toFloat() - dpToPx(insets.bottom)
                    }
                } else if (invoke(Gravity.CENTER_VERTICAL)) {
                    if (invoke(Gravity.START)) {
                        x = bounds.left.toFloat() + dpToPx(insets.left)
                    } else if (invoke(Gravity.END)) {
                        x = bounds.left.toFloat() - dpToPx(insets.right)
                    }
                }
            }

            // The extra pass this requests returns early, because positionChanged is false again
            // and the orientation matches lastOrientation.
            requestLayout()
        }
    }

    /**
     * The logged bounds are the values from before the layout pass this triggers.
     */
    fun onPositionUpdated() {
        logger.e { "onPositionUpdated - view positions = ${bounds}" }
        positionChanged = true
        requestLayout()
    }

    /**
     * The activity is stored even when the view is already shown, so a repeat call changes the
     * activity reported on taps. If there is no action listener or onStart() returns false, shown
     * stays true and the view stays hidden, so further show() calls do nothing until hide() or
     * destroy().
     */
    fun show(activity: Activity) {
        logger.e { "show attempt - ${hashCode()}" }

        this.activity = activity

        if (shown.getAndSet(true)) return

        actionListener?.let { actionListener ->
            if (actionListener.onStart()) {
                visibility = VISIBLE
            }
        }
    }

    /**
     * The icon is the loaded ImageBitmap when the result succeeded and holds one; otherwise it is
     * the bundled reward drawable, which the !! requires to exist.
     */
    internal fun updateContent(adViewContext: AdViewContext) {
        appNameView.text = adViewContext.appName
        ((adViewContext.localImage?.result
            ?.getOrNull() as? ImageBitmap)?.asAndroidBitmap()
            ?: ResourcesCompat.getDrawable(context.resources, R.drawable.reward, null)!!
                .toBitmap())
            .also {
                appIconView.setImageBitmap(it)
                appIconView.clipToOutline = true
            }
        // Applies the context's checked state to the label and icon pair.
        onInstallClickUpdateUI(adViewContext.isBannerChecked)

        // Rebinds both click targets to the context's click listener, replacing any set by
        // copyContentFromExistingView().
        this.setOnClickListener {
            notifyFullscreenCtaClicked(adViewContext, this, it)
        }
        this.getContainer.setOnClickListener {
            notifyCtaBannerClicked(adViewContext, this, it)
        }
    }

    /**
     * After destroy(), this restores an action listener, which lets show() reveal the view again.
     */
    internal fun updateListener(
        adViewActionListener: AdViewActionListener,
        listener: AdViewListener,
    ) {
        actionListener = adViewActionListener
        viewListener = listener
    }

    /**
     * The dispatchers read adView.activity at tap time, not when the listener was bound, so a tap
     * after hide() or destroy() passes null.
     */
    companion object {
        private fun notifyFullscreenCtaClicked(
            clickListener: AdViewClickListener,
            adView: TormeraAdView,
            it: View,
        ) {
            clickListener.onAdViewClicked(
                adView.activity,
                GestureType.TAP,
                PlacementKind.FULLSCREEN_CTA_BANNER
            )
        }

        private fun notifyCtaBannerClicked(
            clickListener: AdViewClickListener,
            adView: TormeraAdView,
            it: View,
        ) {
            clickListener.onAdViewClicked(adView.activity, GestureType.TAP, PlacementKind.CTA_BANNER)
        }

        private fun notifyFullscreenCtaClicked(
            adViewContext: AdViewContext,
            adView: TormeraAdView,
            it: View,
        ) {
            adViewContext.clickListener.onAdViewClicked(
                adView.activity,
                GestureType.TAP,
                PlacementKind.FULLSCREEN_CTA_BANNER
            )
        }

        private fun notifyCtaBannerClicked(
            adViewContext: AdViewContext,
            adView: TormeraAdView,
            it: View,
        ) {
            adViewContext.clickListener.onAdViewClicked(adView.activity, GestureType.TAP, PlacementKind.CTA_BANNER)
        }
    }
}
