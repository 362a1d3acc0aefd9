/*
 * Stand-in for the Yuntongxun IM SDK's link to its IM cloud, which can't be had: talks over HTTP to
 * the IM relay of the backend replacement (stubs/server/ImRelay.java, paths /im/...) at
 * System.getProperty("doulao.server", "http://api.example:8080"), and keeps the logged-in session
 * (user, app key, token, link id) that ECDevice.login sets.
 */
package com.yuntongxun.ecsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RelayClient {

    /** Error code when the relay can't be reached (or fails); 200 means relayed. */
    public static final int NO_RELAY = -1;
    /** Error code when the relay refused the request (its answer had result "0"). */
    public static final int REFUSED = 400;

    private static volatile String user;
    private static volatile String appKey;
    private static volatile String token;
    private static volatile String linkId;

    private RelayClient() {
    }

    public static String server() {
        return System.getProperty("doulao.server", "http://api.example:8080");
    }

    /** Keeps the session of a login; all null after logout. */
    public static void setSession(String user, String appKey, String token, String linkId) {
        RelayClient.user = user;
        RelayClient.appKey = appKey;
        RelayClient.token = token;
        RelayClient.linkId = linkId;
    }

    public static String user() {
        return user;
    }

    public static String appKey() {
        return appKey;
    }

    public static String token() {
        return token;
    }

    public static String linkId() {
        return linkId;
    }

    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Posts fields (name, value, name, value ...) and, when data is not null, a file part named
     * "file" to the relay path as multipart/form-data, and answers the relay's JSON.
     */
    public static JSONObject post(String path, String[] fields, String fileName, byte[] data)
            throws IOException, JSONException {
        String boundary = "----ecsdk" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                    + "\"\r\n\r\n" + (fields[i + 1] == null ? "" : fields[i + 1]) + "\r\n").getBytes("UTF-8"));
        }
        if (data != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

        HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(body.size());
        try {
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            if (conn.getResponseCode() != 200) {
                throw new IOException("IM relay answered " + conn.getResponseCode() + " for " + path);
            }
            return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Hands msg to the relay's /im/send, uploading the local file of an image, voice or file body;
     * the body then carries the URL the relay serves that file at. Answers 200, REFUSED or NO_RELAY,
     * and sets the message status to match.
     */
    public static int send(ECMessage msg) {
        ECMessageBody body = msg.getBody();
        String text = "";
        String fileName = null;
        byte[] data = null;
        try {
            if (body instanceof ECTextMessageBody) {
                text = ((ECTextMessageBody) body).getMessage();
            } else if (body instanceof ECFileMessageBody) {
                File file = new File(((ECFileMessageBody) body).getLocalUrl());
                fileName = ((ECFileMessageBody) body).getFileName() != null
                        ? ((ECFileMessageBody) body).getFileName() : file.getName();
                data = readAll(new FileInputStream(file));
            }
            JSONObject res = post("/im/send", new String[]{"type", msg.getType().name(),
                    "msgId", msg.getMsgId(), "from", msg.getForm(), "to", msg.getTo(),
                    "session", msg.getSessionId(), "time", "" + msg.getMsgTime(),
                    "userData", msg.getUserData(), "text", text, "fileName", fileName}, fileName, data);
            if (!"1".equals(res.optString("result"))) {
                msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
                return REFUSED;
            }
            if (body instanceof ECFileMessageBody) {
                ((ECFileMessageBody) body).setRemoteUrl(server() + res.getString("url"));
            }
            msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
            return 200;
        } catch (Exception e) {
            e.printStackTrace();
            msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
            return NO_RELAY;
        }
    }

    /** A received message from one item of the relay's /im/poll answer. */
    public static ECMessage toMessage(JSONObject item) {
        ECMessage.Type type = ECMessage.Type.valueOf(item.optString("type", "TXT"));
        ECMessage msg = ECMessage.createECMessage(type);
        msg.setMsgId(item.optString("msgId"));
        msg.setForm(item.optString("from"));
        msg.setTo(item.optString("to"));
        msg.setSessionId(item.optString("session"));
        msg.setMsgTime(item.optLong("time"));
        msg.setUserData(item.optString("userData"));
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        if (type == ECMessage.Type.TXT) {
            msg.setBody(new ECTextMessageBody(item.optString("text")));
        } else {
            String fileName = item.optString("fileName");
            ECFileMessageBody body = fileBody(type, new File(fileName));
            body.setFileName(fileName);
            body.setLocalUrl(null);
            body.setRemoteUrl(server() + item.optString("url"));
            msg.setBody(body);
        }
        return msg;
    }

    /** The body of an IMAGE, VOICE or FILE message; a voice body points at file. */
    public static ECFileMessageBody fileBody(ECMessage.Type type, File file) {
        return type == ECMessage.Type.IMAGE ? new ECImageMessageBody()
                : type == ECMessage.Type.VOICE ? new ECVoiceMessageBody(file, 0) : new ECFileMessageBody();
    }

    /** Downloads url (a file the relay serves) to path. */
    public static void fetch(String url, String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(15 * 1000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("IM relay answered " + conn.getResponseCode() + " for " + url);
            }
            byte[] data = readAll(conn.getInputStream());
            FileOutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        in.close();
        return bo.toByteArray();
    }
}
