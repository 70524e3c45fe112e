package io.tormera.sdk

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal abstract class CallbackRegistry<T: Any>(
    private val logger: Logger,
) {

    private val listeners: ConcurrentHashMap<String, (T) -> Unit> = ConcurrentHashMap()

    /**
     * Each call gets a fresh random key, so a block registered twice is kept twice and cancelling
     * removes only its own entry.
     */
    fun register(block: (T) -> Unit) : Subscription {
        val identifier = UUID.randomUUID().toString()

        logger.d("register - identifier = $identifier")

        listeners[identifier] = block

        return Subscription {
            listeners.remove(identifier)
        }
    }

    class Subscription (
        val onCancel: () -> Unit
    )
}
