/*
 * Reloads an item's app sheet and passes the state to the listener keyed by app name, removing it
 * so it runs once.
 */
package io.tormera.sdk

import android.content.Context

internal suspend fun RefreshJob(item: AppSheetManager.Item, context: Context, logger: Logger, listeners: MutableMap<String, (SheetState) -> Unit>) {
    val appSheetState = item.appSheet.loadAd(context, item.storeProduct)
    logger.log("appSheet.refresh.appSheetState: ${appSheetState}.")
    listeners.remove(item.storeProduct.appName)?.invoke(appSheetState)
        ?: logger.log("appSheet.refresh.noListener: ${item.storeProduct.appName}")
}
