package com.huawei.hms.framework.network.restclient.conf;

public interface ConfCallBack {
    /**
     * 异步获取配置信息返回结果函数
     *
     * @param conf The conf
     */
    void onResponse(final String conf);
}
