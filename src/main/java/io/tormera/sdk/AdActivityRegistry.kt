package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

internal class AdActivityRegistry {
    companion object IntentResolver {
        private val logger = ClassReference(tagOf(AdActivityRegistry::class.java))
        /**
         * Concurrent map because entries may be added and read from different threads.
         */
        val communicationsById = ConcurrentHashMap<String, AdActivityCommunication>()

        /**
         * A missing intent extra or an unregistered id both end in IllegalStateException. The
         * lookup leaves the entry in the map.
         */
        fun resolveCommunication(intent: Intent): AdActivityCommunication {
            val communicationId = intent.getStringExtra("AD_ACTIVITY_ID_INTENT_KEY")
                ?: throw error("Ad activity communication id null")

            return communicationsById[communicationId]
                ?: throw error("Communication for ad null")
        }
    }
}
