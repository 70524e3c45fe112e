/*
 * Reports battery percentage and charging state to observers only when either one changes.
 * BatteryLevelReceiver turns each broadcast into numbers and calls onVisibilityChanged here, which
 * checks lastState before notifying. start and stop register and unregister that receiver on
 * mainDispatcher, and one flag guards both. Both read lateinit fields that only the secondary
 * constructor sets.
 */
package io.tormera.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BatteryMonitor(private val logger: Logger) : CallbackRegistry<BatteryMonitor.State>(logger), VisibilityListener {

    /**
     * Turns each battery broadcast into a percentage and a charging flag for its listener.
     */
    class BatteryLevelReceiver(val listener: VisibilityListener) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // level * 100 is integer math, then divided as a float: level 45 and scale 50 give
            // 4500 / 50.0 = 90.0, passed on as 90.
            val batteryPct: Float = level * 100 / scale.toFloat()
            val status: Int = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging. Any other status counts as not charging,
            // including -1 when the extra is absent.
            val isCharging: Boolean = status in arrayOf(
                BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_STATUS_FULL
            )
            listener.onVisibilityChanged(batteryPct.toInt(), isCharging)
        }
    }

    data class State(val percentage: Int, val isCharging: Boolean)

    lateinit var context: Context
    lateinit var batteryLevelReceiver: BatteryLevelReceiver
    lateinit var mainDispatcher: CoroutineDispatcher

    /** A monitor of the given context's battery, its receiver registered on mainDispatcher. */
    constructor(context: Context, logger: Logger, mainDispatcher: CoroutineDispatcher) : this(logger) {
        this.context = context.applicationContext
        this.batteryLevelReceiver = BatteryLevelReceiver(this)
        this.mainDispatcher = mainDispatcher
    }

    private val registered = AtomicBoolean(false)
    var lastState: State? = null
        private set

    override fun start() = registerReceiver()
    override fun stop() = unregisterReceiver()

    override fun onVisibilityChanged(percentage: Int, isCharging: Boolean) {
        when {
            (lastState?.percentage != percentage || lastState?.isCharging != isCharging) -> {
                val newState = State(percentage, isCharging)
                lastState = newState
                for (listener in observers.values) {
                    listener.invoke(newState)
                }
            }
        }
    }

    fun registerReceiver() {
        CoroutineScope(mainDispatcher).launch {
            // The flag flips before registering, so a second start while registered does nothing.
            if (registered.getAndSet(true)) return@launch

            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            context.registerReceiver(batteryLevelReceiver, intentFilter)
        }
    }

    fun unregisterReceiver() {
        CoroutineScope(mainDispatcher).launch {
            if (!registered.getAndSet(false)) return@launch

            context.unregisterReceiver(batteryLevelReceiver)
        }
    }
}
