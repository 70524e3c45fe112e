/*
 * Picks one ad for a placement: it loads campaigns, orders them with the injected sorter, builds a
 * session for each ad's asset URL, and returns the top-scoring ad not picked before. Picked ids
 * are kept in a per-placement history that is saved after each call, so repeated calls rotate
 * through the ads.
 */
package io.tormera.sdk

import kotlinx.coroutines.Dispatchers

internal abstract class AdSelector(
    private val placement: AdPickerType,
    private val storeFactory: AdStorage,
    private val urlBuilder: AdSessionFactory,
    private val dataSource: CampaignDaoProvider,
    private val logger: Logger,
    private val sorter: (List<Ad>) -> List<Ad>,
) {
    private val history = storeFactory.getAdPicker(placement)

    suspend fun selectAd(): AdResponse? {
        val rawAds = dataSource.getCampaignDao().getCampaigns()
        var ads: List<Ad> = sorter(rawAds)

        logger.log(LogLevel.DEBUG, "pick - filtered ${ads.joinToString { "${it.id}" }}")

        var list = ads.map {
            val assetPath = it.assetPath
            val dspType = it.type
            // An ad missing its type or asset path gets a null session and is dropped below.
            AdResponse(it, if (dspType != null && assetPath != null) {
                val url = urlBuilder.baseUrl + "/" + assetPath
                when (dspType) {
                    Advertising.AdType.VAST -> SessionManager(
                        url,
                        VastSessionHandlerFactory(tagOf(SessionManager::class.java)),
                        Dispatchers.Main
                    )
                }
            } else { null })
        }

        list = list.filter { it.session != null }

        var filteredList = list.filter { !history.selected.contains(it.ad.id) }
        // When every playable ad was already picked, the history resets and all of them become
        // eligible again.
        if(filteredList.isEmpty()) {
            logger.log(LogLevel.DEBUG, "pick - filteredList is empty")
            history.selected.clear()
            filteredList = list
        }

        var picked: AdResponse? = null
        // Ties in score go to the first ad in sorter order.
        filteredList.maxByOrNull { it.ad.config.score() }?.let {
            picked = it
        }

        if (picked?.ad?.id != null) {
            logger.log(LogLevel.DEBUG, "pick - picked ${picked!!.ad.id}")
            history.selected.add(picked!!.ad.id!!)
        }

        storeFactory.setAdPicker(placement, history)

        return picked
    }
}
