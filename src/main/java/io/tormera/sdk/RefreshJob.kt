package io.tormera.sdk

suspend fun refreshAppSheet(item: AppSheetManager.Item, manager: AppSheetManager) {
    val appSheetState = item.appSheet.loadAd(manager.context, item.storeProduct)
    manager.logger.log("appSheet.refresh.appSheetState: ${appSheetState}.")
    // remove() hands back the listener, so it fires once; an absent listener is only logged.
    manager.listeners.remove(item.storeProduct.appName)?.invoke(appSheetState)
        ?: manager.logger.log("appSheet.refresh.noListener: ${item.storeProduct.appName}")
}
