/*
 * Shared base for ads built from an Advertising that has target app info. It copies that info into
 * its store-product fields and picks a reward click URL once, at construction.
 */
package io.tormera.sdk

import android.content.Context

internal sealed class BaseAd(val ad: Advertising) : ImageSource, StoreProduct {

    final override val appName: String
    private val packageName: String
    private val category: String?
    internal val rewardClickUrl: String?
    private val defaultInstallLabel: (Context) -> String = InstallLabelProvider
    internal val installLabel: (Context) -> String = { context -> defaultInstallLabel(context) }

    init {
        // Construction throws IllegalStateException when targetApp is null.
        val targetApp = checkNotNull(ad.targetApp) { "Target app info missing" }

        appName = targetApp.storeId
        packageName = targetApp.storeName
        category = targetApp.iconUrl

        // The first reward-click URL for which isTormera() is false wins; with no such URL the
        // value is null.
        rewardClickUrl = findRewardClickUrl()
    }

    override val key = appName
    override val title: String? = null
    override val description = packageName
    override val url = category
    override val lightUrlFactory = defaultInstallLabel
    override val darkUrlFactory = installLabel

    private fun findRewardClickUrl(): String? {
        return ad.urlsFor(AdEventType.REWARD_CLICK).firstOrNull { !it.isTormera() }
    }
}
