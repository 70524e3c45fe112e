/*
 * Shared function object that returns the localized buy label.
 */
package io.tormera.sdk

import android.content.Context

internal object BuyLabelProvider : (Context) -> String {
    override fun invoke(context: Context): String {
        return context.getString(R.string.buy)
    }
}
