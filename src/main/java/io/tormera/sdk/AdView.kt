package io.tormera.sdk

/**
 * The four texts of a product's dialog (title or message, description, positive and negative
 * buttons), resolved from a context by AdViewFactory.createAdView.
 */
internal class AdView(
    val message: String,
    val description: String,
    val positiveText: String,
    val negativeText: String,
)
