/*
 * Working replacement for the app's own backend (the HTTP API behind NetLink, VolleyRequest and
 * UpImg), which can't be had. State lives in memory. Each part of the API registers its paths
 * here with route(); start it with: mvn -q compile exec:java -Dexec.mainClass=server.Backend
 * [-Dexec.args=PORT] and point the app at it with -Ddoulao.server=http://127.0.0.1:PORT.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

    /** One path of the API: answers a request with a JsonElement, a String or raw bytes. */
    public interface Api {
        Object handle(Request req) throws Exception;
    }

    static final Map<String, Api> ROUTES = new ConcurrentHashMap<>();
    static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String base;

    public static void route(String path, Api api) {
        ROUTES.put(path, api);
    }

    /** Address of the running server, e.g. http://127.0.0.1:8080. */
    public static String base() {
        return base;
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its address. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return base;
        }
        Parts.registerAll();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        log("backend listening on " + base);
        return base;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Writes a line to the server's log: standard output, and the file doulao.server.log names. */
    public static synchronized void log(String line) {
        System.out.println("[backend] " + line);
        String file = System.getProperty("doulao.server.log");
        if (file != null) {
            try (PrintStream out = new PrintStream(new java.io.FileOutputStream(file, true), true, "UTF-8")) {
                out.println(line);
            } catch (IOException ignored) {
            }
        }
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request req = Request.read(ex);
            Api api = ROUTES.get(req.path);
            if (api == null) {
                status = 404;
                out = ("{\"message\":\"no such path\"}").getBytes(StandardCharsets.UTF_8);
            } else if (!req.signed()) {
                status = 403;
                out = ("{\"message\":\"bad signature\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                Object res = api.handle(req);
                if (res instanceof byte[]) {
                    out = (byte[]) res;
                    type = "application/octet-stream";
                } else {
                    out = (res instanceof JsonElement ? GSON.toJson((JsonElement) res) : String.valueOf(res))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** Rebuilds the client's signature: values in HashMap order, as NetLink sends them. */
    static boolean checkSignature(Map<String, String> params) {
        if (!params.containsKey("newhash")) {
            return true;
        }
        HashMap<String, String> map = new HashMap<>(params);
        map.remove("code");
        map.remove("newhash");
        StringBuilder code = new StringBuilder(), hash = new StringBuilder();
        for (String v : map.values()) {
            code.append(v.trim()).append(',');
            hash.append(v.trim());
        }
        return code.toString().equals(params.get("code")) && md5(hash.toString()).equals(params.get("newhash"));
    }
}
