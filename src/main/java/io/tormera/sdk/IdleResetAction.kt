/*
 * Shared callback that puts TormeraAds state back to IDLE.
 */
package io.tormera.sdk

internal class IdleResetAction: () -> Unit {
    override fun invoke() {
        TormeraAds.state = TormeraAds.State.IDLE
    }

    companion object {
        val instance = IdleResetAction()
    }
}
