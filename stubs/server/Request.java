/* Part of the backend replacement (see Backend): one HTTP request with its parameters and files. */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public byte[] body = new byte[0];

    Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** Reads one HTTP/1.1 request; the target runs from the first space to the last one. */
    static Request read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.lastIndexOf(' ') <= line.indexOf(' ')) {
            return null;
        }
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        int q = target.indexOf('?');
        Request r = new Request(line.substring(0, line.indexOf(' ')), q < 0 ? target : target.substring(0, q));
        Map<String, String> headers = new HashMap<>();
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) {
                headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
        }
        if (q >= 0) {
            r.parseForm(target.substring(q + 1), false);
        }
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                bo.write(in.readNBytes(n));
            }
            r.body = bo.toByteArray();
        } else if (headers.containsKey("content-length")) {
            r.body = in.readNBytes(Integer.parseInt(headers.get("content-length")));
        }
        String type = headers.get("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            r.parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (r.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            r.parseForm(new String(r.body, StandardCharsets.UTF_8), true);
        }
        return r;
    }

    /** One line of the request head, in UTF-8 (NetLink sends Chinese GET values raw). */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return bo.size() == 0 ? null : bo.toString("UTF-8");
            }
            if (c != '\r') {
                bo.write(c);
            }
        }
        return bo.toString("UTF-8");
    }

    boolean signed() {
        return Backend.checkSignature(params);
    }

    /** The parameter, or "" when it was not sent. */
    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The parameter as a whole number, or def when it is missing or not a number. */
    public int num(String name, int def) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A form body encodes a space as '+'; a GET query from NetLink is not encoded at all. */
    private void parseForm(String form, boolean plusIsSpace) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) {
            return s;
        }
        try {
            return java.net.URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = field(head, "name");
            if (name != null) {
                if (field(head, "filename") != null || head.contains("octet-stream")) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String field(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) {
            return null;
        }
        i += key.length() + 2;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
