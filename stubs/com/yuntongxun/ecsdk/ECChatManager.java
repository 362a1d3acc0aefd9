/*
 * Stand-in for the Yuntongxun IM SDK's ECChatManager: sendMessage relays the message (type, from,
 * to, session, body, userData; the local file of an image, voice or file body is uploaded) through
 * the IM relay of the backend replacement and answers the send listener on the main thread with
 * ECError 200, or with a failure code and no message when the relay can't be reached or refuses it.
 * Voice recording is a device, here a plain stand-in: it has no microphone, so it reports silence
 * and writes a silent AMR file of the recorded length where the voice body points.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    /** Longest recording, in milliseconds; then onRecordingTimeOut is called. */
    private static final long MAX_RECORDING = 60 * 1000;
    private static final long AMPLITUDE_PERIOD = 100;

    private ECMessage recording;
    private OnRecordTimeoutListener recordListener;
    private long recordStart;
    private boolean timedOut;
    private Handler handler;

    ECChatManager() {
    }

    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
        new Thread("ECChatManager-send") {
            @Override
            public void run() {
                final int code = RelayClient.send(msg);
                RelayClient.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (code != 200) {
                            listener.onSendMessageComplete(new ECError(code), null);
                            return;
                        }
                        if (msg.getBody() instanceof ECFileMessageBody) {
                            int size = (int) new File(((ECFileMessageBody) msg.getBody()).getLocalUrl()).length();
                            listener.onProgress(msg.getMsgId(), size, size);
                        }
                        listener.onSendMessageComplete(new ECError(200), msg);
                    }
                });
            }
        }.start();
    }

    /** Starts recording into the local file of msg's voice body (a new recording replaces one under way). */
    public void startVoiceRecording(ECMessage msg, OnRecordTimeoutListener listener) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        recording = msg;
        recordListener = listener;
        recordStart = System.currentTimeMillis();
        timedOut = false;
        handler = new Handler(Looper.getMainLooper());
        handler.post(amplitude);
        handler.postDelayed(timeout, MAX_RECORDING);
    }

    /** Ends the recording under way, writes its file and calls the listener on the main thread. */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        if (recording == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        long duration = timedOut ? MAX_RECORDING
                : Math.min(Math.max(System.currentTimeMillis() - recordStart, 0), MAX_RECORDING);
        ECVoiceMessageBody body = (ECVoiceMessageBody) recording.getBody();
        recording = null;
        recordListener = null;
        try {
            writeSilence(body.getLocalUrl(), duration);
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordingComplete();
            }
        });
    }

    private final Runnable amplitude = new Runnable() {
        @Override
        public void run() {
            if (recordListener != null) {
                recordListener.onRecordingAmplitude(0);
                handler.postDelayed(this, AMPLITUDE_PERIOD);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(amplitude);
            timedOut = true;
            if (recordListener != null) {
                recordListener.onRecordingTimeOut(MAX_RECORDING);
            }
        }
    };

    /** An AMR-NB file holding one no-data (silent) frame per 20 ms. */
    private static void writeSilence(String path, long duration) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write("#!AMR\n".getBytes("US-ASCII"));
        byte[] frames = new byte[(int) (duration / 20)];
        java.util.Arrays.fill(frames, (byte) 0x7C);
        out.write(frames);
        out.close();
    }
}
