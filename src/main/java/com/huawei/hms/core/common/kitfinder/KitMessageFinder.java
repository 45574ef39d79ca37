/*
 * The contract each kit lookup implements: build a request, describe an activity, or filter an
 * intent. KitMessageCenter treats a null return, or a nonzero error_code, as no match.
 */
package com.huawei.hms.core.common.kitfinder;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.core.common.message.AIDLRequest;
import com.huawei.hms.core.common.message.AIDLResponse;
import com.huawei.hms.support.api.transport.IMessageEntity;

/**
 * KitMessageFinder
 *
 */
public interface KitMessageFinder {

    AIDLRequest<IMessageEntity> getKitReq(AIDLResponse response, Bundle bundle);

    Bundle getKitActivityInfo(Intent intent);

    Bundle getFilterIntent(Intent intent);
}
