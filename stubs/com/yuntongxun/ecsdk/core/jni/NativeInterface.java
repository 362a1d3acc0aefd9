/*
 * Stand-in for the Yuntongxun IM SDK's native layer (core.jni.NativeInterface), called by the
 * first-commit core/b/a/f.java. There is no native library: sending, uploading and downloading go
 * through the IM relay of the backend replacement (as ECChatManager does) and answer a JSON string
 * {"statusCode":"200"} or the failure code; there is no AMR encoder, so encoding writes nothing.
 */
package com.yuntongxun.ecsdk.core.jni;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.File;
import java.io.IOException;

public class NativeInterface {

    /** Encodes nothing: answers 0 bytes written. */
    public static int AmrNBEncode(byte[] data, int datalen, byte[] outdata, int mode) {
        return 0;
    }

    /** No encoder to create: answers -1. */
    public static int AmrNBCreateEnc() {
        return -1;
    }

    /** No encoder to set up: answers -1. */
    public static int AmrNBEncoderInit(int dtx) {
        return -1;
    }

    /** Sends a text from the logged-in user. */
    public static String sendMessage(int type, String to, String message, String userData, String unused) {
        ECMessage msg = newMessage(ECMessage.Type.values()[type], RelayClient.user(), to, userData);
        msg.setBody(new ECTextMessageBody(message));
        return result(RelayClient.send(msg), msg);
    }

    /** Sends the file at filePath as a message of type msgType (from the logged-in user when from is empty). */
    public static String uploadFile(String from, String to, String appkey, String token, String filePath,
                                    String fileName, String userData, int msgType, int offset, int mode,
                                    String linkId) {
        ECMessage.Type type = ECMessage.Type.values()[msgType];
        ECMessage msg = newMessage(type, from.length() > 0 ? from : RelayClient.user(), to, userData);
        ECFileMessageBody body = RelayClient.fileBody(type, new File(filePath));
        body.setLocalUrl(filePath);
        body.setFileName(fileName.length() > 0 ? fileName : new File(filePath).getName());
        msg.setBody(body);
        return result(RelayClient.send(msg), msg);
    }

    public static String downloadFile(String url, String savePathName, String decodeKey, int offset, int msgType) {
        try {
            RelayClient.fetch(url, savePathName);
            return "{\"statusCode\":\"200\"}";
        } catch (IOException e) {
            return "{\"statusCode\":\"" + RelayClient.NO_RELAY + "\"}";
        }
    }

    private static ECMessage newMessage(ECMessage.Type type, String from, String to, String userData) {
        ECMessage msg = ECMessage.createECMessage(type);
        msg.setForm(from);
        msg.setTo(to);
        msg.setSessionId(to);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setDirection(ECMessage.Direction.SEND);
        msg.setUserData(userData);
        return msg;
    }

    private static String result(int code, ECMessage msg) {
        return "{\"statusCode\":\"" + code + "\",\"msgId\":\"" + msg.getMsgId() + "\"}";
    }
}
