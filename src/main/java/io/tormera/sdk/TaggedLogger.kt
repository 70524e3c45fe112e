package io.tormera.sdk

/**
 * Overrides only the tag, so Logger's default members apply here.
 */
internal class TaggedLogger(override val logTag: String) : Logger
