package io.tormera.sdk

/** The name of an enum constant as the SDK sends it: lower case, words joined by underscores. */
internal object EnumNameFormatter {
    @JvmStatic
    fun format(name: String): String = name.lowercase()
}

/** Turns any failure of initialize into the InitError the listener gets. */
internal object NameFormatter {
    fun format(error: Throwable): InitError = error.toInitError()
}

internal fun Throwable.toInitError(): InitError = this as? InitError ?: InitError(InitError.Type.INTERNAL_ERROR, message)

internal fun Throwable.toShowError(): ShowError = this as? ShowError ?: ShowError(ShowError.Type.INTERNAL_ERROR, message)
