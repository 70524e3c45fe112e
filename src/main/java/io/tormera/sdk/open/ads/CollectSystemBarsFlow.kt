/*
 * Collects the view model's soundOffFlow and reapplies the system bars on each emission. The
 * emitted value is ignored because updateSystemBars reads the flow itself.
 */
package io.tormera.sdk.open.ads

import kotlinx.coroutines.flow.FlowCollector

internal class CollectSystemBarsFlow(
    private val activity: AdActivity
) {
    suspend fun collect() {
        activity.getViewModel().soundOffFlow.collect(
            SystemBarsCollector(activity = activity)
        )
    }

    private class SystemBarsCollector(private val activity: AdActivity) :
        FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            activity.updateSystemBars()
        }
    }
}
