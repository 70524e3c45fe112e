package io.tormera.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** Holds the SDK's one Gson, with the adapters of its stored models. */
internal object TormeraSdk {
    @JvmField
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(PurchaseProduct::class.java, RewardPurchaseJsonAdapter())
        .registerTypeHierarchyAdapter(Advertising.Asset::class.java, AssetTypeAdapter())
        .create()
}

internal typealias ComponentProvider = TormeraSdk
internal typealias SdkCore = TormeraSdk
