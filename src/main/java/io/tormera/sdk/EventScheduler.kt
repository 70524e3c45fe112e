/*
 * Contract for scheduling advertising events and filling URL macros. replaceMacros is a default
 * method that pairs each placeholder key with its value and substitutes them one pair at a time.
 */
package io.tormera.sdk

import android.net.Uri
import kotlinx.coroutines.Job

internal interface EventScheduler {

    suspend fun scheduleEvents(events: List<AdvertisingEvent>): Job

    fun resolvePlaceholders(rawEventUrl: String): MutableMap<String, String>

    fun hasAsset(assetKey: String): Boolean

    private fun replaceMacrosRecursive(
        rawEventUrl: String,
        macros: MutableList<String>,
        macroValues: MutableList<String>
    ): String {
        if (macros.isEmpty()) return rawEventUrl

        // Both lists are consumed together, so they must have the same length and order.
        val currentMacro = macros.removeAt(0)
        val currentMacroValue = macroValues.removeAt(0)
        val encodedMacro = Uri.encode(currentMacro)
        val encodedValue = Uri.encode(currentMacroValue)

        // The raw macro is replaced first, then its Uri-encoded form, so percent-encoded copies of
        // a macro in the URL are filled too.
        val replacedUrl = rawEventUrl.replace(currentMacro, currentMacroValue)

        return replaceMacrosRecursive(
            replacedUrl.replace(encodedMacro, encodedValue),
            macros,
            macroValues
        )
    }

    /**
     * Replaces all macros within the [url] with provided values.
     */
    fun replaceMacros(
        url: String,
        placeholders: Map<String, String>
    ): String {
        // Works on fresh copies that the recursion empties, leaving placeholders unchanged.
        val macros = placeholders.keys.toMutableList()
        val macroValues = placeholders.values.toMutableList()

        return replaceMacrosRecursive(url, macros, macroValues)
    }
}
