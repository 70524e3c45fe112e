/*
 * Supplies the CampaignDao used for campaign storage.
 */
package io.tormera.sdk;

public interface CampaignDaoProvider {

    CampaignDao getCampaignDao();
}
