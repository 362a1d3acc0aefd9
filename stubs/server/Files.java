/*
 * Part of the backend replacement (see Backend): the uploaded images.
 *   POST /doulao/upload  multipart "pic" (the image) + flag  -> {"data":{"avatar":URL}}
 *   GET  /doulao/img     name                                -> the image's bytes
 * Images are kept in memory by name. Seeded: the images the server itself shows before anyone
 * uploads (the splash image, the home banners) are plain colour PNGs
 * drawn here on first use.
 */
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Files {
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static final AtomicLong seq = new AtomicLong(1000);

    static void register() {
        Backend.route("/doulao/upload", Files::upload);
        Backend.route("/doulao/img", Files::img);
    }

    private static Object upload(Request req) {
        byte[] pic = req.files.get("pic");
        JsonObject res = new JsonObject();
        if (pic == null || pic.length == 0) {
            res.addProperty("message", "没有收到图片");
            return res;
        }
        String name = seq.incrementAndGet() + ".jpg";
        images.put(name, pic);
        Backend.log("upload " + name + " (" + pic.length + " bytes)");
        JsonObject data = new JsonObject();
        data.addProperty("avatar", url(name));
        res.add("data", data);
        return res;
    }

    private static Object img(Request req) throws FileNotFoundException {
        byte[] data = images.get(req.str("name"));
        if (data == null) {
            throw new FileNotFoundException(req.str("name"));
        }
        return data;
    }

    /** The address the app loads a stored image from. */
    static String url(String name) {
        return Backend.base() + "/doulao/img?name=" + name;
    }

    /** The address of a seeded image, drawing it (w x h, colour rgb) the first time. */
    static String seed(String name, int w, int h, int rgb) {
        if (!images.containsKey(name)) {
            images.put(name, png(w, h, rgb));
        }
        return url(name);
    }

    /** A plain PNG of one colour, darkening towards the bottom. */
    private static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            double f = 1 - 0.4 * y / h;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (((rgb >> 16) & 0xff) * f);
                raw[p++] = (byte) (((rgb >> 8) & 0xff) * f);
                raw[p++] = (byte) ((rgb & 0xff) * f);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        writeInt(head, w);
        writeInt(head, h);
        head.write(8);
        head.write(2);
        head.write(0);
        head.write(0);
        head.write(0);
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
