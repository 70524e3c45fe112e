/*
 * An AdSelector for the given picker type whose sorter drops every ad carrying an in-app purchase,
 * so only ads with a null inAppPurchase stay selectable.
 */
package io.tormera.sdk

internal class PendingAdLoader(type: AdPickerType, storage: AdStorage, factory: StoreFactory, repository: CampaignDaoProvider, logger: Logger) :
    AdSelector(
        type,
        storage,
        factory,
        repository,
        logger,
        sorter = PendingAdFilter,
    ) {

    private object PendingAdFilter : (List<Ad>) -> List<Ad> {
        override fun invoke(ads: List<Ad>): List<Ad> {
            return ads.filter { it.inAppPurchase == null }
        }
    }
}
