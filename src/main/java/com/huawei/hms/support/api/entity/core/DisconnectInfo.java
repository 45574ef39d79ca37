/*
 * Disconnect message entity whose two deprecated @Packed lists hold API names and core Scope
 * entries.
 */
package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.transport.IMessageEntity;

import java.util.List;

public class DisconnectInfo implements IMessageEntity
{
    @Deprecated
    @Packed
    List<String> apiNameList;

    @Deprecated
    @Packed
    List<Scope> scopeList;
}
