package io.tormera.sdk

/**
 * Host callbacks of a banner made by createBanner: a failure to show (also sent once, synchronously,
 * before createBanner returns null) and the impression id of every rotation.
 */
interface AdViewListener {
    fun onShowFailed(error: ShowError)

    fun onShowImpression(impressionId: String)
}
