/*
 * Deprecated message entity in the auth package that adds no fields.
 */
package com.huawei.hms.support.api.entity.auth;

import com.huawei.hms.support.api.transport.IMessageEntity;

@Deprecated
public class Scope implements IMessageEntity {
}
