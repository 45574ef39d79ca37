package com.huawei.hms.core.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.core.service.HMSInnerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 3 (gaps job 4): the inner client binds HMSInnerService and passes auth calls on. */
@RunWith(RobolectricTestRunner.class)
public class InnerServiceClientImplTest {
    private static final String CLEAR = "{\"header\":{\"uri_name\":\"auth.clearAuthInfo\"},\"body\":{\"app_id\":\"\"}}";

    @Test
    public void invokesOnceBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> replies = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        InnerServiceClientImpl client = new InnerServiceClientImpl(app);
        client.setBindFailedListener(result -> failures.add(result.getErrorCode()));
        client.invoke(CLEAR, replies::add);
        assertEquals(907135001, code(replies.get(0)));

        client.innerConnect(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) failures.get(0));

        Intent intent = new Intent("com.huawei.hms.core.innerservice").setPackage("com.huawei.hwid");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName("com.huawei.hwid", HMSInnerService.class.getName()),
            Robolectric.buildService(HMSInnerService.class, intent).create().get().onBind(intent));
        client.innerConnect(() -> client.invoke(CLEAR, replies::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(907135000, code(replies.get(1)));
        assertEquals(1, failures.size());
    }

    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("header").getInt("auth_rtnCode");
    }
}
