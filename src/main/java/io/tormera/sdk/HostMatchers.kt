package io.tormera.sdk

/**
 * Adjust and AppsFlyer match on a bare name, Tormera on its full domain.
 */
fun String.isAdjust(): Boolean = isHostMatching(this, "adjust")

internal fun String.isTormera(): Boolean = isHostMatching(this, "tormera.io")

fun String.isAppsFlyer(): Boolean = isHostMatching(this, "appsflyer")
