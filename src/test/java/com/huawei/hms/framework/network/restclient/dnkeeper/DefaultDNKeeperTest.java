package com.huawei.hms.framework.network.restclient.dnkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DomainResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DefaultDNKeeperTest {
    @Test
    public void resolvesCachesAndRemoves() {
        DefaultDNKeeper keeper = DefaultDNKeeper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", keeper.getDomainName());
        assertEquals(Collections.singletonList("127.0.0.1"), keeper.getDns("localhost", "", 1));
        assertEquals(Collections.singletonList("127.0.0.1"), keeper.getDns("localhost", "", 0)); // cache only
        assertTrue(keeper.getDns("nohost.invalid", "", 1).isEmpty());

        DomainResult result = keeper.queryIpsSync("localhost", "", 1);
        assertEquals("A", result.getAddressList().get(0).getType());
        HashMap<String, DomainResult> batch =
            keeper.batchQueryIpsSync("", Arrays.asList("localhost", "nohost.invalid"), "", 1);
        assertEquals(1, batch.get("localhost").getAddressList().size());
        assertTrue(batch.get("nohost.invalid").getAddressList().isEmpty());

        assertTrue(keeper.removeDns("localhost"));
        assertFalse(keeper.removeDns("localhost"));
        assertTrue(keeper.getDns("localhost", "", 0).isEmpty());
    }

    @Test
    public void failedIpIsSkippedAndFailedDomainWaitsForTheInterval() {
        DNKeeperManager manager = DNKeeperManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        RequestHost host = new RequestHost("localhost");
        host.setFailIP("127.0.0.1");
        assertTrue(DNKeeperUtil.isIpListEmpty(manager.queryIpsSync(host)));
        long failedAt = manager.getRequestRecord("localhost").getRequestTime();
        // within the failed-request interval the empty answer is reused without a new lookup
        manager.queryIpsSync(new RequestHost("localhost"));
        assertEquals(failedAt, manager.getRequestRecord("localhost").getRequestTime());
        manager.setRequestIntervalFailed(0);
        assertFalse(DNKeeperUtil.isIpListEmpty(manager.queryIpsSync(new RequestHost("localhost"))));
        manager.setRequestIntervalFailed(30000);
        manager.removeCache("localhost");
    }
}
