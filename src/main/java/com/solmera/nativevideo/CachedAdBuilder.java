/*
 * Collects the fields of a CachedAd through chained setters and passes them to its constructor in
 * one call, so callers such as the metadata reader need not match the long positional argument
 * list. Unset fields stay null and createdAt stays 0; normalization happens in CachedAd, not here.
 */
package com.solmera.nativevideo;

import java.io.File;

final class CachedAdBuilder {
    private String creativeId;
    private String videoUrl;
    private String endCardUrl;
    private String iconUrl;
    private String storeTarget;
    private String gameName;
    private String sourceAnalyticsId;
    private String sourceAuthId;
    private String sourceProjectId;
    private String campaign;
    private String adFormat;
    private String adType;
    private long createdAt;
    private File directory;
    private File videoFile;
    private File endCardFile;
    private File iconFile;

    /**
     * Each setter stores the raw value and returns this for chaining; calling a setter twice keeps
     * the last value.
     */
    CachedAdBuilder setCreativeId(String creativeId) { this.creativeId = creativeId; return this; }
    CachedAdBuilder setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; return this; }
    CachedAdBuilder setEndCardUrl(String endCardUrl) { this.endCardUrl = endCardUrl; return this; }
    CachedAdBuilder setIconUrl(String iconUrl) { this.iconUrl = iconUrl; return this; }
    CachedAdBuilder setStoreTarget(String storeTarget) { this.storeTarget = storeTarget; return this; }
    CachedAdBuilder setGameName(String gameName) { this.gameName = gameName; return this; }
    CachedAdBuilder setSourceAnalyticsId(String sourceAnalyticsId) { this.sourceAnalyticsId = sourceAnalyticsId; return this; }
    CachedAdBuilder setSourceAuthId(String sourceAuthId) { this.sourceAuthId = sourceAuthId; return this; }
    CachedAdBuilder setSourceProjectId(String sourceProjectId) { this.sourceProjectId = sourceProjectId; return this; }
    CachedAdBuilder setCampaign(String campaign) { this.campaign = campaign; return this; }
    CachedAdBuilder setAdFormat(String adFormat) { this.adFormat = adFormat; return this; }
    CachedAdBuilder setAdType(String adType) { this.adType = adType; return this; }
    CachedAdBuilder setCreatedAt(long createdAt) { this.createdAt = createdAt; return this; }
    CachedAdBuilder setDirectory(File directory) { this.directory = directory; return this; }
    CachedAdBuilder setVideoFile(File videoFile) { this.videoFile = videoFile; return this; }
    CachedAdBuilder setEndCardFile(File endCardFile) { this.endCardFile = endCardFile; return this; }
    CachedAdBuilder setIconFile(File iconFile) { this.iconFile = iconFile; return this; }

    /**
     * The argument order here must match the CachedAd constructor; many adjacent parameters are
     * Strings or Files, so a swap would still compile. build can be called repeatedly, and each
     * call returns a new CachedAd.
     */
    CachedAd build() {
        return new CachedAd(creativeId, videoUrl, endCardUrl, iconUrl,
                storeTarget, gameName, sourceAnalyticsId, sourceAuthId, sourceProjectId,
                campaign, adFormat, adType, createdAt, directory, videoFile, endCardFile, iconFile);
    }
}
