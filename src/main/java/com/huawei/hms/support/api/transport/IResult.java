/*
 * Contract for results that expose their bridge StatusInfo.
 */
package com.huawei.hms.support.api.transport;

import com.huawei.hms.bridge.StatusInfo;

public interface IResult {

    StatusInfo getStatusInfo();
}
