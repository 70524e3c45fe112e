/*
 * Keeps change observers keyed by random ids and lets subclasses store items through handleItems,
 * handleChunk and flushPending. notifyObservers stores the items first, then runs each observer
 * whose registered class has the same simple name as at least one item. addObserver returns a
 * Subscription whose action removes that observer again.
 */
package io.tormera.sdk

import android.database.sqlite.SQLiteFullException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal abstract class ObserverRegistry<T : Any> {
    /**
     * A concurrent map lets observers be added or removed while notifyObservers iterates over
     * them.
     */
    private val observers = ConcurrentHashMap<String, Observer<T>>()

    protected abstract suspend fun handleChunk(chunk: List<String>)
    abstract suspend fun flushPending()

    // Notify observers with items
    suspend fun notifyObservers(vararg items: T) {
        try {
            handleItems(*items)
        } catch (_: SQLiteFullException) {
            // A full database is ignored; observers are still notified
        }

        if (items.isEmpty()) {
            return
        }

        for (observer in observers.values) {
            // Matching is by simple class name, not by class identity or subtyping.
            if (items.any { it::class.simpleName == observer.type.simpleName })
                observer.handler()
        }
    }

    // Passes the keys to handleChunk in chunks of 500
    suspend fun processInChunks(uniqueKeys: List<String>) {
        val chunkSize = 500
        // For 1,200 keys this gives chunks 0–499, 500–999 and 1000–1199; an empty list makes no
        // calls.
        for (i in 0 until uniqueKeys.size step chunkSize) {
            val chunk = uniqueKeys.subList(i, minOf(i + chunkSize, uniqueKeys.size))
            handleChunk(chunk)
        }
    }

    // Handles the items (implemented by subclasses)
    protected abstract suspend fun handleItems(vararg items: T)

    // Add an observer
    fun addObserver(type: Class<T>, changed: () -> Unit): Subscription {
        val id = UUID.randomUUID().toString()
        observers[id] = Observer(type, changed)
        return Subscription {
            observers.remove(id)
        }
    }

    data class Observer<T>(val type: Class<T>, val handler: () -> Unit)
}
