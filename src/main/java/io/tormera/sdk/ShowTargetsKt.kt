/*
 * Selects which renderer or presenter to use based on the ad's contents.
 */
package io.tormera.sdk

internal fun Reward.createRenderer(): ImageSource {
    // If inAppPurchase is set, it takes precedence over targetApp; when neither is set, this
    // throws IllegalStateException.
    return if (ad.inAppPurchase != null) AdWrapper(ad)
    else if (ad.targetApp != null) RewardedAd(id, ad)
    else throw IllegalStateException()
}

/**
 * Same precedence here: inAppPurchase is checked first, then targetApp, otherwise it throws.
 */
internal fun Ad.createPresenter(): AdViewFactory {
    return if (inAppPurchase != null) PurchaseNoInternetDialog(this)
    else if (targetApp != null) EndScreenInstallButton(this)
    else throw IllegalStateException()
}
