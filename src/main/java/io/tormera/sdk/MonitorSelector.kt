/*
 * Reads the current playerLifecycle value from a MonitorRegistry state and is shared through
 * instance.
 */
package io.tormera.sdk

internal class MonitorSelector : Function1<MonitorRegistry.State, Any?>{
    companion object{
        val instance = MonitorSelector()
    }

    override fun invoke(p1: MonitorRegistry.State): Any? {
        return p1.playerLifecycle.value
    }

}
