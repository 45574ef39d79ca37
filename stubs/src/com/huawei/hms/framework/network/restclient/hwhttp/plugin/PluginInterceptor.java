// Stand-in for the restclient library's PluginInterceptor: an interceptor a plug-in contributes.
package com.huawei.hms.framework.network.restclient.hwhttp.plugin;

import com.huawei.hms.framework.network.restclient.hwhttp.Interceptor;

public interface PluginInterceptor extends Interceptor {
    String pluginName();
}
