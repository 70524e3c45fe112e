/*
 * Holds a no-argument block in a mutable field, so it can be swapped after construction.
 */
package io.tormera.sdk

internal class DeferredBlock(@JvmField var block: () -> Unit)
