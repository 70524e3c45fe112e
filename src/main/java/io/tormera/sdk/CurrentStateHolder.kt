package io.tormera.sdk

import java.util.concurrent.atomic.AtomicReference

internal class CurrentStateHolder : ConfigSource, Callback<MetaDto> {
    /**
     * Starts empty, so get returns null before any value is stored.
     */
    val current = AtomicReference<MetaDto>()

    override fun get(): MetaDto? {
        return current.get()
    }

    override fun accept(t: MetaDto) = current.set(t)

    companion object {
        private var instance: CurrentStateHolder? = null

        // Lazily creates the shared instance on first access.
        fun getInstance(): CurrentStateHolder {
            instance = instance ?: CurrentStateHolder()
            return instance!!
        }
    }
}
