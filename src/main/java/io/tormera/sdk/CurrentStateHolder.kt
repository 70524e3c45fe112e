package io.tormera.sdk

import java.util.concurrent.atomic.AtomicReference

internal class CurrentStateHolder : ConfigSource, Callback<MetaDto> {
    /**
     * Starts empty, so getCurrent returns null before any value is stored.
     */
    private val state = AtomicReference<MetaDto>()

    override fun getCurrent(): MetaDto? {
        return state.get()
    }

    companion object {
        private var instance: CurrentStateHolder? = null

        // Lazily creates the shared instance on first access.
        fun getInstance(): CurrentStateHolder {
            instance = instance ?: CurrentStateHolder()
            return instance!!
        }
    }
}
