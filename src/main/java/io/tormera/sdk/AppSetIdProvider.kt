/*
 * Requests the App Set ID asynchronously at construction and keeps it only when its scope is
 * developer. appSetId stays null until that success callback runs, and also stays null on failure
 * or app scope.
 */
package io.tormera.sdk

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo

class AppSetIdProvider(context: Context) {
    var appSetId: String? = null
        private set

    init {
        AppSet.getClient(context).appSetIdInfo.addOnSuccessListener { onAppSetIdReceived(it) }
    }

    private fun onAppSetIdReceived(appSetIdInfo: AppSetIdInfo) {
        if (appSetIdInfo.scope == AppSetIdInfo.SCOPE_DEVELOPER) {
            appSetId = appSetIdInfo.id
        }
    }
}
