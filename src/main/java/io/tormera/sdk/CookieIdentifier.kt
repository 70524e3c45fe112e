package io.tormera.sdk

import java.util.UUID

/**
 * Simple Manager to get and set a unique Cookie to track the user.
 * Using a random UUID as a cookie content.
 */
internal class CookieIdentifier(storage: KeyValueStore) {
    var cookieId: String

    val id: String get() = cookieId

    /**
     * Initializes the CookieIdentifier or retrieves an existing cookie from storage.
     */
    init {
        // Retrieve the existing cookie
        val existingCookie = storage.getValue<CookieId>(StorageKeys.COOKIE_STORAGE_KEY)
        // A new id is generated and stored only when none exists, so every instance sharing this
        // storage returns the same id.
        cookieId =
            if (existingCookie == null) {
                // No existing cookie found, create and store a new one
                val newCookie = CookieId(UUID.randomUUID().toString())
                // Stored before use so later instances read this id back.
                storage.setValue(StorageKeys.COOKIE_STORAGE_KEY, newCookie)
                newCookie.id
            } else {
                // Reuse the existing cookie
                existingCookie.id
            }
    }
}
