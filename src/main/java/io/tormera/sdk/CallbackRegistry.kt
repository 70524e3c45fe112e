/*
 * Keeps observer callbacks in a map keyed by a random UUID, and register returns a Subscription
 * whose cancel removes that entry. subscribe, observeState and addStateChangeHandler only call
 * register. stop runs stopObserving and then unregisterCallback, and both do nothing unless a
 * subclass overrides them.
 */
package io.tormera.sdk

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

abstract class CallbackRegistry<T: Any>(
    private val logger: Logger,
) {

    protected val observers: ConcurrentHashMap<String, (T) -> Unit> = ConcurrentHashMap()

    fun register(block: (T) -> Unit) : Subscription {
        val identifier = UUID.randomUUID().toString()

        logger.d("register - identifier = $identifier")

        observers[identifier] = block

        // Calling unsubscribe again removes nothing further.
        return Subscription {
            observers.remove(identifier)
        }
    }

    fun subscribe(block: (T) -> Unit): Subscription = register(block)
    fun observeState(block: (T) -> Unit): Subscription = register(block)
    fun addStateChangeHandler(block: (T) -> Unit): Subscription = register(block)

    /** Starts watching the source; stop ends it (stopObserving, then unregisterCallback). */
    open fun start() {}
    open fun stop() {
        stopObserving()
        unregisterCallback()
    }
    open fun stopObserving() {}
    open fun unregisterCallback() {}

    class Subscription (
        val onCancel: () -> Unit
    ) {
        fun unsubscribe() = onCancel()
    }
}
