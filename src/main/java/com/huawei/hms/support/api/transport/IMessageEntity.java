package com.huawei.hms.support.api.transport;

/**
 * Entity for HMS connect messages.
 *
 */
public interface IMessageEntity {
}
