/*
 * Tests DefaultDNKeeper and DNKeeperManager using localhost and an unresolvable name. The first
 * test covers resolution, cache-only reads, single and batch queries, and removal. The second
 * shows that a reported failed IP is left out of one answer only, and that a failed domain is
 * looked up again only after the failed-request interval. State carries across tests through the
 * singletons, so the second test removes its entries and sets the interval back at its end.
 */
package com.huawei.hms.framework.network.restclient.dnkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
        // The third argument 1 allows a lookup. This call resolves and caches localhost, which is
        // why the cache-only read that follows finds it.
        assertEquals(Collections.singletonList("127.0.0.1"), keeper.getDns("localhost", "", 1));
        assertEquals(Collections.singletonList("127.0.0.1"), keeper.getDns("localhost", "", 0)); // cache only
        assertTrue(keeper.getDns("nohost.invalid", "", 1).isEmpty());

        // A single query reports its address type, A for this IPv4 answer. The batch query gives
        // every requested name an entry, empty for the name that does not resolve.
        DomainResult result = keeper.queryIpsSync("localhost", "", 1);
        assertEquals("A", result.getAddressList().get(0).getType());
        HashMap<String, DomainResult> batch =
            keeper.batchQueryIpsSync("", Arrays.asList("localhost", "nohost.invalid"), "", 1);
        assertEquals(1, batch.get("localhost").getAddressList().size());
        assertTrue(batch.get("nohost.invalid").getAddressList().isEmpty());

        // removeDns reports whether an entry existed: true the first time, false once it is gone.
        // After that a cache-only read is empty.
        assertTrue(keeper.removeDns("localhost"));
        assertFalse(keeper.removeDns("localhost"));
        assertTrue(keeper.getDns("localhost", "", 0).isEmpty());
    }

    @Test
    public void failedIpIsLeftOutOfTheAnswerOnlyAndFailedDomainWaitsForTheInterval() {
        DefaultDNKeeper keeper = DefaultDNKeeper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(keeper.getDns("localhost", "127.0.0.1", 1).isEmpty());
        assertEquals(Collections.singletonList("127.0.0.1"), keeper.getDns("localhost", "", 1));
        keeper.removeDns("localhost");

        DNKeeperManager manager = DNKeeperManager.getInstance();
        assertTrue(DNKeeperUtil.isIpListEmpty(manager.queryIpsSync(new RequestHost("nohost.invalid"))));
        // failed keeps the record of the first failed lookup, so reference identity shows whether
        // a later query created a new record.
        RequestRecord failed = manager.getRequestRecord("nohost.invalid");
        // within the failed-request interval the empty answer is reused without a new lookup
        manager.queryIpsSync(new RequestHost("nohost.invalid"));
        assertSame(failed, manager.getRequestRecord("nohost.invalid"));
        // With the interval at 0, the next query looks the name up again and replaces the record.
        manager.setRequestIntervalFailed(0);
        manager.queryIpsSync(new RequestHost("nohost.invalid"));
        assertNotSame(failed, manager.getRequestRecord("nohost.invalid"));
        // Sets the interval back to 30000 and drops the cached failure so that later tests see
        // neither.
        manager.setRequestIntervalFailed(30000);
        manager.removeCache("nohost.invalid");
    }
}
