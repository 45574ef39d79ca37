/*
 * Stand-in for the pay (billing) server, on 127.0.0.1 at a free port; the app finds it through
 * the GRS routes com.huawei.cloud.pay / .order. It checks what it is sent (an empty sign or user
 * is refused) and never charges: every order stays "unpaid" (orderStatus; only test code may
 * override it). Wallet data comes from stubs/data/pay/wallet.json.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
    /** Paths of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger();
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The state of an order: always "unpaid" here. */
    protected String orderStatus(String orderNo) {
        return "unpaid";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(path, body);
        } catch (JSONException e) {
            answer = refuse("40000", "bad request");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body) throws JSONException, IOException {
        switch (path) {
            case "/sign":
                if (body.optString("sign").isEmpty() || body.optString("applicationID").isEmpty()) {
                    return refuse("40001", "sign check failed");
                }
                return ok();
            case "/wallet":
                if (body.optString("userID").isEmpty()) {
                    return refuse("40002", "no user");
                }
                return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/pay/wallet.json")),
                        StandardCharsets.UTF_8)).put("returnCode", "0");
            case "/agreement":
                return body.optJSONArray("data") == null ? refuse("40000", "no data") : ok();
            case "/configDict":
                return ok().put("limits", new org.json.JSONArray());
            case "/subscribe":
                return ok().put("subscribed", false);
            case "/pay":
                if (body.optString("userID").isEmpty() || body.optString("amount").isEmpty()) {
                    return refuse("40003", "incomplete order");
                }
                String orderNo = "order-" + orderSeq.incrementAndGet();
                orders.put(orderNo, body.optString("amount"));
                return ok().put("orderNo", orderNo).put("status", orderStatus(orderNo));
            case "/payResult":
                String no = body.optString("orderNo");
                return orders.containsKey(no) ? ok().put("status", orderStatus(no)) : refuse("40004", "no such order");
            case "/report":
                return ok();
            default:
                return refuse("40400", "unknown path");
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("returnCode", "0");
    }

    private static JSONObject refuse(String code, String desc) {
        try {
            return new JSONObject().put("returnCode", code).put("returnDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
