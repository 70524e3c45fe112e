/*
 * Derives logger tags from Kotlin simple names: tagOf and logTag are aliases of loggerTag,
 * ClassLogger takes a class's tag and ClassReference takes a given string.
 */
package io.tormera.sdk

/** A class's simple name, empty for classes without one (anonymous classes). */
internal val Class<*>.simpleNameOrEmpty: String get() = kotlin.simpleName ?: ""

internal fun loggerTag(c: Class<*>): String = c.simpleNameOrEmpty
internal fun tagOf(c: Class<*>): String = loggerTag(c)
internal fun logTag(c: Class<*>): String = loggerTag(c)
/**
 * Uses the runtime class, so a subclass instance is tagged with its own name.
 */
internal val Any.logTag: String get() = loggerTag(javaClass)

internal inline fun <reified T> TaggedLogger(): TaggedLogger = TaggedLogger(loggerTag(T::class.java))

internal class ClassLogger(override val logTag: String) : Logger {
    constructor(c: kotlin.reflect.KClass<*>) : this(loggerTag(c.java))
}

internal class ClassReference(override val logTag: String) : Logger
