/*
 * Fixes ListSourceBase's element type to StorableReward and adds no members of its own.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableReward;

public abstract class RewardStorage extends ListSourceBase<StorableReward> {
}
