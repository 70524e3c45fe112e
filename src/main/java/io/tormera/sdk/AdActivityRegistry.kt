/*
 * Keeps one shared, thread-safe map from id string to AdActivityCommunication in the companion
 * object. resolveCommunication reads the id from an Intent extra and looks it up, failing with an
 * IllegalStateException when either the extra or the entry is missing.
 */
package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

internal class AdActivityRegistry {
    companion object IntentResolver {
        val logger = ClassReference(tagOf(AdActivityRegistry::class.java))
        val communications = ConcurrentHashMap<String, AdActivityCommunication>()

        fun resolveCommunication(intent: Intent): AdActivityCommunication {
            val communicationId = intent.getStringExtra("AD_ACTIVITY_ID_INTENT_KEY")
                ?: throw error("Ad activity communication id null")

            return communications[communicationId]
                ?: throw error("Communication for ad null")
        }
    }
}

internal typealias AdRegistry = AdActivityRegistry
