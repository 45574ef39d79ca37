package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * 服务端返回取消连接请求实体类
 *
 */
public class DisconnectResp implements IMessageEntity
{
}
