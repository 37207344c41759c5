// Stand-in for the app's server (and for the share pages, the object store and the WeChat pay
// service that it talks to). In-memory state, JSON in the shapes the app's entities read.
// Started by the README command on a given port, and in-process by the tests.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** One path's answer: a JSON-serialised object, or a String sent as it is (HTML, XML). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A request: its path, form and query fields, and its body. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Req(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Gson gson = new Gson();

    public StubServer(int port, String dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(this, dataFile);
        LoginRoutes.register(this);
        SharePages.register(this);
        CardRoutes.register(this);
        VisitorRoutes.register(this);
        WriteRoutes.register(this);
        LibraryRoutes.register(this);
        PosterVideoRoutes.register(this);
        ReleaseRoutes.register(this);
        MemberRoutes.register(this);
        MyRoutes.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(port, args.length > 1 ? args[1] : "stubs/server/library.json");
        System.out.println("stub server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers a path; a leading slash doesn't matter, as the app sends both forms. */
    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    /** The usual answer: {"code":..,"msg":..,"info":..}. */
    public static Map<String, Object> answer(int code, String msg, Object info) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (info != null) {
            map.put("info", info);
        }
        return map;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req req = new Req(ex.getRequestMethod(), path, readAll(ex.getRequestBody()));
        parse(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(req.text(), req.params);
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        try {
            Route route = routes.get(path);
            if (route != null) {
                Object result = route.handle(req);
                if (result instanceof String) {
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                    contentType = ((String) result).startsWith("<xml") ? "application/xml; charset=utf-8" : "text/html; charset=utf-8";
                } else {
                    out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            } else if ("PUT".equals(req.method)) {
                // The object store: a PUT keeps the object, a GET serves it back.
                uploads.put(path, req.body);
                out = new byte[0];
                contentType = "text/plain";
                ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(req.body)) + "\"");
            } else if (uploads.containsKey(path)) {
                out = uploads.get(path);
                contentType = "application/octet-stream";
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                out = Placeholder.png(path.substring(5, path.length() - 4));
                contentType = "image/png";
            } else {
                status = 404;
                out = ("no route " + path).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
