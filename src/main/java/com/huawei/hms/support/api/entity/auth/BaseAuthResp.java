package com.huawei.hms.support.api.entity.auth;

/**
 * 返回所有AuthResp的基类
 */
public interface BaseAuthResp
{
}
