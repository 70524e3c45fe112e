package io.tormera.sdk

/** A reward's product as the claim screens key it: its renderer, identified by its key. */
internal object RewardMapper {
    fun toProduct(reward: MonetizationReward): ProductDisplay = reward.createRenderer()
}

internal fun ProductDisplay.id(): String = key

/** The kind of a product (store install: RewardedAd, in-app purchase: AdWrapper); one screen claims one kind. */
internal fun ProductDisplay.actionType(): Class<out ProductDisplay> = javaClass
