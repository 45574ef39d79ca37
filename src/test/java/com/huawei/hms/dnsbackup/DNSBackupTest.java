/*
 * Checks DNSBackup's synchronous lookup on three inputs in one test: a local name that resolves,
 * an empty domain, and a name under the reserved invalid top-level domain. It compares both the
 * result object and the plain address list.
 */
package com.huawei.hms.dnsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DNSBackupTest {
    @Test
    public void looksUpThroughDnkeeper() {
        DNSResult ok = DNSBackup.DNSBackupApi.syncLookupDNS("localhost");
        assertTrue(ok.isResultOk());
        Address address = ok.getAddressList().get(0);
        assertTrue(address.isIP());
        assertFalse(address.isDomain());
        assertEquals("127.0.0.1", address.getAddress());

        // An empty domain gets its own reason text, distinct from the one for a name that resolves
        // to nothing.
        DNSResult empty = DNSBackup.DNSBackupApi.syncLookupDNS("");
        assertFalse(empty.isResultOk());
        assertEquals("domain is empty.", empty.getErrorReason());

        DNSResult unknown = DNSBackup.DNSBackupApi.syncLookupDNS("nohost.invalid");
        assertFalse(unknown.isResultOk());
        assertEquals("DNSBackup returns an empty list.", unknown.getErrorReason());
        // The list form of the query gives an empty list for the same unresolvable name rather
        // than an error object.
        List<Address> none = DNSBackup.DNSBackupApi.syncQueryDNS("nohost.invalid");
        assertTrue(none.isEmpty());
    }
}
