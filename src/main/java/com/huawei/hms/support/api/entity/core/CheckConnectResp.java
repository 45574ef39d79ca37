package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * 通讯层消息处理实体类
 *
 */
public class CheckConnectResp implements IMessageEntity
{
}
