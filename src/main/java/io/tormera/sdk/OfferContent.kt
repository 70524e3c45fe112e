/*
 * Models what a claim screen shows: either a status of the offer (idle, failed, completed) or a
 * product offer with an image or a price. Button and message texts are functions of Context, so
 * they are resolved when displayed rather than stored as strings.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

internal sealed class OfferContent {

    sealed class OfferStatus : OfferContent() {

        object OfferStatusIdle : OfferStatus()

        object OfferStatusFailed : OfferStatus()

        object OfferStatusCompleted : OfferStatus()
    }

    sealed class ProductOffer : OfferContent() {

        /**
         * The image may be null, so a display must handle an offer without a loaded bitmap.
         */
        class ImageProductOffer(
            val iconResId: Int,
            val productName: String,
            val image: ImageBitmap?,
            val messageText: (Context) -> String,
            val productButtonText: (Context) -> String
        ) : ProductOffer()

        class PriceProductOffer(
            productId: String,
            val productName: String,
            val image: ImageBitmap?,
            val productPrice: String?,
            val productPriceText: (Context) -> String,
            val productButtonText: (Context) -> String
        ) : ProductOffer()
    }
}

// The claim screens' names for the two offers.
internal typealias ImageProductOffer = OfferContent.ProductOffer.ImageProductOffer
internal typealias PlainProductOffer = OfferContent.ProductOffer.PriceProductOffer
