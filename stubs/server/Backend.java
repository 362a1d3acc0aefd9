/*
 * Working replacement for the app's own backend (the HTTP API behind NetLink, VolleyRequest and
 * UpImg), which can't be had. State lives in memory. Each part of the API registers its paths
 * here with route(); start it with: mvn -q compile exec:java -Dexec.mainClass=server.Backend
 * [-Ddoulao.port=PORT] and point the app at it with -Ddoulao.server=http://127.0.0.1:PORT.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** One path of the API: answers a request with a JsonElement, a String or raw bytes. */
    public interface Api {
        Object handle(Request req) throws Exception;
    }

    static final Map<String, Api> ROUTES = new ConcurrentHashMap<>();
    static final Gson GSON = new Gson();
    private static ServerSocket server;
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
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend");
        accept.setDaemon(true);
        accept.start();
        base = "http://127.0.0.1:" + server.getLocalPort();
        log("backend listening on " + base);
        return base;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("doulao.port", 8080));
        Thread.currentThread().join();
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

    /** The usual answer of a path: {key: value, message}; value a number or a text, as the app reads it. */
    static JsonObject reply(String key, Object value, String message) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        o.addProperty("message", message);
        return o;
    }

    /** Page number page (from 0; below 0 counts as 0) of size rows of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves one request on a connection. The request line is read leniently, as the real server
     * must: NetLink puts GET values into the URL unencoded (UTF-8, quotes, spaces).
     */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            Request req = Request.read(new BufferedInputStream(s.getInputStream()));
            if (req == null) {
                return;
            }
            byte[] out;
            int status = 200;
            String type = "application/json; charset=utf-8";
            try {
                Api api = ROUTES.get(req.path);
                if (api == null) {
                    status = 404;
                    out = "{\"message\":\"no such path\"}".getBytes(StandardCharsets.UTF_8);
                } else if (!req.signed()) {
                    status = 403;
                    out = "{\"message\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8);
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
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    /** Rebuilds the client's signature: values in HashMap order, as NetLink sends them. */
    static boolean checkSignature(Map<String, String> params) {
        if (!params.containsKey("newhash")) {
            return true;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("code") && !e.getKey().equals("newhash")) {
                map.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder code = new StringBuilder(), hash = new StringBuilder();
        for (String v : map.values()) {
            code.append(v.trim()).append(',');
            hash.append(v.trim());
        }
        return code.toString().equals(params.get("code")) && md5(hash.toString()).equals(params.get("newhash"));
    }
}
