/*
 * Reads the version strings of other ironSource mediation adapters by reflection and passes them,
 * with fixed text, to y1.INSTANCE.setA under keys such as "1_ra" and "11_ra", each wrapped in a t1
 * tagged with an x1 constant. Each get…Version method tries its reflective routes in order and
 * returns the first non-empty String, or null once every route has thrown or produced nothing
 * usable. Each set… method swaps a null result for a hardcoded fallback, and setMediationData runs
 * all six setters in a fixed order for the adapter and banner.
 */
package com.ironsource.adapters.custom.crackletech;

import com.unity3d.mediation.LevelPlay;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tech.jalvalor.core_sdk.core.t1;
import tech.jalvalor.core_sdk.core.x1;
import tech.jalvalor.core_sdk.core.y1;

public class CrackleMediationUtil {
    /**
     * Eagerly created shared instance; the class has no instance fields, so every caller uses the
     * same stateless object.
     */
    public static final CrackleMediationUtil instance = new CrackleMediationUtil();

    public static CrackleMediationUtil getInstance() {
        return instance;
    }

    /**
     * The UnityAds adapter class is loaded by name, so when it is absent Class.forName throws,
     * both catches absorb it, and the method ends with null.
     */
    public final String getUnityAdsVersion() {
        try {
            Class adapter = Class.forName("com.ironsource.adapters.unityads.UnityAdsAdapter");

            Field VERSION = adapter.getDeclaredField("VERSION");
            VERSION.setAccessible(true);

            // Passing null works only for a static field; an instance field makes get throw, which
            // sends control to the second route.
            Object out = VERSION.get(null);

            // An empty string counts as a miss, so "" falls through to the next route instead of
            // being returned.
            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        // Second route, reached only when the field read failed or gave no non-empty String: build
        // an adapter through the public one-String constructor and ask it for getVersion.
        try {
            Class adapter = Class.forName("com.ironsource.adapters.unityads.UnityAdsAdapter");

            Constructor constructor = adapter.getConstructor(String.class);

            Object instance = constructor.newInstance("provider");

            Method getVersion = instance.getClass().getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Three routes in order: the static VERSION field, an instance returned by a static
     * startAdapter(String), then the public one-String constructor; the first non-empty String
     * wins.
     */
    @SuppressWarnings("unchecked")
    public final String getVungleVersion() {

        try {
            Class adapter = Class.forName("com.ironsource.adapters.vungle.VungleAdapter");

            Field VERSION = adapter.getDeclaredField("VERSION");
            VERSION.setAccessible(true);

            Object out = VERSION.get(null);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        try {
            Class adapter = Class.forName("com.ironsource.adapters.vungle.VungleAdapter");

            Method startAdapter = adapter.getMethod("startAdapter", String.class);

            // Invoking with a null receiver works only if startAdapter is static; otherwise it
            // throws and the constructor route is tried.
            Object instance = startAdapter.invoke(null, "provider");

            Method getVersion = adapter.getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        try {
            Class adapter = Class.forName("com.ironsource.adapters.vungle.VungleAdapter");

            Constructor constructor = adapter.getConstructor(String.class);

            Object instance = constructor.newInstance("provider");

            Method getVersion = adapter.getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }
        return null;
    }


    /**
     * Same three routes as getVungleVersion, except that the last uses getDeclaredConstructor, so
     * a one-String constructor of any visibility is looked up, not only a public one.
     */
    @SuppressWarnings("unchecked")
    public final String getAppLovinVersion() {

        try {
            Class adapter = Class.forName("com.ironsource.adapters.applovin.AppLovinAdapter");

            Field VERSION = adapter.getDeclaredField("VERSION");
            VERSION.setAccessible(true);

            Object out = VERSION.get(null);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        try {
            Class adapter = Class.forName("com.ironsource.adapters.applovin.AppLovinAdapter");

            Method startAdapter = adapter.getMethod("startAdapter", String.class);

            Object instance = startAdapter.invoke(null, "provider");

            Method getVersion = adapter.getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        try {
            Class adapter = Class.forName("com.ironsource.adapters.applovin.AppLovinAdapter");

            Constructor constructor = adapter.getDeclaredConstructor(String.class);

            Object instance = constructor.newInstance("provider");

            Method getVersion = adapter.getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Only two routes here, the static field and startAdapter; with no constructor route, null
     * comes back when both fail.
     */
    @SuppressWarnings("unchecked")
    public final String getFyberVersion() {
        try {
            Class adapter = Class.forName("com.ironsource.adapters.fyber.FyberAdapter");

            Field VERSION = adapter.getDeclaredField("VERSION");
            VERSION.setAccessible(true);

            Object out = VERSION.get(null);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }

        try {
            Class adapter = Class.forName("com.ironsource.adapters.fyber.FyberAdapter");

            Method startAdapter = adapter.getMethod("startAdapter", String.class);

            Object instance = startAdapter.invoke(null, "provider");

            Method getVersion = adapter.getMethod("getVersion");

            Object out = getVersion.invoke(instance);

            if (out instanceof String && ((String) out).isEmpty() == false)
                return (String) out;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * The version is stored unchanged under "1_ra"; when lookup returns null the literal "4.3.54"
     * is used, so the key is written unless t1 or setA throws.
     */
    public final void setAppLovinVersionData() {
        try {
            String applovinversion = getAppLovinVersion();

            if (applovinversion != null) {
                y1.INSTANCE.setA("1_ra", new t1(x1.IS,
                        applovinversion));
            } else {
                y1.INSTANCE.setA("1_ra", new t1(x1.IS,
                        "4.3.54"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike "1_ra" this value is prefixed: a found version "4.3.45" becomes
     * "IronSource~~~4.3.45", and a miss gives "IronSource~~~4.3.40".
     */
    public final void setFyberVersionData() {
        try {
            String fyberversion = getFyberVersion();

            if (fyberversion != null) {
                y1.INSTANCE.setA("6_ra", new t1(x1.IS,
                        "IronSource~~~" + fyberversion));
            } else {
                y1.INSTANCE.setA("6_ra", new t1(x1.IS,
                        "IronSource~~~4.3.40"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The catch covers Exception only, so an Error from setA propagates out of setMediationData
     * and skips the setters after this one.
     */
    public final void setIronSourceData() {
        try {
            y1.INSTANCE.setA("3_ra", new t1(x1.IS, "ironsource"));
            y1.INSTANCE.setA("14_ra", new t1(x1.IS, "ironsource"));
            y1.INSTANCE.setA("16_ra", new t1(x1.IS, "ironsource"));
            y1.INSTANCE.setA("17_ra", new t1(x1.IS, "ironsource"));
            y1.INSTANCE.setA("18_ra", new t1(x1.IS, "ironsource"));
            y1.INSTANCE.setA("19_ra", new t1(x1.IS, "ironsource"));
        } catch (Exception ex) {
        }
    }

    public final void setConstantData() {
        try {
            y1.INSTANCE.setA("5_ra", new t1(x1.IS,
                    "Y+H6DFttYrPQYcIb+F2F+F5/Hv=="));
            y1.INSTANCE.setA("12_ra", new t1(x1.IS,
                    "Y+H6DFttYrPQYcIb+F2F+F5/Hv=="));
        } catch (Throwable e) {

        }
    }

    /**
     * This is the only setter tagged x1.AdMob rather than x1.IS. The value joins "ironsource",
     * LevelPlay.getSdkVersion() and the UnityAds version (or "4.3.59") with "~~~", so SDK "8.0.0"
     * and adapter "4.3.40" give "ironsource~~~8.0.0~~~4.3.40".
     */
    public final void setAdMobData() {
        try {
            String unityAdsVersion = getUnityAdsVersion();

            if (unityAdsVersion != null) {
                y1.INSTANCE.setA("4_ra", new t1(x1.AdMob,
                        "ironsource~~~" + LevelPlay.getSdkVersion() + "~~~" + unityAdsVersion));
            } else {
                y1.INSTANCE.setA("4_ra", new t1(x1.AdMob,
                        "ironsource~~~" + LevelPlay.getSdkVersion() + "~~~4.3.59"));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Same pattern as "1_ra": the raw Vungle version under "11_ra", or "4.3.31" when none was
     * found.
     */
    public final void setVungleData() {
        try {
            String vungleVersion = getVungleVersion();
            if (vungleVersion != null) {
                y1.INSTANCE.setA("11_ra", new t1(x1.IS, vungleVersion));
            } else {
                y1.INSTANCE.setA("11_ra", new t1(x1.IS, "4.3.31"));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Runs all six setters on every call, repeating each reflective lookup; nothing is cached
     * between calls.
     */
    public void setMediationData() {
        setAppLovinVersionData();
        setIronSourceData();
        setAdMobData();
        setConstantData();
        setFyberVersionData();
        setVungleData();
    }

}
