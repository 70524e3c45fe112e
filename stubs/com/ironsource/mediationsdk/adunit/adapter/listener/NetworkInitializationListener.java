// Stand-in of the mediation SDK: how an adapter reports its network's init to the host.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {

    void onInitSuccess();
}
