/*
 * Immutable record of one ad load, built from raw caller strings. Each instance gets a random UUID
 * id and a creation timestamp. Most text fields pass through normalize, so blank input is stored
 * as null, while the listener object name and method name fall back to default names instead.
 */
package com.solmera.nativevideo;

import android.text.TextUtils;

import java.util.UUID;

final class LoadRequest {
    final String id;
    final String creativeId;
    final String videoUrl;
    final String endCardUrl;
    final String iconUrl;
    final String storeTarget;
    final String gameName;
    final String goName;
    final String callbackMethod;
    final String sourceAnalyticsId;
    final String sourceAuthId;
    final String sourceProjectId;
    final String campaign;
    final String adFormat;
    final String adType;
    final long createdAt;

    LoadRequest(
            String creativeId,
            String videoUrl,
            String endCardUrl,
            String iconUrl,
            String storeTarget,
            String gameName,
            String goName,
            String callbackMethod,
            String sourceAnalyticsId,
            String sourceAuthId,
            String sourceProjectId,
            String campaign,
            String adFormat,
            String adType
    ) {
        id = UUID.randomUUID().toString();
        this.creativeId = normalize(creativeId);
        this.videoUrl = normalize(videoUrl);
        this.endCardUrl = normalize(endCardUrl);
        this.iconUrl = normalize(iconUrl);
        this.storeTarget = normalize(storeTarget);
        this.gameName = normalize(gameName);
        // These two are not normalized: null or empty input gets the default name, but
        // whitespace-only or padded values are kept exactly as given.
        this.goName = TextUtils.isEmpty(goName) ? "NativeRewardedVideoListener" : goName;
        this.callbackMethod = TextUtils.isEmpty(callbackMethod) ? "OnNativeRewardedEvent" : callbackMethod;
        this.sourceAnalyticsId = normalize(sourceAnalyticsId);
        this.sourceAuthId = normalize(sourceAuthId);
        this.sourceProjectId = normalize(sourceProjectId);
        this.campaign = normalize(campaign);
        this.adFormat = normalize(adFormat);
        this.adType = normalize(adType);
        // Wall-clock milliseconds taken at construction.
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Trims the input, then maps null, empty and whitespace-only input to null. For example, "
     * abc " becomes "abc" and "   " becomes null.
     */
    static String normalize(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        return normalized.isEmpty() ? null : normalized;
    }
}
