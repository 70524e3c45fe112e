/*
 * Pings each URL in list order, awaiting each before the next.
 */
package io.tormera.sdk

object StringListProcessor {
    suspend fun processAll(processor: HttpUploader, urls: List<String>) {
        urls.forEach {
            processor.sendPing(it)
        }
    }
}
