package io.tormera.sdk

/**
 * What a TormeraAdView tells its roller: show() asks onStart() whether the banner may become
 * visible, hide() calls onStop(), destroy() calls onViewDestroyed().
 */
internal interface AdViewActionListener {
    fun onStart(): Boolean

    fun onStop()

    fun onViewDestroyed(view: TormeraAdView)
}
