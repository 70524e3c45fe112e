/*
 * Builds a coroutine dispatcher backed by one named thread, so tasks sent to it run one at a time
 * in order.
 */
package io.tormera.sdk

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object SingleThreadDispatcherFactory {
    fun createDispatcher(
        threadName: String
    ): ExecutorCoroutineDispatcher {
        val executor = Executors.newSingleThreadExecutor {
            Thread(it, threadName)
        }
        return executor.asCoroutineDispatcher()
    }
}
