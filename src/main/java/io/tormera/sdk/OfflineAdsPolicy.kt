/*
 * Format loader that allows loading only while the network is connected.
 */
package io.tormera.sdk

internal class OfflineAdsPolicy(
    private val breathMonitor: io.tormera.sdk.BreathMonitor,
    private val logger: Logger
) : io.tormera.sdk.FormatLoader {
    /**
     * Returns success(true) when connected; otherwise it logs this loader and returns a failure
     * carrying ShowError OFFLINE_ADS_DISABLED.
     */
    override fun load(type: io.tormera.sdk.AdFormat): kotlin.Result<Boolean> {
        return if (breathMonitor.state.network.connected) {
            kotlin.Result.success(true)
        } else {
            logger.D(this)
            kotlin.Result.failure(
                io.tormera.sdk.ShowError(
                    io.tormera.sdk.ShowError.Type.OFFLINE_ADS_DISABLED
                )
            )
        }
    }
}
