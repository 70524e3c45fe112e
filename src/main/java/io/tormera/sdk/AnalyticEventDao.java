/*
 * Abstract list source of StorableAnalyticEvent items that inherits from ListSourceBase without
 * adding members.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

public abstract class AnalyticEventDao extends ListSourceBase<StorableAnalyticEvent> {
}
