/*
 * Drives the account use cases directly through run, which sets the request values and a callback,
 * calls run() and returns whatever onSuccess received. The write, read, clear and status tests
 * work on the stored accounts, and ClearData is expected to remove accounts.xml from the files
 * dir. GetUserInfo and QueryTrustCircleStatus report to a CloudRequestHandler instead. Their
 * answers are collected by Answer, which idles the main looper until data or an error arrives. An
 * AccountServer stub is started before each test and stopped after it.
 */
package com.huawei.hwid.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountUseCasesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Device, app and site values are fixed, so only name, user id and token vary between
     * accounts. A null token marks an account that the needBind read skips.
     */
    private static HwAccount account(String name, String userId, String serviceToken) {
        HwAccount a = new HwAccount();
        a.setAccountName(name);
        a.setUserId(userId);
        a.setServiceToken(serviceToken);
        a.setDeviceId("dev-1");
        a.setDeviceType("0");
        a.setAppId("app-1");
        a.setSiteId(1);
        return a;
    }

    /** Runs a use case and returns what its callback got (onSuccess data, or null). */
    private static Bundle run(UseCase useCase, UseCase.RequestValues values) {
        // The one-element array carries the callback's data out of the anonymous class.
        final Bundle[] out = new Bundle[1];
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UseCase.UseCaseCallback() {
            public void onSuccess(Bundle data) {
                out[0] = data;
            }

            public void onError(Bundle data) {
            }
        });
        // The bundle is read right after run() returns, so only a callback delivered synchronously
        // is seen. onError does nothing, so an error shows up as null.
        useCase.run();
        return out[0];
    }

    private void write(boolean overwrite, HwAccount... accounts) {
        // The request names the first account, so at least one account must be passed or
        // accounts[0] throws.
        run(new WriteHwAccountUseCase(context, new ArrayList<>(Arrays.asList(accounts)), overwrite),
                new WriteHwAccountUseCase.RequestValues(accounts[0].getAccountName()));
    }

    private List<HwAccount> read(boolean needBind) {
        // The "account" list is read from the success bundle, so a read that does not succeed
        // fails here with a NullPointerException.
        return run(new ReadHwAccountUseCase(context), new ReadHwAccountUseCase.RequestValues(needBind))
                .getParcelableArrayList("account");
    }

    @Test
    public void writeReadClear() {
        assertTrue(read(false).isEmpty());
        write(true, account("alice", "10001", "ST-ALICE-0001"), account("bob", "10002", "ST-BOB-0002"));
        List<HwAccount> accounts = read(false);
        assertEquals(2, accounts.size());
        assertEquals("alice", accounts.get(0).getAccountName());
        assertEquals("ST-BOB-0002", accounts.get(1).getServiceToken());
        assertEquals(1, accounts.get(1).getSiteId());

        // Clearing deletes the accounts file, and a later read returns an empty list rather than
        // failing.
        run(new ClearDataUseCase(context), new ClearDataUseCase.RequestValues());
        assertFalse(new File(context.getFilesDir(), "accounts.xml").exists());
        assertTrue(read(false).isEmpty());
    }

    @Test
    public void mergeReplacesSameUserAndNeedBindSkipsUnbound() {
        write(true, account("alice", "10001", "ST-ALICE-0001"), account("bob", "10002", "ST-BOB-0002"));
        // With overwrite false, an account whose user id is already stored replaces that entry.
        // The replacement lands after the others, which is why bob comes first and alice2 second.
        write(false, account("alice2", "10001", null));
        List<HwAccount> all = read(false);
        assertEquals(2, all.size());
        assertEquals("bob", all.get(0).getAccountName());
        assertEquals("alice2", all.get(1).getAccountName());
        // needBind true drops alice2, whose service token is null, and keeps only bob.
        List<HwAccount> bound = read(true);
        assertEquals(1, bound.size());
        assertEquals("bob", bound.get(0).getAccountName());
    }

    @Test
    public void accountStatus() {
        Bundle none = run(new GetAccountStatusUseCase(context), new GetAccountStatusUseCase.RequestValues());
        // The status is "0" with no stored account and "1" once one account is written.
        assertEquals("0", none.getString("accountstatus"));
        write(true, account("alice", "10001", "ST-ALICE-0001"));
        Bundle one = run(new GetAccountStatusUseCase(context), new GetAccountStatusUseCase.RequestValues());
        assertEquals("1", one.getString("accountstatus"));
    }

    /** Collects one answer of a CloudRequestHandler, idling the main looper until it comes. */
    private static final class Answer implements CloudRequestHandler {
        Bundle data;
        ErrorStatus error;

        public void onFinish(Bundle bundle) {
            data = bundle;
        }

        public void onError(ErrorStatus status) {
            error = status;
        }

        Answer await() throws InterruptedException {
            // Waits up to 500 rounds of 10 ms, idling the main looper each time. It stops at the
            // first data or error and returns this, so a check can chain straight onto the answer.
            for (int i = 0; i < 500 && data == null && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Test
    public void userInfoWithValidAndInvalidToken() throws Exception {
        Answer ok = new Answer();
        // A valid token for alice is expected to yield the nickName "Alice" and no error.
        run(new GetUserInfoUseCase(context, account("alice", "10001", "ST-ALICE-0001"), ok),
                new GetUserInfoUseCase.RequestValues("alice"));
        assertNull(ok.await().error);
        assertEquals("Alice", ok.data.getString("nickName"));

        Answer bad = new Answer();
        // A token the server does not know yields error 4099 with the reason "token invalid".
        run(new GetUserInfoUseCase(context, account("eve", "10009", "ST-FORGED"), bad),
                new GetUserInfoUseCase.RequestValues("eve"));
        assertEquals(4099, bad.await().error.getErrorCode());
        assertEquals("token invalid", bad.error.getErrorReason());
    }

    @Test
    public void trustCircleVerifiedAndNot() throws Exception {
        Answer verified = new Answer();
        // User "10001" is expected to come back with a tcisAT value, while "10002" is expected to
        // come back with error 48.
        run(new QueryTrustCircleStatusUseCase(context, verified),
                new QueryTrustCircleStatusUseCase.RequestValues("10001", "AT-ALICE", "dev-1", "client-1", 1));
        assertEquals("TCIS-ALICE-0001", verified.await().data.getString("tcisAT"));

        Answer not = new Answer();
        run(new QueryTrustCircleStatusUseCase(context, not),
                new QueryTrustCircleStatusUseCase.RequestValues("10002", "AT-BOB", "dev-1", "client-1", 1));
        assertEquals(48, not.await().error.getErrorCode());
    }
}
