/*
 * Forwards each lifecycle call to every wrapped PlayerLifecycle in list order, so an empty list
 * does nothing.
 */
package io.tormera.sdk

data class DataSynchronizerGroup(
    private val synchronizers: List<PlayerLifecycle>
) : PlayerLifecycle {
    override fun start() {
        synchronizers.forEach { it.start() }
    }

    override fun pause() {
        synchronizers.forEach { it.pause() }
    }

    override fun release() {
        synchronizers.forEach { it.release() }
    }
}
