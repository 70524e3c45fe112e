/*
 * Maps a reward to its id, returned typed as Any.
 */
package io.tormera.sdk

internal object RewardNameExtractor : (Reward) -> Any {
    override fun invoke(input: Reward): Any {
        return input.id
    }
}
