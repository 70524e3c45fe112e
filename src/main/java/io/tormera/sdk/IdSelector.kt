/*
 * Function object mapping a MonetizationReward to its id string.
 */
package io.tormera.sdk

internal object IdSelector : (MonetizationReward) -> String {
    override fun invoke(it: MonetizationReward) = it.id
}
