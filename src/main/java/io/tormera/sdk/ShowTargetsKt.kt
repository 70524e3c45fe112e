package io.tormera.sdk

fun Reward.createRenderer(): Renderer {
    // An in-app purchase takes precedence over a target app. An ad with neither throws.
    return if (ad.inAppPurchase != null) PurchaseRenderer(ad)
    else if (ad.targetApp != null) RedirectRenderer(id, ad)
    else throw IllegalStateException()
}

fun Ad.createPresenter(): Presenter {
    return if (inAppPurchase != null) PurchasePresenter(this)
    else if (targetApp != null) EndCardPresenter(this)
    else throw IllegalStateException()
}
