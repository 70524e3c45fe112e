/*
 * Hands the list's elements to the consumer one at a time, in list order. An empty list makes no
 * calls.
 */
package io.tormera.sdk

suspend fun forEachSuspend(
    consumer: StringConsumer,
    list: List<String>
) {
    for (element in list) {
        consumer.consume(element)
    }
}
