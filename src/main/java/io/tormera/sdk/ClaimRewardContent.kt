package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Nullable fields are optional parts; title and buttonText are always present.
 */
internal data class ClaimRewardContent(
    val state: OfferContent,
    val title: String,
    val message: String?,
    val buttonText: String,
    val productName: String?,
    val productButtonText: String?,
    val buttonNumber: Int?,
    val icon: ImageBitmap?,
) {
    /** The line under the claim button: the offer's message. */
    val buttonSubtitle: String? get() = message
}
