/*
 * Returns whatever ScreenUtils.isTablet reports for the given context, as a boxed Boolean.
 */
package io.tormera.sdk;

import android.content.Context;

public final class ConnectivityRemember {
    public static Boolean rememberConnectivity(Context context) {
        Boolean result = ScreenUtils.isTablet(context);
        return result;
    }
}
