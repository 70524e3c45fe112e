/*
 * Keeps a process-wide map from string IDs to claim-reward communications. An Activity finds its
 * entry through an ID carried in its launching Intent.
 */
package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

internal class CommunicationRegistry {

    companion object {

        private val logger = TaggedLogger(ClassNameUtil.getSimpleClassName(CommunicationRegistry::class.java))

        /**
         * ConcurrentHashMap allows registration and removal from different threads; entries stay
         * until removeCommunication is called.
         */
        internal val communications = ConcurrentHashMap<String, ClaimRewardActivityCommunication>()

        fun removeCommunication(communication: ClaimRewardActivityCommunication) {

            logger.d("removeCommunication - id = ${communication.id}")

            communications.remove(communication.id)
        }

        fun getCommunication(
            intent: Intent,
        ): ClaimRewardActivityCommunication {

            // Throws when the Intent lacks the ID extra.
            val communicationId =
                intent.getStringExtra("CLAIM_REWARD_ID_INTENT_KEY") ?: throw IllegalStateException(
                    "Claim reward communication id null"
                )

            logger.d("getCommunication - id = $communicationId")

            // Throws when the entry was never added or was already removed.
            return communications[communicationId] ?: throw IllegalStateException(
                "Communication for claim reward null"
            )
        }
    }
}
