/*
 * Implements a pausable one-shot countdown that runs onFinished on mainDispatcher once the total
 * running time passes the duration. Calling cancel pauses the timer and banks the time already
 * run. Calling start resumes with only the time that is left.
 */
package io.tormera.sdk

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CountdownTimer(
    durationMillis: Long,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val onFinished: suspend () -> Unit,
) {
    /**
     * The total is one more than the duration, so 5000 becomes 5001 ms.
     */
    internal val elapsedMillis: Long = durationMillis + 1
    private var tickJob: Job? = null
    private var startMillis = 0L

    var elapsedDuringPause = 0L

    fun cancel() {
        // Does nothing when the timer is not running, so repeated cancels never add time twice.
        tickJob ?: return

        tickJob?.cancel()
        tickJob = null

        val currentMillis = Date().time
        // For example, a run started at 1000 and cancelled at 3000 adds 2000 ms.
        elapsedDuringPause += currentMillis - startMillis
    }

    fun start() {
        if (tickJob != null || elapsedDuringPause >= elapsedMillis) return

        tickJob = CoroutineScope(ioDispatcher).launch {
            startMillis = Date().time

            // For example, with a 5001 ms total and 2000 ms banked, the timer waits 3001 ms.
            val remainingMillis = elapsedMillis - elapsedDuringPause
            delay(remainingMillis)

            withContext(mainDispatcher) {
                // Setting the banked time to the total makes every later start return at once.
                tickJob = null
                elapsedDuringPause = elapsedMillis
                onFinished()
            }
        }
    }
}
