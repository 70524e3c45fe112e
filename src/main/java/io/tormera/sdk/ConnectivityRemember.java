package io.tormera.sdk;

import android.content.Context;

import androidx.compose.runtime.Composer;

public final class ConnectivityRemember {
    public static Boolean rememberConnectivity(Context context, Composer composer) {
        Boolean result = ScreenUtils.isTablet(context);
        // The value is stored in the composer's remembered slot before being returned.
        composer.updateRememberedValue(result);
        return result;
    }
}
