// Stand-in for the ad SDK's screen on/off receiver (outside code): registered with a context, it logs
// the screen turning on and off.
package org.prebid.mobile.rendering.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.prebid.mobile.LogUtil;

public class ScreenStateReceiver extends BroadcastReceiver {
    private Context context;

    public void register(Context context) {
        if (this.context != null) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        this.context = context;
    }

    public void unregister() {
        if (context == null) return;
        context.unregisterReceiver(this);
        context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("ScreenStateReceiver", intent.getAction());
    }
}
