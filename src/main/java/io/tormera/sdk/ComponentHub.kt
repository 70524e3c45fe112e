/*
 * Holds four components assigned after construction and returns them through the SessionHost
 * getters. Reading a getter before its field is set throws UninitializedPropertyAccessException,
 * because the fields are lateinit.
 */
package io.tormera.sdk

internal class ComponentHub(private val logger: Logger) : SessionHost {

    lateinit var event: AdService

    override fun getSession(): AdService = event

    lateinit var reward: EventDao

    override fun getSettings(): EventDao = reward

    lateinit var analytics: Analytics

    override fun getAdUnit(): Analytics = analytics

    lateinit var advertising: CampaignDao

    override fun getCampaignDao(): CampaignDao = advertising

    override fun clear() {
        logger.d("clear components")
        for (component in listOf(
            campaignDao, session,
            settings, adUnit
        )) {
            component.clear()
        }
    }
}
