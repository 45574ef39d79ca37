// Stand-in for the app-registration server behind ScopeManager, on 127.0.0.1: POST /scope
// {"appId",...} answers the app's registered certificate fingerprint, h5 flag and scopes from
// stubs/data/auth/registrations.json; an unregistered app gets an error status. start() points the
// GRS route "com.huawei.hms.opengateway"/"ROOT" at it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class RegistrationServer {
    public static final String DATA_FILE = "stubs/data/auth/registrations.json";

    public static final String ROUTE = "grs.route.com.huawei.hms.opengateway.ROOT";

    private static final int APP_NOT_REGISTERED = 907135701;

    private JSONObject registrations;
    private HttpServer server;

    public String start() throws IOException {
        try {
            registrations = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + DATA_FILE, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scope", this::scope);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(ROUTE, url);
        return url;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void scope(HttpExchange ex) throws IOException {
        JSONObject out;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject app = registrations.optJSONObject(req.optString("appId"));
            if (app == null) {
                status = 404;
                out = new JSONObject().put("rtnCode", APP_NOT_REGISTERED).put("errMsg", "app not registered");
            } else {
                out = new JSONObject(app.toString()).put("rtnCode", 0);
            }
        } catch (JSONException e) {
            status = 400;
            out = new JSONObject();
            try {
                out.put("rtnCode", 907135000).put("errMsg", "bad request");
            } catch (JSONException ignored) {
                // cannot happen for these values
            }
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
