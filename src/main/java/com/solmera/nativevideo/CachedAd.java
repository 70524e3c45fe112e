/*
 * Describes one cached ad: its normalized metadata strings, its creation time, and the directory
 * holding its downloaded video, end card and icon files. Validity depends only on the video file
 * being present and non-empty when checked, and delete removes the whole directory tree.
 */
package com.solmera.nativevideo;

import android.text.TextUtils;

import java.io.File;

/**
 * One cache entry with the files of its downloaded assets.
 */
final class CachedAd {
    final String creativeId;
    final String videoUrl;
    final String endCardUrl;
    final String iconUrl;
    final String storeTarget;
    final String gameName;
    final String sourceAnalyticsId;
    final String sourceAuthId;
    final String sourceProjectId;
    final String campaign;
    final String adFormat;
    final String adType;
    final long createdAt;
    final File directory;
    final File videoFile;
    final File endCardFile;
    final File iconFile;

    CachedAd(String creativeId,
             String videoUrl,
             String endCardUrl,
             String iconUrl,
             String storeTarget,
             String gameName,
             String sourceAnalyticsId,
             String sourceAuthId,
             String sourceProjectId,
             String campaign,
             String adFormat,
             String adType,
             long createdAt,
             File directory,
             File videoFile,
             File endCardFile,
             File iconFile) {
        // Every string field is normalized here, so matches and CacheStorage always compare
        // normalized values.
        this.creativeId = LoadRequest.normalize(creativeId);
        this.videoUrl = LoadRequest.normalize(videoUrl);
        this.endCardUrl = LoadRequest.normalize(endCardUrl);
        this.iconUrl = LoadRequest.normalize(iconUrl);
        this.storeTarget = LoadRequest.normalize(storeTarget);
        this.gameName = LoadRequest.normalize(gameName);
        this.sourceAnalyticsId = LoadRequest.normalize(sourceAnalyticsId);
        this.sourceAuthId = LoadRequest.normalize(sourceAuthId);
        this.sourceProjectId = LoadRequest.normalize(sourceProjectId);
        this.campaign = LoadRequest.normalize(campaign);
        this.adFormat = LoadRequest.normalize(adFormat);
        this.adType = LoadRequest.normalize(adType);
        this.createdAt = createdAt;
        this.directory = directory;
        this.videoFile = videoFile;
        this.endCardFile = endCardFile;
        this.iconFile = iconFile;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an entry with no video URL matches a request
     * with none.
     */
    boolean matches(String requestVideoUrl) {
        return TextUtils.equals(videoUrl, requestVideoUrl);
    }

    boolean isValid() {
        // Checked against the file system on each call; a zero-byte video file counts as invalid.
        // The end card and icon files are not required.
        return videoFile != null && videoFile.exists() && videoFile.length() > 0L;
    }

    String getVideoPath() {
        return videoFile == null ? null : videoFile.getAbsolutePath();
    }

    String getEndCardPath() {
        return endCardFile == null ? null : endCardFile.getAbsolutePath();
    }

    String getIconPath() {
        return iconFile == null ? null : iconFile.getAbsolutePath();
    }

    /**
     * Removes the directory and everything under it, including metadata.json when the serializer
     * wrote it there; a null directory does nothing.
     */
    void delete() {
        deleteRecursive(directory);
    }

    /**
     * Works depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. Delete results are not checked, so files left behind are not reported.
     */
    private static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
