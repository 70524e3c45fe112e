/*
 * Applies one BreathState snapshot to a ProcessOwner. App events stop or restart the roller.
 * Network events recheck permissions while the roller runs in the foreground. Banner install UI is
 * reset whenever the device is connected and the app is in the foreground.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

internal class BreathStateCollector(
    private val breathState: BreathState,
    private val controller: ProcessOwner,
) {

    fun collect() {
        with(breathState) {
            if (this.trigger == EventSource.APP) {
                when (app.type) {
                    AppStateMonitor.State.Type.BACKGROUND -> {
                        controller.isAttached = false

                        // ready records that the roller was running when the app went to the
                        // background, so the foreground branch knows to restart it.
                        if (controller.running.get()) {
                            controller.ready = true
                            controller.stopRoller()
                        }
                    }

                    AppStateMonitor.State.Type.FOREGROUND -> {
                        controller.isAttached = true

                        if (controller.ready) {
                            controller.ready = false

                            // The roller restarts only if validation succeeds; ready is already
                            // cleared, so a failed check is not retried on the next foreground
                            // event.
                            if (controller.validateAdPermissions().isSuccess) {
                                controller.startRoller()
                            }
                        }
                    }

                    else -> {}
                }
            }

            if (this.trigger == EventSource.NETWORK) {
                if (app.type == AppStateMonitor.State.Type.FOREGROUND && controller.running.get()) {
                    controller.validateAdPermissions()
                }
            }

            // This runs for every trigger, not only NETWORK.
            if (this.network.connected && this.app.type == AppStateMonitor.State.Type.FOREGROUND) {
                controller.banners.forEach { it.view.onInstallClickUpdateUI(false) }
            }
        }
    }
}
