/*
 * Binds an ad format and object id to its advertising data.
 */
package io.tormera.sdk

open class TormeraAdImpl internal constructor(
    val type: AdFormat,
    override val objectId: String,
    internal val advertising: Advertising,
) : TormeraAd {

}
