package io.tormera.sdk

/**
 * Ad selector whose source ads pass through AdFilter first.
 */
internal class FilteredAdStore(
    type: AdPickerType,
    storage: StoreStorage,
    factory: StoreFactory,
    repository: CampaignGateway,
    logger: Logger,
) : AdSelector(
    type = type,
    storage = storage,
    factory = factory,
    repository = repository,
    recorder = logger,
    sourceFilter = AdFilter
)
