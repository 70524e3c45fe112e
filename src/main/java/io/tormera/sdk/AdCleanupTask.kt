package io.tormera.sdk

/**
 * Run once the ad activity is gone: the cache cleaner drops the assets no stored ad needs any
 * more.
 */
internal class AdCleanupTask(private val viewModel: PlaybackViewModel) {
    suspend operator fun invoke() {
        viewModel.communication.cacheCleaner.cleanUp()
    }
}
