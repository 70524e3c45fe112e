/*
 * Saves a CachedAd as metadata.json inside its own directory and rebuilds it from that file, so
 * cached ads can be restored from disk. Asset files are stored by bare name and resolved against
 * the directory on read, so the record still points at the right files if the directory is moved.
 * Both directions swallow all exceptions: a failed write leaves no file or a partial one, and any
 * read or parse problem returns null.
 */
package com.solmera.nativevideo;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

final class CachedAdMetadataSerializer {
    private static final String METADATA_FILE = "metadata.json";

    /**
     * Does nothing without a directory, since the file's location comes from it; an existing
     * metadata.json is overwritten.
     */
    void writeMetadata(CachedAd cachedAd) {
        if (cachedAd == null || cachedAd.directory == null) {
            return;
        }
        JSONObject payload = buildPayload(cachedAd);
        File metadataFile = new File(cachedAd.directory, METADATA_FILE);
        // Writes the JSON text as UTF-8 bytes, matching the UTF-8 decode in readMetadata.
        try (FileOutputStream out = new FileOutputStream(metadataFile)) {
            out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception ignored) {
            // Write failures are ignored.
        }
    }

    /**
     * Returns null for a null directory, a missing or empty file, or unparsable JSON; otherwise
     * builds the ad through CachedAdBuilder with file paths rooted at adDir.
     */
    CachedAd readMetadata(File adDir) {
        if (adDir == null) {
            return null;
        }
        File metadata = new File(adDir, METADATA_FILE);
        if (!metadata.exists()) {
            return null;
        }
        try {
            String content = new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONObject json = new JSONObject(content);
            // A key left out by buildPayload reads back as null through the null fallback of
            // optString.
            String creativeId = LoadRequest.normalize(json.optString("creativeId", null));
            String videoUrl = LoadRequest.normalize(json.optString("videoUrl", null));
            String endCardUrl = LoadRequest.normalize(json.optString("endCardUrl", null));
            String iconUrl = LoadRequest.normalize(json.optString("iconUrl", null));
            String storeTarget = LoadRequest.normalize(json.optString("storeTarget", null));
            String gameName = LoadRequest.normalize(json.optString("gameName", null));
            String sourceAnalyticsId = LoadRequest.normalize(json.optString("sourceAnalyticsId", null));
            String sourceAuthId = LoadRequest.normalize(json.optString("sourceAuthId", null));
            String sourceProjectId = LoadRequest.normalize(json.optString("sourceProjectId", null));
            String campaign = LoadRequest.normalize(json.optString("campaign", null));
            String adFormat = LoadRequest.normalize(json.optString("adFormat", null));
            String adType = LoadRequest.normalize(json.optString("adType", null));
            // A missing createdAt reads as 0, which loses to any later ad in CacheStorage's
            // newest-by-type search.
            long createdAt = json.optLong("createdAt", 0L);
            String videoFileName = LoadRequest.normalize(json.optString("videoFile", null));
            String endCardFileName = LoadRequest.normalize(json.optString("endCardFile", null));
            String iconFileName = LoadRequest.normalize(json.optString("iconFile", null));
            // Only the bare name was saved, so the file is rebuilt under adDir; its existence is
            // not checked here, and CachedAd.isValid checks the video file later.
            File videoFile = TextUtils.isEmpty(videoFileName) ? null : new File(adDir, videoFileName);
            File endCardFile = TextUtils.isEmpty(endCardFileName) ? null : new File(adDir, endCardFileName);
            File iconFile = TextUtils.isEmpty(iconFileName) ? null : new File(adDir, iconFileName);
            return new CachedAdBuilder()
                    .setCreativeId(creativeId)
                    .setVideoUrl(videoUrl)
                    .setEndCardUrl(endCardUrl)
                    .setIconUrl(iconUrl)
                    .setStoreTarget(storeTarget)
                    .setGameName(gameName)
                    .setSourceAnalyticsId(sourceAnalyticsId)
                    .setSourceAuthId(sourceAuthId)
                    .setSourceProjectId(sourceProjectId)
                    .setCampaign(campaign)
                    .setAdFormat(adFormat)
                    .setAdType(adType)
                    .setCreatedAt(createdAt)
                    .setDirectory(adDir)
                    .setVideoFile(videoFile)
                    .setEndCardFile(endCardFile)
                    .setIconFile(iconFile)
                    .build();
        } catch (Exception ignored) {
            // JSON errors and I/O failures alike yield null, so callers see a corrupt file and an
            // unreadable one in the same way.
            return null;
        }
    }

    /**
     * Saves each asset by file name only, the counterpart of the adDir-relative rebuild in
     * readMetadata. JSONObject.put with a null value removes the key, so absent fields are simply
     * left out.
     */
    private static JSONObject buildPayload(CachedAd ad) {
        JSONObject json = new JSONObject();
        // JSONObject.put declares JSONException; on a failure, the object keeps whatever fields
        // were added before it.
        try {
            json.put("creativeId", ad.creativeId);
            json.put("videoUrl", ad.videoUrl);
            json.put("endCardUrl", ad.endCardUrl);
            json.put("iconUrl", ad.iconUrl);
            json.put("storeTarget", ad.storeTarget);
            json.put("gameName", ad.gameName);
            json.put("sourceAnalyticsId", ad.sourceAnalyticsId);
            json.put("sourceAuthId", ad.sourceAuthId);
            json.put("sourceProjectId", ad.sourceProjectId);
            json.put("campaign", ad.campaign);
            json.put("adFormat", ad.adFormat);
            json.put("adType", ad.adType);
            json.put("createdAt", ad.createdAt);
            json.put("videoFile", ad.videoFile == null ? null : ad.videoFile.getName());
            json.put("endCardFile", ad.endCardFile == null ? null : ad.endCardFile.getName());
            json.put("iconFile", ad.iconFile == null ? null : ad.iconFile.getName());
        } catch (Exception ignored) {
        }
        return json;
    }
}
