/*
 * Exercises ConfManager's download of named configs from a local ConfigServer. setUp points the
 * singleton at a fresh server before each test. Two tests call init again to switch it to a server
 * that never answers or to one serving files from a temporary directory. The cases cover freshness
 * and ETag revalidation, signature filtering in a file list, an unreachable server, copying
 * matcher params, two waiters for one slow fetch, and refetching after a failed check.
 */
package com.huawei.hms.framework.network.restclient.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConfManagerTest {
    private final ConfigServer server = new ConfigServer();
    /**
     * The singleton, re-initialised in setUp so that each test starts against its own server.
     */
    private ConfManager manager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        manager = ConfManager.getInstance();
        manager.init(app, "app1", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a downloaded file as UTF-8 and trims it so that a trailing newline does not affect
     * comparisons.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void fetchesThenKeepsThenRevalidatesWithEtag() throws Exception {
        ConfParams params = new ConfParams("c1", new MatcherParams.Builder().build(), null);
        String path = manager.getConfig(params);
        assertEquals("{\"feature\":\"on\"}", read(path));
        assertEquals(1, server.requests.size());
        // The server logs the request line and headers. On the first fetch no ETag is stored yet,
        // so If-None-Match is recorded as null.
        String first = server.requests.get(0);
        assertTrue(first, first.startsWith("GET /servicesupport/updateserver/data/c1?sdk_version="));
        assertTrue(first, first.contains("App-ID=app1 If-None-Match=null"));

        // fresh within the duration: nothing is sent
        assertFalse(manager.isNeedUpdateConfig(params));
        assertEquals(path, manager.getConfig(params));
        assertEquals(1, server.requests.size());

        // stale: the server answers 304 to the saved ETag, the stored file stays
        manager.getSharePreference().set("c1", Constant.LASTMODIFIED, "1");
        assertTrue(manager.isNeedUpdateConfig(params));
        assertEquals(path, manager.getConfig(params));
        assertEquals(2, server.requests.size());
        assertFalse(server.requests.get(1).contains("If-None-Match=null"));
        assertFalse(manager.isNeedUpdateConfig(params));
    }

    @Test
    public void fileListKeepsOnlyTheFileWithAGoodSignature() throws Exception {
        // c2 is served as a file list. The returned file holds color=blue, no kept
        // networkkit_config_ file contains the red entry, and the whole fetch costs three
        // requests.
        String path = manager.getConfig("c2", null, null);
        assertEquals("color=blue", read(path));
        File[] kept = new File(path).getParentFile().listFiles((d, n) -> n.startsWith("networkkit_config_"));
        for (File f : kept) {
            assertFalse(f.getName(), read(f.getPath()).contains("red"));
        }
        assertEquals(3, server.requests.size());
    }

    @Test
    public void unreachableServerGivesEmptyPathAndRetriesInADay() throws Exception {
        // With the server stopped, getConfig returns an empty string instead of a path and stores
        // a duration of 24 for c3.
        server.stop();
        assertEquals("", manager.getConfig("c3", null, null));
        assertEquals("24", manager.getSharePreference().get("c3", Constant.DURATION));
    }

    @Test
    public void copyBuilderLeavesTheSourceParamsAlone() {
        // The check on the source map holds only if the copy builder adds b to its own map, not to
        // the source's.
        MatcherParams source = new MatcherParams.Builder().addExtendParams("a", "1").build();
        new MatcherParams.Builder(source).addExtendParams("b", "2").build();
        assertFalse(source.getAllMatcherParams().containsKey("b"));
    }

    @Test
    public void secondWaiterIsAnsweredWhenTheFirstStopsWaiting() throws Exception {
        // A listening socket that is never accepted. The kernel completes connections into its
        // backlog of 5, but nothing is ever sent back, so a fetch against it blocks.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            manager.init(RuntimeEnvironment.getApplication(), "app1", "http://127.0.0.1:" + silent.getLocalPort());
            // The first thread starts the blocking fetch for slow, and 300 ms later the async call
            // joins as a second waiter. Interrupting the first must still bring the callback
            // within 3 seconds.
            Thread first = new Thread(() -> manager.getConfig("slow", null, null));
            first.start();
            Thread.sleep(300);
            CountDownLatch answered = new CountDownLatch(1);
            manager.getAsynConfig("slow", null, null, conf -> answered.countDown());
            Thread.sleep(300);
            first.interrupt();
            assertTrue(answered.await(3, TimeUnit.SECONDS));
        }
    }

    @Test
    public void fileThatFailedItsCheckIsFetchedAgainOnceFixed() throws Exception {
        Path dir = Files.createTempDirectory("conf");
        // The list's signature is the SHA-256 of ok1 in hex. %064x pads it to 64 digits so that
        // leading zeros, which BigInteger drops, are kept.
        String sig = String.format("%064x", new BigInteger(1,
            MessageDigest.getInstance("SHA-256").digest("ok1".getBytes(StandardCharsets.UTF_8))));
        Files.write(dir.resolve("c5.list.json"), ("[{\"fileId\":\"f\",\"file\":\"f.conf\",\"ver\":\"1\","
            + "\"signature\":\"" + sig + "\"}]").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("f.conf"), "no".getBytes(StandardCharsets.UTF_8));
        ConfigServer other = new ConfigServer(dir);
        manager.init(RuntimeEnvironment.getApplication(), "app1", other.start());
        try {
            // With f.conf holding no, the check fails and the path is empty. After the file is
            // rewritten to ok, marking c5 stale with LASTMODIFIED 1 makes the next call fetch
            // again and return the good file.
            assertEquals("", manager.getConfig("c5", null, null));
            Files.write(dir.resolve("f.conf"), "ok".getBytes(StandardCharsets.UTF_8));
            manager.getSharePreference().set("c5", Constant.LASTMODIFIED, "1");
            assertEquals("ok", read(manager.getConfig("c5", null, null)));
        } finally {
            other.stop();
        }
    }
}
