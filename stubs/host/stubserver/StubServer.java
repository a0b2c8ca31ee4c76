package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (not part of the app): one local HTTP server serving the files
 * of a data folder (stubs/server-data) on 127.0.0.1. Its paths match what the native-lib stand-in
 * (stubs/native/native-lib.c) derives from FLYVIDEO_SERVICE_URL:
 * <ul>
 * <li>GET /ad_config.json: the ad config (the {@code ad_config} string points here).</li>
 * <li>GET /more_apps?Ia=..&amp;Ap=..&amp;Lt=limit&amp;Ot=offset: a page of more_apps.json's apps
 * as a JSON array inside an XML wrapper, or {@code "no record found"} past the end.</li>
 * <li>GET /icons/NAME: the icon files.</li>
 * <li>GET /ip.json: {@code {"query": caller's address}}.</li>
 * <li>/version: version.json; /log (error log) and /user (launch tracking): any method, answered
 * {@code {"status":"success"}}.</li>
 * <li>Any other path: the data folder's file of that name, else 404.</li>
 * </ul>
 * Every request is logged and kept in {@link #received()}.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA_DIR = "stubs/server-data";

    /** One request as the stand-in received it. */
    public static class Request {
        public final String method;
        public final String path;
        /** The raw query string, "" when there is none. */
        public final String query;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.params = parseParams(query + (body.isEmpty() || query.isEmpty() ? "" : "&") + body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private static final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final File dataDir;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 at port (0 picks a free one) serving dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** Command line: StubServer [port (18080)] [data folder (stubs/server-data)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        StubServer s = start(port, dir);
        System.out.println("stub server: " + s.baseUrl() + " serving " + dir.getAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, ending in "/": the value FLYVIDEO_SERVICE_URL takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far by any instance, oldest first (a copy). */
    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clearReceived() {
        received.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(ex.getRequestMethod(), path, query, body);
            received.add(request);
            System.out.println("stub server: " + request);

            switch (path) {
                case "/more_apps":
                    send(ex, 200, "text/xml; charset=utf-8", moreApps(request.params));
                    break;
                case "/ip.json":
                    String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                    send(ex, 200, "application/json", new JSONObject().put("query", ip).toString());
                    break;
                case "/version":
                    sendFile(ex, new File(dataDir, "version.json"));
                    break;
                case "/log":
                case "/user":
                    send(ex, 200, "application/json", "{\"status\":\"success\"}");
                    break;
                default:
                    File file = new File(dataDir, path).getCanonicalFile();
                    if (file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
                        sendFile(ex, file);
                    } else {
                        send(ex, 404, "text/plain", "not found");
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /**
     * The apps from Ot (offset, default 0) up to Lt (limit, default all), wrapped the way the
     * service answers: the text between the first {@code /">} and the first {@code </}.
     */
    private String moreApps(Map<String, String> params) throws Exception {
        JSONArray apps = new JSONObject(new String(Files.readAllBytes(
                new File(dataDir, "more_apps.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("apps");
        int offset = params.containsKey("Ot") ? Integer.parseInt(params.get("Ot")) : 0;
        int limit = params.containsKey("Lt") ? Integer.parseInt(params.get("Lt")) : apps.length();
        String text;
        if (offset >= apps.length() || limit <= 0) {
            text = "\"no record found\"";
        } else {
            JSONArray page = new JSONArray();
            for (int i = offset; i < Math.min(apps.length(), offset + limit); i++) {
                page.put(apps.get(i));
            }
            // org.json writes "/" as "\/", so the JSON holds no "</".
            text = page.toString();
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"urn:more-apps/\">" + text + "</string>";
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + (type.contains("charset") ? "" : "; charset=utf-8"), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses "a=1&amp;b=2" (URL-encoded); later keys win. */
    static Map<String, String> parseParams(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(key, value);
            }
        }
        return params;
    }
}
