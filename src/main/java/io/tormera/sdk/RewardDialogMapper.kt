package io.tormera.sdk

import android.content.Context

/**
 * Turns the offer a claim screen shows into the texts and image of its panel, resolving the texts
 * with [Context]. A bare status (idle, failed, completed) has no product: empty texts, no image.
 */
internal object RewardDialogMapper {
    fun toDialogState(state: OfferContent, context: Context): ClaimRewardContent = when (state) {
        // The claim stage: the reward count is the button's prefix, the message sits under it.
        is OfferContent.ProductOffer.ImageProductOffer -> ClaimRewardContent(
            state, state.productName, state.messageText(context), state.productButtonText(context),
            state.productName, null, state.iconResId, state.image,
        )
        // The purchase stage: the price text is the message, the price labels the product's button.
        is OfferContent.ProductOffer.PriceProductOffer -> ClaimRewardContent(
            state, state.productName, state.productPriceText(context), state.productButtonText(context),
            state.productName, state.productPrice, null, state.image,
        )
        is OfferContent.OfferStatus -> ClaimRewardContent(state, "", null, "", null, null, null, null)
    }
}
