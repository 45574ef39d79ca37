/*
 * Deprecated message entity in the core package that adds no fields.
 */
package com.huawei.hms.support.api.entity.core;

import com.huawei.hms.support.api.transport.IMessageEntity;

@Deprecated
public class Scope implements IMessageEntity {
}
