package io.tormera.sdk

// The banner's other names for classes of the tree.
internal typealias ProcessOwner = BannerAdRoller
internal typealias BannerAdPicker = PendingAdLoader
internal typealias BannerRefreshPolicy = AdFilterFactory
