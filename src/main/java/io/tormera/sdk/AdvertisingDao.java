/*
 * Base type for the advertising store: a list source over StorableAdvertising rows, adding nothing
 * of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

public abstract class AdvertisingDao extends ListSourceBase<StorableAdvertising> {
}
