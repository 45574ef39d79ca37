// Stand-in for the remote-config server (and the CAG gateway) that the restclient conf/cag parts
// talk to. Loopback only. Config ids map to files under stubs/data/net/:
//   <id>.txt       a text config (Result-Type 1); "{{HOST}}" is replaced by this server's host:port
//   <id>.list.json a file list [{fileId, file, ver[, signature]}] (Result-Type 0); the signature is
//                  hex(sha256(file bytes + ver)) unless the entry gives one; files are
//                  served from the same folder under /files/<file>
// Every other path answers as a gateway: "cag <X-WiseStack-Host><path>" when that header is present,
// else "direct <path>"; with setGatewayError(true) gateway answers carry X-CAG-Server-Error: 1.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
    private static final String DATA_PATH = "/servicesupport/updateserver/data/";

    /** Requests seen, as "METHOD path?query App-ID=.. If-None-Match=.. X-WiseStack-Host=..". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Path dataDir;

    private HttpServer server;

    private String base;

    private volatile boolean gatewayError;

    private static final int DURATION_HOURS = 168;

    public ConfigServer() {
        this(Paths.get("stubs", "data", "net"));
    }

    public ConfigServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String hostPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void setGatewayError(boolean error) {
        gatewayError = error;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + " App-ID=" + ex.getRequestHeaders().getFirst("App-ID")
                + " If-None-Match=" + ex.getRequestHeaders().getFirst("If-None-Match")
                + " X-WiseStack-Host=" + ex.getRequestHeaders().getFirst("X-WiseStack-Host"));
            if (path.startsWith(DATA_PATH)) {
                config(ex, path.substring(DATA_PATH.length()));
            } else if (path.startsWith("/files/")) {
                Path file = safe(path.substring("/files/".length()));
                send(ex, file != null && Files.isRegularFile(file) ? 200 : 404,
                    file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
            } else {
                String via = ex.getRequestHeaders().getFirst("X-WiseStack-Host");
                if (via != null && gatewayError) {
                    ex.getResponseHeaders().set("X-CAG-Server-Error", "1");
                }
                send(ex, 200, ((via == null ? "direct " : "cag " + via) + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void config(HttpExchange ex, String id) throws IOException {
        Path text = safe(id + ".txt");
        Path list = safe(id + ".list.json");
        byte[] body;
        String resultType;
        if (text != null && Files.isRegularFile(text)) {
            body = new String(Files.readAllBytes(text), StandardCharsets.UTF_8).replace("{{HOST}}", hostPort())
                .getBytes(StandardCharsets.UTF_8);
            resultType = "1";
        } else if (list != null && Files.isRegularFile(list)) {
            try {
                body = fileList(new JSONArray(new String(Files.readAllBytes(list), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException("bad " + list, e);
            }
            resultType = "0";
        } else {
            send(ex, 404, new byte[0]);
            return;
        }
        String etag = "\"" + hex(sha256(body)).substring(0, 16) + "\"";
        ex.getResponseHeaders().set("duration", String.valueOf(DURATION_HOURS));
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Result-Type", resultType);
        send(ex, 200, body);
    }

    private byte[] fileList(JSONArray entries) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String ver = e.getString("ver");
            Path file = safe(e.getString("file"));
            byte[] content = file == null ? new byte[0] : Files.readAllBytes(file);
            byte[] salted = new byte[content.length + ver.getBytes(StandardCharsets.UTF_8).length];
            System.arraycopy(content, 0, salted, 0, content.length);
            byte[] verBytes = ver.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(verBytes, 0, salted, content.length, verBytes.length);
            out.put(new JSONObject().put("fileId", e.getString("fileId")).put("ver", ver)
                .put("signature", e.optString("signature", hex(sha256(salted))))
                .put("downloadUrl", base + "/files/" + e.getString("file")));
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A file directly under the data folder (no path separators), or null. */
    private Path safe(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        return dataDir.resolve(name);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
