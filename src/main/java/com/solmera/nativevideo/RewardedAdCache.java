/*
 * Downloads an ad's video, plus an optional end card and icon, into a new directory, writes its
 * metadata there, and indexes it by an ad key built from its format or type so that later requests
 * can reuse it. preload answers from the index when the cached ad matches the request field for
 * field. Otherwise it queues performLoad, which downloads the files, writes the metadata and
 * passes the ad to onLoadSuccess for indexing and eviction. On first use, ensureCacheLoaded
 * rebuilds the index from directories left on disk. Index changes happen under the lock, while
 * file deletion and callbacks run after the lock is released.
 */
package com.solmera.nativevideo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps downloaded ad assets on disk under the app cache directory "native_rewarded", one
 * directory per ad and at most MAX_ADS_PER_KEY ads per ad key. Downloads run one at a time on a
 * single-thread executor. The lock guards cacheStorage, baseDir and cacheLoaded.
 */
final class RewardedAdCache {
    /**
     * The connect and read timeouts apply to each asset's connection separately, so one slow asset
     * can take up to about 45 seconds before it fails.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * Size of the chunk copied from the response stream to disk on each read, 16 KiB.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int MAX_ADS_PER_KEY = 2;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object lock = new Object();
    private final CachedAdMetadataSerializer metadataSerializer = new CachedAdMetadataSerializer();
    /**
     * The per-key limit is handed to CacheStorage, whose addToCache returns the ads it pushed out.
     */
    private final CacheStorage cacheStorage = new CacheStorage(MAX_ADS_PER_KEY);
    /**
     * Set once, under the lock, by ensureCacheLoaded. It stays false if that method is only ever
     * called with a null context.
     */
    private boolean cacheLoaded;
    private File baseDir;

    /**
     * onLoaded runs on the calling thread for a cache hit and on the executor thread after a
     * download. onFailed runs on the executor thread.
     */
    interface Callback {
        void onLoaded(CachedAd ad);
        void onFailed(String message);
    }

    /**
     * Rebuilds the index from disk on the first call that has a context. Later calls return at
     * once.
     */
    void warmUp(Context context) {
        ensureCacheLoaded(context);
    }

    void preload(Context context, LoadRequest request, Callback callback) {
        ensureCacheLoaded(context);
        // The key is derived from the normalized format or type, while the equivalence check below
        // compares the raw request fields.
        String adKey = resolveAdKey(request.adType, request.adFormat);
        CrossPromotionAdLog.d("[Trace][Android] preload begin key=" + adKey + " creativeId=" + request.creativeId + " video=" + request.videoUrl);
        CachedAd cached;
        synchronized (lock) {
            cached = cacheStorage.getValidCachedForKey(adKey);
            // A cached ad for the same key that differs in any compared field is not reused, and a
            // fresh download is queued. The older entry is left to the eviction rule when the new
            // one is added.
            if (cached == null || !isRequestEquivalent(cached, request)) {
                // no matching cached ad; download in the background
                executor.submit(() -> performLoad(context.getApplicationContext(), request, callback));
                cached = null;
            }
        }
        // The callback is invoked outside the lock so that listener code cannot block other cache
        // users.
        if (cached != null) {
            CrossPromotionAdLog.d("[Trace][Android] preload hit key=" + adKey + " creativeId=" + request.creativeId);
            callback.onLoaded(cached);
        }
    }

    /**
     * Looks up by creative id and ad type under the lock, and returns null on a miss.
     */
    CachedAd getCachedAd(String creativeId, String adType) {
        synchronized (lock) {
            CachedAd cached = cacheStorage.getCachedAd(creativeId, adType);
            CrossPromotionAdLog.d("[Trace][Android] lookup creativeId=" + creativeId + " adType=" + adType + " hit=" + (cached != null));
            return cached;
        }
    }

    /**
     * The lookup is by creative id alone, and adType is only used in the log. Files are deleted
     * outside the lock.
     */
    void removeCachedAd(String creativeId, String adType) {
        CachedAd removed;
        synchronized (lock) {
            removed = cacheStorage.removeByCreativeId(creativeId);
        }
        if (removed != null) {
            // The entry is already out of cacheStorage, so no lookup can return it while its files
            // are being deleted.
            removed.delete();
            CrossPromotionAdLog.d("[Trace][Android] consume creativeId=" + creativeId + " adType=" + adType + " deleted=true");
        } else {
            CrossPromotionAdLog.d("[Trace][Android] consume creativeId=" + creativeId + " adType=" + adType + " deleted=false");
        }
    }

    /**
     * Runs on the executor thread. The video is required, so any failure to fetch it aborts the
     * load, while the end card and icon become null when they fail. Metadata is written before the
     * ad is indexed, so whatever is indexed can also be restored by loadCachedAds after a restart.
     */
    private void performLoad(Context context, LoadRequest request, Callback callback) {
        File adDir = null;
        try {
            CrossPromotionAdLog.d("[Trace][Android] performLoad start creativeId=" + request.creativeId + " adFormat=" + request.adFormat);
            adDir = createAdDirectory(context);
            File videoFile = downloadToFile(request.videoUrl, adDir, "video");
            File endCardFile = tryDownloadOptional(request.endCardUrl, adDir, "endcard");
            File iconFile = tryDownloadOptional(request.iconUrl, adDir, "icon");
            CachedAd cached = new CachedAdBuilder()
                    .setCreativeId(request.creativeId)
                    .setVideoUrl(request.videoUrl)
                    .setEndCardUrl(request.endCardUrl)
                    .setIconUrl(request.iconUrl)
                    .setStoreTarget(request.storeTarget)
                    .setGameName(request.gameName)
                    .setSourceAnalyticsId(request.sourceAnalyticsId)
                    .setSourceAuthId(request.sourceAuthId)
                    .setSourceProjectId(request.sourceProjectId)
                    .setCampaign(request.campaign)
                    .setAdFormat(request.adFormat)
                    .setAdType(request.adType)
                    .setCreatedAt(request.createdAt)
                    .setDirectory(adDir)
                    .setVideoFile(videoFile)
                    .setEndCardFile(endCardFile)
                    .setIconFile(iconFile)
                    .build();
            metadataSerializer.writeMetadata(cached);
            onLoadSuccess(cached, callback);
        } catch (InterruptedIOException ex) {
            // A cancelled load reports nothing through the callback.
            CrossPromotionAdLog.d("Load cancelled: " + ex.getMessage());
        } catch (Exception ex) {
            CrossPromotionAdLog.w("Failed to preload assets", ex);
            // Any other failure removes the whole ad directory, including assets that were already
            // downloaded.
            if (adDir != null) {
                deleteRecursive(adDir);
            }
            String message = ex.getMessage();
            // Exceptions without a message are reported as "Preload failed".
            onLoadFailed(message == null ? "Preload failed" : message, callback);
        }
    }

    /**
     * Indexes the new ad, deletes the files of any ads it displaced outside the lock, and only
     * then reports success.
     */
    private void onLoadSuccess(CachedAd cached, Callback callback) {
        String adKey = resolveAdKey(cached.adType, cached.adFormat);
        List<CachedAd> evicted;
        synchronized (lock) {
            evicted = cacheStorage.addToCache(adKey, cached);
        }
        for (CachedAd ad : evicted) {
            ad.delete();
        }
        CrossPromotionAdLog.d("Assets cached for placement=" + cached.creativeId + " url=" + cached.videoUrl);
        CrossPromotionAdLog.d("[Trace][Android] performLoad success key=" + adKey + " creativeId=" + cached.creativeId + " evicted=" + evicted.size());
        callback.onLoaded(cached);
    }

    private void onLoadFailed(String message, Callback callback) {
        callback.onFailed(message);
    }

    /**
     * Double-checked: the first test skips the lock once loading is done, and the second stops two
     * threads from both scanning the disk.
     */
    private void ensureCacheLoaded(Context context) {
        if (cacheLoaded || context == null) {
            return;
        }
        synchronized (lock) {
            if (cacheLoaded) {
                return;
            }
            // baseDir is recorded here, but createAdDirectory builds the same path again from its
            // own context.
            baseDir = new File(context.getCacheDir(), "native_rewarded");
            loadCachedAds(baseDir);
            cacheLoaded = true;
        }
    }

    /**
     * Directories whose metadata is missing or invalid are deleted. Valid ads are grouped by ad
     * key and re-added through the same eviction rule used at runtime, so a key can come back with
     * at most MAX_ADS_PER_KEY ads.
     */
    private void loadCachedAds(File baseDir) {
        if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error. In that case the index is left untouched.
        File[] adDirs = baseDir.listFiles();
        if (adDirs == null) {
            return;
        }
        Map<String, List<CachedAd>> grouped = new HashMap<>();
        int foundCount = 0;
        int deletedCount = 0;
        for (File adDir : adDirs) {
            if (adDir == null || !adDir.isDirectory()) {
                continue;
            }
            CachedAd cached = metadataSerializer.readMetadata(adDir);
            if (cached != null && cached.isValid()) {
                foundCount++;
                String adKey = resolveAdKey(cached.adType, cached.adFormat);
                grouped.computeIfAbsent(adKey, key -> new ArrayList<>()).add(cached);
            } else {
                deleteRecursive(adDir);
                deletedCount++;
            }
        }
        int keptCount = 0;
        // The index is cleared before the grouped ads are added back, so nothing from an earlier
        // state survives the rebuild.
        cacheStorage.clear();
        for (Map.Entry<String, List<CachedAd>> entry : grouped.entrySet()) {
            List<CachedAd> entryItems = entry.getValue();
            // Each group is inserted oldest first, so that addToCache leaves the newest at the head.
            entryItems.sort(Comparator.comparingLong((CachedAd value) -> value.createdAt));
            for (CachedAd cached : entryItems) {
                List<CachedAd> evicted = cacheStorage.addToCache(entry.getKey(), cached);
                if (!evicted.isEmpty()) {
                    for (CachedAd evictedAd : evicted) {
                        evictedAd.delete();
                        deletedCount++;
                    }
                    // If addToCache hands back the ad that was just added, its files are deleted
                    // and it is not counted as kept.
                    if (evicted.contains(cached)) {
                        continue;
                    }
                }
                keptCount++;
            }
        }
        // found counts valid metadata, kept counts ads left in the index, and deleted counts
        // invalid directories plus evicted ads.
        CrossPromotionAdLog.d("WarmUp cache: found=" + foundCount + " kept=" + keptCount + " deleted=" + deletedCount);
    }

    /**
     * A random UUID name gives each load its own directory. mkdirs returns false if the directory
     * already exists, which would raise the second IOException.
     */
    private static File createAdDirectory(Context context) throws IOException {
        File baseDir = new File(context.getCacheDir(), "native_rewarded");
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            throw new IOException("Failed to create base cache directory");
        }
        File adDir = new File(baseDir, UUID.randomUUID().toString());
        if (!adDir.mkdirs()) {
            throw new IOException("Failed to create ad cache directory");
        }
        return adDir;
    }

    /**
     * SocketTimeoutException is a subclass of InterruptedIOException, so without the rewrap in the
     * catch below, performLoad would take a timeout for a cancellation and skip both cleanup and
     * onFailed. The file extension comes from AssetExtensions using the URL and the content type.
     * The connection is disconnected on every path.
     */
    private static File downloadToFile(String url, File directory, String baseName) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.connect();
            int status = connection.getResponseCode();
            // Only statuses of 400 and above are rejected. For example, a 404 raises "HTTP 404",
            // while any lower status goes on to read the body.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            String ext = AssetExtensions.chooseExtension(url, connection.getContentType());
            File outFile = new File(directory, baseName + ext);
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(outFile)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The interrupt flag is checked after each chunk, so an interrupted worker
                    // stops between reads with an InterruptedIOException.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Cancelled");
                    }
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            // A zero-byte body counts as a failure. For the video this fails the whole load, and
            // for an optional asset it leaves that asset null.
            if (!outFile.exists() || outFile.length() == 0L) {
                throw new IOException("Downloaded file empty");
            }
            return outFile;
        } catch (SocketTimeoutException ex) {
            // A timeout is a failed download, not a cancellation.
            throw new IOException(ex.getMessage(), ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null or empty URL means the asset is absent. Download errors are logged and turned into
     * null instead of being propagated.
     */
    private static File tryDownloadOptional(String url, File directory, String baseName) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return downloadToFile(url, directory, baseName);
        } catch (IOException ex) {
            CrossPromotionAdLog.w("Optional asset download failed for " + baseName + ": " + ex.getMessage());
            return null;
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a directory that is not empty. Failed
     * deletes are ignored.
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
        file.delete();
    }

    /**
     * A non-empty format wins over the type. For example, a null format with type t gives "type:"
     * plus the normalized t, and both empty gives "default".
     */
    static String resolveAdKey(String adType, String adFormat) {
        String normalizedFormat = LoadRequest.normalize(adFormat);
        if (!TextUtils.isEmpty(normalizedFormat)) {
            return "format:" + normalizedFormat;
        }
        String normalizedType = LoadRequest.normalize(adType);
        if (!TextUtils.isEmpty(normalizedType)) {
            return "type:" + normalizedType;
        }
        return "default";
    }

    /**
     * Maps a creative id that normalizes to empty onto null, so callers can test for absence with
     * a single null check.
     */
    static String resolveCreativeKey(String creativeId) {
        String normalized = LoadRequest.normalize(creativeId);
        return TextUtils.isEmpty(normalized) ? null : normalized;
    }

    /**
     * Compares twelve fields with TextUtils.equals, which treats two nulls as equal. createdAt is
     * not compared, so a request that differs only in createdAt reuses the cached ad.
     */
    private static boolean isRequestEquivalent(CachedAd cached, LoadRequest request) {
        if (cached == null || request == null) {
            return false;
        }
        return TextUtils.equals(cached.creativeId, request.creativeId)
                && TextUtils.equals(cached.videoUrl, request.videoUrl)
                && TextUtils.equals(cached.endCardUrl, request.endCardUrl)
                && TextUtils.equals(cached.iconUrl, request.iconUrl)
                && TextUtils.equals(cached.storeTarget, request.storeTarget)
                && TextUtils.equals(cached.gameName, request.gameName)
                && TextUtils.equals(cached.sourceAnalyticsId, request.sourceAnalyticsId)
                && TextUtils.equals(cached.sourceAuthId, request.sourceAuthId)
                && TextUtils.equals(cached.sourceProjectId, request.sourceProjectId)
                && TextUtils.equals(cached.campaign, request.campaign)
                && TextUtils.equals(cached.adFormat, request.adFormat)
                && TextUtils.equals(cached.adType, request.adType);
    }

    private CachedAd getValidCachedForKey(String adKey) {
        synchronized (lock) {
            return cacheStorage.getValidCachedForKey(adKey);
        }
    }
}
