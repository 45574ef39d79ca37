/*
 * Base message entity that gives every subclass a packed common Status field.
 */
package com.huawei.hms.support.api.transport;

import com.huawei.hms.core.aidl.annotation.Packed;
import com.huawei.hms.support.api.client.Status;

public class AbstractMessageEntity implements IMessageEntity {

    @Packed
    private Status commonStatus;

    public void setCommonStatus(Status commonStatus) {
        this.commonStatus = commonStatus;
    }

    public Status getCommonStatus() {
        return commonStatus;
    }
}
