package io.tormera.sdk

/**
 * [TormeraSettings] is a wrapper for SDK related and Privacy related settings holder.
 * */
class TormeraSettings {
    /**
     * This holder is used to hold non user related settings.
     * */
    val sdk: TormeraSdkSettings = TormeraSdkSettings()

    /**
     * This holder is used to hold user privacy related settings.
     * */
    val privacy: TormeraPrivacySettings = TormeraPrivacySettings()
}
