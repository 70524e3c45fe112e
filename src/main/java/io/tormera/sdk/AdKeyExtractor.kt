/*
 * Maps an ad to its id, for use as a string key function.
 */
package io.tormera.sdk

internal object AdKeyExtractor : (Advertising) -> String {
    override fun invoke(ad: Advertising): String {
        return ad.id
    }
}
