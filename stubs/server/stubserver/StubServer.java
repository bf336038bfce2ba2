// Stand-in for the app's backend (the Java API on :8080 and the PHP API on :88), which cannot be
// had: a small HTTP server on 127.0.0.1 that keeps what the app sends in memory, per user.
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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routes a request by its endpoint: "member.do?method=login" for the Java API,
 * "Api/slide" (the part after admin.php/) for the PHP API, the path for other files, whichever
 * host and port it came on.
 * Uploaded files are kept and served back under /Public/upload/kangxilaile/, and under
 * /kangxilaile/ for the screens that cut image paths from "kangxilaile"; so are the pictures the
 * site content names, from images/ beside the server.
 */
public class StubServer {

    public interface Handler {
        /** @return a JSONObject answered as JSON, or a String answered as an HTML page */
        Object handle(Req req) throws Exception;
    }

    public static final int[] PORTS = {8080, 88, 80};
    public static final String UPLOAD_PATH = "/Public/upload/kangxilaile/";
    public static final String UPLOAD_BASE = "http://app.health.example:88" + UPLOAD_PATH;

    private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
    private static File uploadDir;
    /** The pictures the site content names (banners, products, staff...), placeholders each. */
    private static final File PICTURES = new File("stubs/server/images");

    public static void route(String endpoint, Handler handler) {
        ROUTES.put(endpoint, handler);
    }

    /** The handler of an endpoint, or null. */
    public static Handler handler(String endpoint) {
        return ROUTES.get(endpoint);
    }

    /**
     * Starts the server once; later calls do nothing.
     */
    public static synchronized void start() throws IOException {
        if (!SERVERS.isEmpty()) {
            return;
        }
        uploadDir = Files.createTempDirectory("kangxi-upload").toFile();
        MemberApi.register();
        RemindApi.register();
        ServiceApi.register();
        RecordsApi.register();
        HomeApi.register();
        PolicyApi.register();
        MemoFootprintApi.register();
        CardApi.register();
        for (int port : PORTS) {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) {
                throw new IOException("port " + port + " is taken (another stand-in running?)", e);
            }
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            SERVERS.add(server);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in backend on 127.0.0.1 ports 8080, 88, 80");
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(UPLOAD_PATH) || path.startsWith("/kangxilaile/")) {
                File f = new File(uploadDir, new File(path).getName());
                if (!f.isFile()) {
                    f = new File(PICTURES, f.getName());
                }
                send(ex, f.isFile() ? 200 : 404, "image/jpeg", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            Req req = new Req(ex);
            Handler handler = ROUTES.get(req.endpoint);
            if (handler == null) {
                send(ex, 404, "text/plain", ("no endpoint " + req.endpoint).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = handler.handle(req);
            if (out instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** {"code":"1","msg":msg} for the Java API. */
    public static JSONObject code(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** {"status":"1","msg":msg} for the PHP API. */
    public static JSONObject status(String status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    /**
     * Rows of page (1-based) of a list, size to a page.
     */
    public static JSONArray page(List<JSONObject> rows, String page, int size) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException ignored) {
        }
        JSONArray out = new JSONArray();
        for (int i = (p - 1) * size; i < Math.min(rows.size(), p * size); i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    /** One HTTP request: its endpoint, parameters (query and body) and uploaded files. */
    public static class Req {
        public final String host;
        public final String endpoint;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Uploaded files by part name, each kept and given as the URL it is served under. */
        public final Map<String, String> files = new LinkedHashMap<String, String>();

        Req(HttpExchange ex) throws IOException {
            host = ex.getRequestHeaders().getFirst("Host");
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1));
            }
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".do")) {
                endpoint = path.substring(path.lastIndexOf('/') + 1) + "?method=" + p("method");
            } else if (path.contains("admin.php/")) {
                endpoint = path.substring(path.indexOf("admin.php/") + "admin.php/".length());
            } else {
                endpoint = path;
            }
        }

        /** The parameter, or "" when it was not sent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The session user's stored item of that kind whose idKey is the one sent, or null. */
        public JSONObject own(String kind, String idKey) {
            JSONObject item = Store.find(kind, idKey, p(idKey));
            return item != null && item.optString("uid").equals(sessionUid()) ? item : null;
        }

        /** The uid of the session sent as sessionid, or null when there is none. */
        public String sessionUid() {
            return MemberApi.uidOfSession(p("sessionid"));
        }

        private void parseQuery(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) throws IOException {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int at = text.indexOf(delimiter);
            while (at >= 0) {
                int start = at + delimiter.length();
                if (text.startsWith("--", start)) {
                    break;
                }
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = text.substring(start, headersEnd);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                if (fileName != null) {
                    String stored = System.nanoTime() + ".jpg";
                    Files.write(new File(uploadDir, stored).toPath(), content);
                    files.put(name, UPLOAD_BASE + stored);
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }

        private static String attribute(String headers, String key) {
            String marker = key + "=\"";
            int i = headers.indexOf("; " + marker);
            if (i < 0) {
                return null;
            }
            i += 2 + marker.length();
            return headers.substring(i, headers.indexOf('"', i));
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
    }
}
