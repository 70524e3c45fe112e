/*
 * Bridges Unity calls to a native Android rewarded video player. load hands a request to one
 * shared static cache and reports the outcome through Unity messages. show looks up a cached ad
 * and either broadcasts failure events or starts RewardedVideoActivity with the ad's local file
 * paths and metadata as Intent extras. Static volatile settings (label text, end-card tap flag,
 * texture-view debug flag, fallback source identifiers) can be changed through setters at any
 * time, and each show copies their current values into its Intent. show, hasCached and
 * consumeCreative all call warmUp on the cache before reading or changing it.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeRewardedVideo {

    /**
     * Keys for the extras that show puts on the Intent starting RewardedVideoActivity; changing a
     * string changes the key the activity receives that value under.
     */
    private static final String EXTRA_DELAY = "delay";
    private static final String EXTRA_GO_NAME = "go";
    private static final String EXTRA_CALLBACK = "method";
    private static final String EXTRA_SDK_GO = "sdk_go";
    private static final String EXTRA_SDK_CALLBACK = "sdk_method";
    private static final String EXTRA_AD_LABEL_TEXT = "ad_label_text";
    private static final String EXTRA_END_CARD_FULLSCREEN_TAP_ENABLED = "end_card_fullscreen_tap_enabled";
    private static final String EXTRA_DEBUG_FORCE_TEXTURE_VIEW_FALLBACK = "debug_force_texture_view_fallback";
    private static final String EXTRA_CREATIVE_ID = "creative_id";
    private static final String EXTRA_AD_TYPE = "ad_type";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_LOCAL_VIDEO = "local_video";
    private static final String EXTRA_LOCAL_END_CARD = "local_end_card";
    private static final String EXTRA_LOCAL_ICON = "local_icon";
    private static final String EXTRA_STORE = "store";
    private static final String EXTRA_GAME_NAME = "game_name";
    private static final String EXTRA_END_CARD = "end_card";
    private static final String EXTRA_ICON_URL = "icon_url";
    private static final String EXTRA_SOURCE_ANALYTICS_ID = "source_analytics_id";
    private static final String EXTRA_SOURCE_AUTH_ID = "source_auth_id";
    private static final String EXTRA_SOURCE_PROJECT_ID = "source_project_id";
    private static final String EXTRA_CAMPAIGN = "campaign";
    private static final String EXTRA_AD_FORMAT = "ad_format";
    /**
     * Default Unity listener target, used when the caller passes empty names and as a second
     * recipient in broadcast.
     */
    private static final String DEFAULT_LISTENER_GO = "NativeRewardedVideoListener";
    private static final String DEFAULT_LISTENER_METHOD = "OnNativeRewardedEvent";
    private static final String DEFAULT_AD_LABEL_TEXT = "Ad by Examplesoft";
    /**
     * When this marker appears anywhere in the label text, it turns on the texture view fallback
     * flag and is removed from the displayed label.
     */
    private static final String DEBUG_FORCE_TEXTURE_VIEW_FALLBACK_MARKER = "[debug_force_texture_fallback]";
    /**
     * Values written into the "type" field of the JSON payload sent to Unity.
     */
    private static final String EVENT_LOADED = "loaded";
    private static final String EVENT_LOAD_FAILED = "load_failed";
    private static final String EVENT_SHOW_FAILED = "show_failed";
    private static final String EVENT_ERROR = "error";

    /**
     * One cache shared by every call, so a preload from load is what a later show or hasCached
     * finds.
     */
    private static final RewardedAdCache CACHE = new RewardedAdCache();
    /**
     * These fields are volatile so a value written by a setter on one thread is seen by a later
     * show on another; there is no lock, so a show running during a setter may read a mix of old
     * and new values.
     */
    private static volatile String adLabelText = DEFAULT_AD_LABEL_TEXT;
    private static volatile boolean endCardFullscreenTapEnabled = true;
    /**
     * Written only by normalizeLabelText, so it changes only through setAdLabelText.
     */
    private static volatile boolean debugForceTextureViewFallback = false;
    /**
     * These start as empty strings and stay non-null, because setSourceIdentifiers passes its
     * inputs through normalizeIdentifier; show falls back to them when the cached ad has no
     * identifier.
     */
    private static volatile String fallbackSourceProjectId = "";
    private static volatile String fallbackSourceAuthId = "";
    private static volatile String fallbackSourceAnalyticsId = "";

    private NativeRewardedVideo() {
        // static entry point
    }

    /**
     * Unity 侧调用的预加载入口。
     */
    public static void load(Activity activity,
                            String creativeId,
                            String videoUrl,
                            String goName,
                            String callbackMethod,
                            String endCardUrl,
                            String iconUrl) {
        // The short overload passes null for store, game name, the three source ids, campaign, ad
        // format and ad type.
        load(
                activity,
                creativeId,
                videoUrl,
                goName,
                callbackMethod,
                endCardUrl,
                iconUrl,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    public static void load(Activity activity,
                            String creativeId,
                            String videoUrl,
                            String goName,
                            String callbackMethod,
                            String endCardUrl,
                            String iconUrl,
                            String storeTarget,
                            String gameName,
                            String sourceAnalyticsId,
                            String sourceAuthId,
                            String sourceProjectId,
                            String campaign,
                            String adFormat,
                            String adType) {
        CrossPromotionAdLog.d("NativeRewardedVideo.load entry creativeId=" + creativeId
                + " adFormat=" + adFormat
                + " adType=" + adType
                + " video=" + videoUrl
                + " store=" + storeTarget
                + " go=" + goName
                + " callback=" + callbackMethod);
        // With no activity, the method only logs and returns, so Unity receives no event for this
        // call.
        if (activity == null) {
            CrossPromotionAdLog.w("load called with null activity");
            return;
        }
        // The request is built before the url check so a load_failed payload can still carry the
        // creative id and the caller's listener target.
        LoadRequest request = new LoadRequest(
                creativeId,
                videoUrl,
                endCardUrl,
                iconUrl,
                storeTarget,
                gameName,
                goName,
                callbackMethod,
                sourceAnalyticsId,
                sourceAuthId,
                sourceProjectId,
                campaign,
                adFormat,
                adType
        );
        // An empty url fails at once with load_failed and never reaches the cache.
        if (TextUtils.isEmpty(request.videoUrl)) {
            UnityEventDispatcher.broadcast(request, EVENT_LOAD_FAILED, "Missing video url");
            return;
        }
        // The cache gets the application context, not the activity. Each callback captures this
        // request, so its result goes to this call's listener. The callbacks may fire after load
        // returns, so the exit log does not mean the ad has loaded.
        CACHE.preload(activity.getApplicationContext(), request, new RewardedAdCache.Callback() {
            @Override
            public void onLoaded(CachedAd ad) {
                // A null message leaves the "message" key out of the payload.
                UnityEventDispatcher.broadcast(request, EVENT_LOADED, null);
            }

            @Override
            public void onFailed(String message) {
                UnityEventDispatcher.broadcast(request, EVENT_LOAD_FAILED, message);
            }
        });
        CrossPromotionAdLog.d("NativeRewardedVideo.load exit creativeId=" + request.creativeId);
    }

    /**
     * Unity 侧调用的播放入口。
     */
    public static void show(Activity activity,
                            String creativeId,
                            int delaySeconds,
                            String goName,
                            String methodName) {
        // The short overload passes a null ad type.
        show(activity, creativeId, delaySeconds, goName, methodName, null);
    }

    public static void show(Activity activity,
                            String creativeId,
                            int delaySeconds,
                            String goName,
                            String methodName,
                            String adType) {
        CrossPromotionAdLog.d("NativeRewardedVideo.show entry creativeId=" + creativeId
                + " adType=" + adType
                + " delay=" + delaySeconds
                + " go=" + goName
                + " callback=" + methodName);
        if (activity == null) {
            CrossPromotionAdLog.w("show called with null activity");
            return;
        }
        // The cache is warmed before lookup, as in hasCached and consumeCreative.
        CACHE.warmUp(activity.getApplicationContext());
        CachedAd cached = CACHE.getCachedAd(creativeId, adType);
        // A miss on a specific id retries with a null id, which the trace log reports as the first
        // cached ad of that type. With an empty requested id no retry happens, because the first
        // lookup already used an empty id.
        if (cached == null && !TextUtils.isEmpty(creativeId)) {
            cached = CACHE.getCachedAd(null, adType);
            CrossPromotionAdLog.d("[Trace][Android] show fallback to first cached adType=" + adType
                    + " requestedCreativeId=" + creativeId
                    + " hit=" + (cached != null));
        }
        // The caller's normalized id wins over the cached creativeId, so a fallback ad is still
        // reported under the requested creative id.
        String resolvedCreativeId = prioritize(LoadRequest.normalize(creativeId), cached == null ? null : cached.creativeId);

        // Show fails when no ad is found, when the ad reports itself invalid, or when it has no
        // local video path; a remote url alone is not enough.
        if (cached == null || !cached.isValid() || TextUtils.isEmpty(cached.getVideoPath())) {
            String message = "No valid local cached video for creativeId=" + resolvedCreativeId + " adType=" + adType;
            CrossPromotionAdLog.w(message);
            // The failure request reuses whatever the cached ad has, and the caller's listener
            // names, so the events reach the same targets a successful show would use. With
            // nothing cached, only the requested ad type and the fallback source ids are filled
            // in.
            LoadRequest request = new LoadRequest(
                    resolvedCreativeId,
                    cached == null ? null : cached.videoUrl,
                    cached == null ? null : cached.endCardUrl,
                    cached == null ? null : cached.iconUrl,
                    cached == null ? null : cached.storeTarget,
                    cached == null ? null : cached.gameName,
                    goName,
                    methodName,
                    prioritize(cached == null ? null : cached.sourceAnalyticsId, fallbackSourceAnalyticsId),
                    prioritize(cached == null ? null : cached.sourceAuthId, fallbackSourceAuthId),
                    prioritize(cached == null ? null : cached.sourceProjectId, fallbackSourceProjectId),
                    cached == null ? null : cached.campaign,
                    cached == null ? null : cached.adFormat,
                    cached == null ? adType : cached.adType
            );
            // Two events are sent, show_failed and then error, and each goes through broadcast, so
            // the default listener may receive both.
            UnityEventDispatcher.broadcast(request, EVENT_SHOW_FAILED, message);
            UnityEventDispatcher.broadcast(request, EVENT_ERROR, message);
            return;
        }

        // From here on, cached is non-null and has a local video path.
        Intent intent = new Intent(activity, RewardedVideoActivity.class);
        intent.putExtra(EXTRA_DELAY, delaySeconds);
        // An empty listener name is replaced by the default. sdk_go and sdk_method always carry
        // the defaults, so the activity gets both the caller's target and the default listener.
        intent.putExtra(EXTRA_GO_NAME, TextUtils.isEmpty(goName) ? DEFAULT_LISTENER_GO : goName);
        intent.putExtra(EXTRA_CALLBACK, TextUtils.isEmpty(methodName) ? DEFAULT_LISTENER_METHOD : methodName);
        intent.putExtra(EXTRA_SDK_GO, DEFAULT_LISTENER_GO);
        intent.putExtra(EXTRA_SDK_CALLBACK, DEFAULT_LISTENER_METHOD);
        // These settings are copied when show runs, so changing them later does not affect an
        // activity that is already running.
        intent.putExtra(EXTRA_AD_LABEL_TEXT, adLabelText);
        intent.putExtra(EXTRA_END_CARD_FULLSCREEN_TAP_ENABLED, endCardFullscreenTapEnabled);
        intent.putExtra(EXTRA_DEBUG_FORCE_TEXTURE_VIEW_FALLBACK, debugForceTextureViewFallback);

        // putIfNotEmpty leaves out null or empty values instead of storing empty strings.
        putIfNotEmpty(intent, EXTRA_CREATIVE_ID, resolvedCreativeId);
        // cached is never null here, so the cached ad's type is always the one used.
        putIfNotEmpty(intent, EXTRA_AD_TYPE, cached == null ? adType : cached.adType);
        putIfNotEmpty(intent, EXTRA_URL, cached.videoUrl);
        // Local paths are put even when null; only the video path was checked above, so the end
        // card and icon paths may be absent.
        intent.putExtra(EXTRA_LOCAL_VIDEO, cached.getVideoPath());
        intent.putExtra(EXTRA_LOCAL_END_CARD, cached.getEndCardPath());
        intent.putExtra(EXTRA_LOCAL_ICON, cached.getIconPath());

        // This check is always true at this point.
        if (cached != null) {
            putIfNotEmpty(intent, EXTRA_STORE, cached.storeTarget);
            putIfNotEmpty(intent, EXTRA_GAME_NAME, cached.gameName);
            putIfNotEmpty(intent, EXTRA_END_CARD, cached.endCardUrl);
            putIfNotEmpty(intent, EXTRA_ICON_URL, cached.iconUrl);
            // A cached identifier wins over the one from setSourceIdentifiers. For example, a
            // cached auth id "" with fallback "p1" gives "p1". If both are empty, the extra is
            // left out.
            putIfNotEmpty(intent, EXTRA_SOURCE_ANALYTICS_ID, prioritize(cached.sourceAnalyticsId, fallbackSourceAnalyticsId));
            putIfNotEmpty(intent, EXTRA_SOURCE_AUTH_ID, prioritize(cached.sourceAuthId, fallbackSourceAuthId));
            putIfNotEmpty(intent, EXTRA_SOURCE_PROJECT_ID, prioritize(cached.sourceProjectId, fallbackSourceProjectId));
            putIfNotEmpty(intent, EXTRA_CAMPAIGN, cached.campaign);
            putIfNotEmpty(intent, EXTRA_AD_FORMAT, cached.adFormat);
        }

        CrossPromotionAdLog.d("Cache status: cached=" + (cached != null)
                + " valid=" + (cached != null && cached.isValid())
                + " videoPath=" + (cached == null ? null : cached.getVideoPath()));

        // Locale.US keeps the formatting stable across device locales. Store, end card, game and
        // icon are read back from the Intent, so extras that were left out log as null.
        CrossPromotionAdLog.d(String.format(
                Locale.US,
                "Launching rewarded video. creativeId=%s url=%s delay=%d go=%s callback=%s store=%s endCard=%s game=%s icon=%s cached=%s",
                resolvedCreativeId,
                cached.videoUrl,
                delaySeconds,
                goName,
                methodName,
                intent.getStringExtra(EXTRA_STORE),
                intent.getStringExtra(EXTRA_END_CARD),
                intent.getStringExtra(EXTRA_GAME_NAME),
                intent.getStringExtra(EXTRA_ICON_URL),
                cached != null && cached.isValid()
        ));

        activity.startActivity(intent);
        CrossPromotionAdLog.d("NativeRewardedVideo.show exit creativeId=" + resolvedCreativeId);
    }

    /**
     * Unity 可在运行时动态设置激励视频角标文案。
     */
    public static void setAdLabelText(String text) {
        // This call also sets or clears the texture view debug flag, depending on whether the text
        // contains the marker.
        adLabelText = normalizeLabelText(text);
    }

    /**
     * Enable or disable full-screen tap within the end-card stage.
     */
    public static void setEndCardFullscreenTapEnabled(boolean enabled) {
        // The new value takes effect at the next show.
        endCardFullscreenTapEnabled = enabled;
    }

    /**
     * Bridge project/auth/analytics identifiers into the Android native rewarded SDK.
     */
    public static void setSourceIdentifiers(String sourceProjectId, String sourceAuthId, String sourceAnalyticsId) {
        // Null inputs become empty strings and others are trimmed, so all three fallbacks stay
        // non-null.
        fallbackSourceProjectId = normalizeIdentifier(sourceProjectId);
        fallbackSourceAuthId = normalizeIdentifier(sourceAuthId);
        fallbackSourceAnalyticsId = normalizeIdentifier(sourceAnalyticsId);
    }

    /**
     * 查询是否存在有效缓存。
     */
    public static boolean hasCached(Activity activity, String adType) {
        if (activity == null) {
            return false;
        }
        CACHE.warmUp(activity.getApplicationContext());
        // This checks for any valid cached ad of the given type, not for a specific creative.
        CachedAd cached = CACHE.getCachedAd(null, adType);
        return cached != null && cached.isValid();
    }

    /**
     * Removes the given creative from the local cache.
     */
    static void consumeCreative(Activity activity, String creativeId, String adType) {
        // A null activity or an empty id makes this a no-op.
        if (activity == null || TextUtils.isEmpty(creativeId)) {
            return;
        }
        CACHE.warmUp(activity.getApplicationContext());
        CACHE.removeCachedAd(creativeId, adType);
    }

    /**
     * Both null and empty values are skipped.
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    /**
     * The fallback is returned as is, even when it is null or empty.
     */
    private static String prioritize(String preferred, String fallback) {
        if (!TextUtils.isEmpty(preferred)) {
            return preferred;
        }
        return fallback;
    }

    // A marker inside the label text switches on the texture view fallback and is stripped from the label.
    private static String normalizeLabelText(String text) {
        // Empty input also clears the debug flag. For example, "[debug_force_texture_fallback]
        // Sponsored" sets the flag and gives "Sponsored". The marker on its own sets the flag and
        // gives the default label.
        if (TextUtils.isEmpty(text)) {
            debugForceTextureViewFallback = false;
            return DEFAULT_AD_LABEL_TEXT;
        }
        String raw = text.trim();
        debugForceTextureViewFallback = raw.contains(DEBUG_FORCE_TEXTURE_VIEW_FALLBACK_MARKER);
        String normalized = raw.replace(DEBUG_FORCE_TEXTURE_VIEW_FALLBACK_MARKER, "").trim();
        if (TextUtils.isEmpty(normalized)) {
            return DEFAULT_AD_LABEL_TEXT;
        }
        return normalized;
    }

    /**
     * Fallbacks are never null, so prioritize in show yields at worst "". putIfNotEmpty then
     * leaves that extra out.
     */
    private static String normalizeIdentifier(String value) {
        // Whitespace-only input trims to "".
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    private static final class UnityEventDispatcher {
        /**
         * Sends the payload to the request's listener. It also sends it to the default listener
         * unless the request already targets exactly that default and delivery succeeded. For
         * example, go "Menu" with method "OnAd" means both Menu and the default listener get the
         * event, while empty names fail delivery and only the default gets it.
         */
        static void broadcast(LoadRequest request, String type, String message) {
            // The payload is built once and reused for both sends.
            String payload = buildEventPayload(type, message, request.creativeId);

            boolean callbackDelivered = sendToUnity(request.goName, request.callbackMethod, payload);
            if (!TextUtils.equals(request.goName, DEFAULT_LISTENER_GO)
                    || !TextUtils.equals(request.callbackMethod, DEFAULT_LISTENER_METHOD)
                    || !callbackDelivered) {
                sendToUnity(DEFAULT_LISTENER_GO, DEFAULT_LISTENER_METHOD, payload);
            }
        }

        private static String buildEventPayload(String type, String message, String normalizedCreativeId) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", type);
                // A null message leaves out the key, but an empty message is kept as "".
                if (message != null) {
                    json.put("message", message);
                }
                if (!TextUtils.isEmpty(normalizedCreativeId)) {
                    json.put("creativeId", normalizedCreativeId);
                }
                return json.toString();
            } catch (JSONException e) {
                CrossPromotionAdLog.w("Failed to encode event payload", e);
                if (!TextUtils.isEmpty(normalizedCreativeId)) {
                    return "{\"type\":\"" + type + "\",\"creativeId\":\"" + normalizedCreativeId + "\"}";
                }
                return "{\"type\":\"" + type + "\"}";
            }
        }

        /**
         * Returns true only when both names are non-empty and UnitySendMessage did not throw. Any
         * Throwable is logged and turned into false, which makes broadcast try the default
         * listener.
         */
        private static boolean sendToUnity(String goName, String methodName, String payload) {
            if (!TextUtils.isEmpty(goName) && !TextUtils.isEmpty(methodName)) {
                try {
                    UnityPlayer.UnitySendMessage(goName, methodName, payload);
                    return true;
                } catch (Throwable e) {
                    CrossPromotionAdLog.w("UnitySendMessage failed", e);
                }
            }
            return false;
        }
    }
}
