/*
 * Covers ScopeCache's saved form. The first test fetches app 100001's scope from a
 * RegistrationServer, stores an authorization with a token and a client secret through
 * ScopeManager, then opens a new ScopeCache and expects the same entry back with both secrets
 * readable, its scope granted, its fingerprint, and an expiry list that changes only after
 * expire(). The second test clears AESUtil's key and the base context so no key can be made, and
 * expects serializing an AppScope holding a token to throw IOException instead of writing the
 * object.
 */
package com.huawei.hms.auth.scope.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.hms.auth.scope.bean.AppScope;
import com.huawei.hms.auth.utils.AESUtil;
import com.huawei.hms.context.AppContext;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.RegistrationServer;

/** The saved cache: what ScopeManager stores comes back (secrets decrypted) in a fresh cache. */
@RunWith(RobolectricTestRunner.class)
public class ScopeCacheTest {

    @Test
    public void savedEntryReloadsWithItsSecretsAndExpiresWhenDue() throws Exception {
        RegistrationServer server = new RegistrationServer();
        server.start();
        try {
            ScopeManager manager = ScopeManager.getInstance();
            // The fetch must answer 0 so an entry for 100001 exists before the authorization is
            // stored into it.
            assertEquals(0, (int) CompletableFuture.supplyAsync(() -> manager.getScope("100001", true, "tx",
                    "core.connect", "")).get(20, TimeUnit.SECONDS));
            AppAuthInfo info = new AppAuthInfo();
            info.setAppID("100001");
            info.setAccessToken("AT-9");
            info.setClientSecret("secret");
            info.setExpiredTime(System.currentTimeMillis() + 60_000);
            info.setScopeList(Collections.singletonList("https://x/mcp"));
            assertEquals(0, manager.updateAuthorization(info));

            ScopeCache fresh = new ScopeCache();
            // Nothing has been put into this new instance, so the entry can only come from what
            // ScopeManager saved.
            AppScope saved = fresh.onConnected("100001", false, "", "", "");
            assertEquals("AT-9", saved.getAuthInfo().getAccessToken());
            assertEquals("secret", saved.getAuthInfo().getClientSecret());
            assertEquals(0, saved.checkPermission("https://x/mcp"));
            // The fingerprint is reloaded along with the authorization.
            assertEquals("CCDB8EAEBEF2C2B87E7038C370C2E6D545723E3E272E92DA98C829030EB37042",
                    saved.getCertFingerprint());
            assertFalse(fresh.expiredAppIDs().contains("100001"));
            // The expired list gains the app only through expire(); a valid authorization alone
            // leaves it out.
            fresh.expire("100001");
            assertEquals(Collections.singletonList("100001"), fresh.expiredAppIDs());
            // An app id that was never fetched gives null rather than an empty entry.
            assertNull(fresh.onConnected("999999", false, "", "", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void entryWhoseSecretCannotBeEncryptedIsNotWrittenAsSaved() throws Exception {
        AppScope scope = new AppScope();
        AppAuthInfo info = new AppAuthInfo();
        info.setAccessToken("AT-9");
        scope.updateAuthInfo(info);
        Field key = AESUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        // The static key is cleared so the next encryption has to make a key, which the null base
        // context below prevents.
        key.set(null, null);
        Context context = AppContext.getCoreBaseContext();
        AppContext.setBaseContext(null); // no files dir: the key cannot be made
        // Serialization must fail when the token cannot be encrypted; reaching fail() means the
        // object was written without it.
        try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
            out.writeObject(scope);
            fail("written without its access token");
        } catch (IOException expected) {
        } finally {
            // The base context is restored in finally so later tests see the original one.
            AppContext.setBaseContext(context);
        }
    }
}
