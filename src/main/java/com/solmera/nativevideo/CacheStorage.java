/*
 * Keeps cached ads in memory under two indexes that must stay in step: a queue per ad key, newest
 * first and capped at maxAdsPerKey, and a map from creative key to the single ad holding that
 * creative. The add and remove methods update both maps and return the ads they dropped without
 * deleting their files. Keys come from RewardedAdCache.resolveCreativeKey and resolveAdKey, so
 * lookups and removals match only when callers resolve keys the same way.
 */
package com.solmera.nativevideo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CacheStorage {
    /**
     * The head of each queue holds the newest ad; addToCache pushes to the front and evicts from
     * the tail.
     */
    private final Map<String, ArrayDeque<CachedAd>> cachedAdsByKey = new HashMap<>();
    /**
     * Holds at most one ad per creative key; a newer ad with the same key replaces the older one.
     */
    private final Map<String, CachedAd> cachedAdsByCreative = new HashMap<>();
    private final int maxAdsPerKey;

    CacheStorage(int maxAdsPerKey) {
        this.maxAdsPerKey = maxAdsPerKey;
    }

    void clear() {
        cachedAdsByKey.clear();
        cachedAdsByCreative.clear();
    }

    /**
     * Drops the whole queue for the key and removes each of its ads from the creative map; the
     * two-argument remove leaves an entry alone if it now points at a different ad.
     */
    List<CachedAd> removeByAdKey(String adKey) {
        if (adKey == null) {
            return new ArrayList<>();
        }
        ArrayDeque<CachedAd> queue = cachedAdsByKey.remove(adKey);
        if (queue == null || queue.isEmpty()) {
            return new ArrayList<>();
        }
        List<CachedAd> removed = new ArrayList<>(queue.size());
        for (CachedAd ad : queue) {
            if (ad == null) {
                continue;
            }
            removed.add(ad);
            String creativeId = RewardedAdCache.resolveCreativeKey(ad.creativeId);
            if (creativeId != null) {
                cachedAdsByCreative.remove(creativeId, ad);
            }
        }
        return removed;
    }

    /**
     * Looks the ad up by creative, then recomputes its ad key from its type and format to find its
     * queue; an emptied queue is removed so that no empty entry is left in the map.
     */
    CachedAd removeByCreativeId(String creativeId) {
        String creativeKey = RewardedAdCache.resolveCreativeKey(creativeId);
        if (creativeKey == null) {
            return null;
        }
        CachedAd removed = cachedAdsByCreative.remove(creativeKey);
        if (removed == null) {
            return null;
        }
        String adKey = RewardedAdCache.resolveAdKey(removed.adType, removed.adFormat);
        ArrayDeque<CachedAd> queue = cachedAdsByKey.get(adKey);
        if (queue != null) {
            queue.remove(removed);
            if (queue.isEmpty()) {
                cachedAdsByKey.remove(adKey);
            }
        }
        return removed;
    }

    /**
     * When a creative key resolves, it takes precedence over the type. Otherwise this returns
     * the newest ad of the type without checking isValid(). Ads are keyed by their format when they
     * have one, so every key is searched; with no type the "default" key is used.
     */
    CachedAd getCachedAd(String creativeId, String adType) {
        String creativeKey = RewardedAdCache.resolveCreativeKey(creativeId);
        if (creativeKey != null) {
            return cachedAdsByCreative.get(creativeKey);
        }
        // A type search scans every queue and keeps the latest createdAt, so an ad stored under
        // its format key is still found; on ties, the first ad seen is kept.
        String type = LoadRequest.normalize(adType);
        if (type != null) {
            CachedAd newest = null;
            for (ArrayDeque<CachedAd> queue : cachedAdsByKey.values()) {
                for (CachedAd ad : queue) {
                    if (type.equals(ad.adType) && (newest == null || ad.createdAt > newest.createdAt)) {
                        newest = ad;
                    }
                }
            }
            return newest;
        }
        // Reached only when the type is null or blank after normalizing.
        String adKey = RewardedAdCache.resolveAdKey(null, adType);
        if (adKey == null) {
            return null;
        }
        ArrayDeque<CachedAd> queue = cachedAdsByKey.get(adKey);
        if (queue == null) {
            return null;
        }
        return queue.peekFirst();
    }

    /**
     * Checks only the head, so an invalid newest ad returns null even if older ads in the queue
     * are valid.
     */
    CachedAd getValidCachedForKey(String adKey) {
        ArrayDeque<CachedAd> queue = cachedAdsByKey.get(adKey);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        CachedAd ad = queue.peekFirst();
        return ad != null && ad.isValid() ? ad : null;
    }

    List<CachedAd> addToCache(String adKey, CachedAd ad) {
        // Example with maxAdsPerKey 2 and queue [B, A]: adding C gives [C, B, A], then A is
        // evicted from the tail and returned. If C shares a creative key with B, B is removed and
        // returned first, leaving [C, A].
        ArrayDeque<CachedAd> queue = cachedAdsByKey.computeIfAbsent(adKey, key -> new ArrayDeque<>());
        List<CachedAd> removed = new ArrayList<>();
        String creativeId = RewardedAdCache.resolveCreativeKey(ad.creativeId);
        if (creativeId != null) {
            CachedAd existing = cachedAdsByCreative.remove(creativeId);
            if (existing != null) {
                queue.remove(existing);
                removed.add(existing);
            }
            cachedAdsByCreative.put(creativeId, ad);
        }
        queue.addFirst(ad);
        while (queue.size() > maxAdsPerKey) {
            CachedAd evicted = queue.removeLast();
            if (evicted != null) {
                String evictedId = RewardedAdCache.resolveCreativeKey(evicted.creativeId);
                if (evictedId != null) {
                    // Uses the two-argument remove so that a creative entry now pointing at a
                    // newer ad is kept.
                    cachedAdsByCreative.remove(evictedId, evicted);
                }
                removed.add(evicted);
            }
        }
        return removed;
    }
}
