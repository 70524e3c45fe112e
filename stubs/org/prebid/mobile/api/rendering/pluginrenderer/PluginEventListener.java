// Stand-in for the ad SDK's plug-in renderer event listener (outside code): a type only.
package org.prebid.mobile.api.rendering.pluginrenderer;

public interface PluginEventListener { }
