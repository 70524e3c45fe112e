/*
 * Picks a file extension, with its leading dot, for a downloaded asset. The URL path is tried
 * first, then the MIME type through Android's MimeTypeMap, and .bin is the final fallback.
 */
package com.solmera.nativevideo;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/** Helpers for conservative asset extension inference. */
final class AssetExtensions {
    private AssetExtensions() {}

    static String chooseExtension(String url, String contentType) {
        String fromUrl = extensionFromUrl(url);
        if (fromUrl != null) {
            return fromUrl;
        }
        if (!TextUtils.isEmpty(contentType)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (!TextUtils.isEmpty(ext)) {
                return "." + ext;
            }
        }
        return ".bin";
    }

    private static String extensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Drops the query first, so a URL ending in ?x=1.2 cannot supply the extension.
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        // The dot must come after the last slash and must not end the string, so .../a.b/file
        // gives nothing; .mp4 passes the five-character limit, which counts the dot, while .jpeg2k
        // does not.
        if (dot >= 0 && dot > slash && dot != url.length() - 1) {
            String ext = url.substring(dot);
            return ext.length() <= 5 ? ext : null;
        }
        return null;
    }
}
