/*
 * Sends two in-process requests through InAppTransport to the CoreApiClient singleton and collects
 * each (code, message) reply in a queue that can be filled from another thread. core.checkconnect
 * via post answers 0 with a CheckConnectResp, and core.nothing via send answers 907135002 with a
 * null message.
 */
package com.huawei.hms.core.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.core.common.CoreApiClient;
import com.huawei.hms.support.api.entity.core.CheckConnectInfo;
import com.huawei.hms.support.api.entity.core.CheckConnectResp;
import com.huawei.hms.support.api.transport.IMessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An in-app call through InAppTransport and CoreApiClient. */
@RunWith(RobolectricTestRunner.class)
public class InAppTransportTest {
    @Test
    public void sendsAndPostsToRegisteredRequests() throws Exception {
        BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        new InAppTransport("core.checkconnect", new CheckConnectInfo(), CheckConnectResp.class)
            .post(CoreApiClient.getInstance(), (code, message) -> replies.add(new Object[] {code, message}));
        // Waits up to 10 seconds for the callback.
        Object[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(0, reply[0]);
        assertTrue(reply[1] instanceof CheckConnectResp);

        new InAppTransport("core.nothing", new CheckConnectInfo(), IMessageEntity.class)
            .send(CoreApiClient.getInstance(), (code, message) -> replies.add(new Object[] {code, message}));
        reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(907135002, reply[0]);
        assertNull(reply[1]);
    }
}
