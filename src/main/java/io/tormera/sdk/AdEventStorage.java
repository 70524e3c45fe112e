/*
 * Fixes ListSourceBase's element type to StorableAdvertisingEvent and adds no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent;

public abstract class AdEventStorage extends ListSourceBase<StorableAdvertisingEvent> {
}
