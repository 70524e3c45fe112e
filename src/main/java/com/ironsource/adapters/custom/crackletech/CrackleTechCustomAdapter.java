/*
 * Initializes the Crackle SDK as a custom ironSource network: it calls y1.INSTANCE.setB("2") and
 * refreshes mediation data, then starts CrackleSdk and reports success to the listener from the
 * SDK's completion callback.
 */
package com.ironsource.adapters.custom.crackletech;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.Arrays;

import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.CrackleSettings;
import tech.jalvalor.core_sdk.core.y1;

public class CrackleTechCustomAdapter extends BaseAdapter {

	@Override
	public void init(AdData adData, Context context, NetworkInitializationListener listener) {
		try {
			y1.INSTANCE.setB("2");
			CrackleMediationUtil.getInstance().setMediationData();

			CrackleSdk.INSTANCE.initialize(context, () -> {
				if (listener != null) {
					listener.onInitSuccess();
				}
			});
		} catch (Throwable e) {
			// Any throw during setup is passed to y1.INSTANCE.a as the stack trace plus a tag
			// carrying the adapter version.
			y1.INSTANCE.a(Arrays.toString(e.getStackTrace()), "adapter=s2&av=" + BuildConfig.ADAPTER_VERSION);
		}
	}

	@Override
	public String getNetworkSDKVersion() {
		return "1.2.4";
	}

	@Override
	public void setConsent(boolean consent) {
		CrackleSettings.INSTANCE.setGdprConsent(consent);
	}

	@Override
	public String getAdapterVersion() {
		return BuildConfig.ADAPTER_VERSION;
	}
}
