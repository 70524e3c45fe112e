package io.tormera.sdk

/**
 * Declares no overrides, so only Logger's default members apply here.
 */
internal class TaggedLogger(val logTag: String) : Logger
