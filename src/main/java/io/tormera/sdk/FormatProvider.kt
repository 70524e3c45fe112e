package io.tormera.sdk

import android.media.MediaCodecList

/** The media types this device decodes (MediaCodecList), sent with the manifest request. */
internal class FormatProvider {
    enum class Format(val prefix: String) {
        VIDEO("video/"),
        AUDIO("audio/"),
    }

    fun formatsFor(format: Format): List<String> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filterNot { it.isEncoder }
            .flatMap { it.supportedTypes.asList() }
            .filter { it.startsWith(format.prefix) }
            .distinct()
}
