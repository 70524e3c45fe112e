package io.tormera.sdk

// T4: the banner's other names for classes of the tree (gap list, "Names").
internal typealias ProcessOwner = BannerAdRoller
internal typealias BannerAdPicker = PendingAdLoader
internal typealias BannerRefreshPolicy = AdFilterFactory
