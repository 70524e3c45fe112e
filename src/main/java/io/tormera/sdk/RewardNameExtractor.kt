package io.tormera.sdk

/**
 * Maps a reward to its id, returned as Any.
 */
internal object RewardNameExtractor : (Reward2) -> Any {
    override fun invoke(input: Reward2): Any {
        return input.id
    }
}
