/*
 * Combines the session, campaign DAO, ad unit and clearing contracts, and adds an EventDao getter.
 */
package io.tormera.sdk;

public interface SessionHost extends SessionProvider, CampaignDaoProvider, AdUnitProvider, ClearableDao {
    EventDao getSettings();
}
