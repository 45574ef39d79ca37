// Stand-in for the restclient library's BasePlugin: a plug-in that hands its interceptor to the client.
package com.huawei.hms.framework.network.restclient.hwhttp.plugin;

public interface BasePlugin {
    PluginInterceptor getInterceptor();
}
