package io.tormera.sdk

/** Takes strings one at a time; it may suspend between them. */
fun interface StringConsumer {
    suspend fun consume(value: String)
}
