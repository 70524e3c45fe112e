/*
 * AdSelector preset to use AdFilter as its sorter, passing its other dependencies straight to the
 * superclass.
 */
package io.tormera.sdk

internal class FilteredAdStore(
    type: AdPickerType,
    storage: StoreStorage,
    factory: StoreFactory,
    repository: CampaignGateway,
    logger: Logger,
) : AdSelector(
    placement = type,
    storeFactory = storage,
    urlBuilder = factory,
    dataSource = repository,
    logger = logger,
    sorter = AdFilter
)
