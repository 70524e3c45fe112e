/*
 * Returns the localized install label from string resources for a given Context.
 */
package io.tormera.sdk

import android.content.Context

internal object InstallLabelProvider: (Context) -> String {
    override fun invoke(context: Context): String {
        return context.getString(R.string.install)
    }
}
