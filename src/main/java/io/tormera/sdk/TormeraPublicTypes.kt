package io.tormera.sdk

/** A reward the user earned, named by the id of the ad or stored reward it came from. */
data class TormeraReward(val id: String)

/** An ad the SDK shows, known by its object id. */
interface TormeraAd {
    val objectId: String
}

/** An ad that carries a reward (its reward id is the ad's own member). */
interface Rewardable

/** Settings about the game's user; the identifier is sent as client_user_id when set. */
class TormeraSdkSettings(var userIdentifier: String? = null)

/** The user's privacy choices, sent with each request; null when the game has not set them. */
class TormeraPrivacySettings(var doNotSell: Boolean? = null, var hasUserConsent: Boolean? = null)
