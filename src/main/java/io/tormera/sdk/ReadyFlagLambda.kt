package io.tormera.sdk

/**
 * A custom class implementing a suspending function type.
 *
 * @param owner The [PlaybackViewModel] instance.
 */
internal class ReadyFlagLambda(private val owner: PlaybackViewModel) : suspend () -> Unit {

    /**
     * Only ever sets the skip flag to true; nothing here resets it.
     */
    override suspend fun invoke() {
        owner.isSkipAllowed.value = true
    }
}
