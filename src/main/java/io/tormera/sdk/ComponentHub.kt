package io.tormera.sdk

class ComponentHub(private val logger: Logger) : SessionHost {

    lateinit var event: AdService

    override val session: AdService
        get() = event

    lateinit var reward: EventDao

    override val settings: EventDao
        get() = reward

    lateinit var analytics: AdController

    override val adUnit: AdController
        get() = analytics

    lateinit var advertising: CampaignDao

    override val campaignDao: CampaignDao
        get() = advertising

    override fun clear() {
        logger.d("clear components")
        // Each getter reads a lateinit field, so calling clear before all four are assigned throws
        // UninitializedPropertyAccessException.
        for (component in listOf(
            campaignDao, session,
            settings, adUnit
        )) {
            component.clear()
        }
    }
}
