/*
 * Drives CAGManager against a local ConfigServer that serves both as the config endpoint and as
 * the gateway. Each test initialises the shared manager with the server's base URL and polls until
 * a gateway is known for a.test. It then sends requests through the global HTTP client and reads
 * the route each one took from the response body and the server's request log. The first test
 * follows traffic from the gateway to the direct path after a gateway error. The second stops the
 * server so that the gateway connection is refused.
 */
package com.huawei.hms.framework.network.restclient.cag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class CAGManagerTest {
    private final ConfigServer server = new ConfigServer();

    /**
     * CAGManager is a process-wide singleton, so besides stopping the server it is disabled after
     * every test.
     */
    @After
    public void tearDown() {
        CAGManager.getInstance().disable();
        server.stop();
    }

    /**
     * Sends a GET through the process-wide HTTP client, the one the manager's routing applies to,
     * and decodes the body as UTF-8. A network failure surfaces as IOException.
     */
    private static String get(String url) throws IOException {
        Response response = HttpClientGlobalInstance.getInstance().getHttpClient()
            .newSubmit(new Request.Builder().url(url).build()).execute();
        return new String(response.getBody().bytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void routesThroughGatewayAndFallsBackToDirectAfterGatewayError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = server.start();
        CAGManager cag = CAGManager.getInstance();
        cag.init(app, "app1", base);
        // The config fetch runs in the background, so this polls up to 100 times at 50 ms each,
        // about 5 seconds, until a.test maps to the server's host and port.
        for (int i = 0; i < 100 && !server.hostPort().equals(cag.getCagByHost("a.test")); i++) {
            Thread.sleep(50);
        }
        assertEquals(server.hostPort(), cag.getCagByHost("a.test"));
        assertEquals(1, cag.getConnectionCount(server.hostPort()));
        // The first request the server logged is the config fetch, recognised by its path.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("data/com.huawei.hwid_networkkit_config?"));
        Thread.sleep(300); // the preconnection finishes

        // The body prefix shows how the server was reached: host plus path for gateway traffic, a
        // bare path for a direct call to the base URL.
        assertEquals("cag a.test/x", get("http://a.test/x"));
        assertEquals("direct /y", get(base + "/y"));

        // Once the gateway answers with an error, this request still gets the gateway body, but
        // the gateway enters the error map and its stored preference value ends in #false.
        server.setGatewayError(true);
        assertEquals("cag a.test/z", get("http://a.test/z"));
        assertTrue(cag.getCagErrorMap().containsKey(server.hostPort()));
        assertTrue(SharePreferenceUtil.get(app, server.hostPort()).endsWith("#false"));
        Thread.sleep(5);
        // seen is the log size before the next call. With the gateway marked bad, a.test is tried
        // directly, cannot be reached, and throws, so the server's log must not grow.
        int seen = server.requests.size();
        try {
            get("http://a.test/w");
            fail("a.test must be tried directly");
        } catch (IOException expected) {
            assertEquals(seen, server.requests.size());
        }
    }

    @Test
    public void refusedGatewayConnectionMarksTheGatewayDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = server.start();
        CAGManager cag = CAGManager.getInstance();
        cag.init(app, "app1", base);
        for (int i = 0; i < 100 && cag.getCagByHost("a.test") == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // The host and port are captured before the server stops so that the error map can be
        // checked against them afterwards.
        String gateway = server.hostPort();
        server.stop(); // the gateway goes away
        try {
            get("http://a.test/x");
            fail();
        } catch (IOException expected) {
            assertTrue(cag.getCagErrorMap().containsKey(gateway));
        }
    }
}
