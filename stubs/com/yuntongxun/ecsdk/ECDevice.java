/*
 * Stand-in for the Yuntongxun IM SDK's ECDevice, whose IM cloud can't be had: initial/login/logout
 * call their listeners on the main thread, and while a user is logged in a poller thread asks the
 * IM relay of the backend replacement (/im/login, then /im/poll about once a second) for the
 * messages and group notices waiting for that user and hands them to the OnChatReceiveListener of
 * the login's ECInitParams on the main thread (those waiting at login as one offline batch).
 */
package com.yuntongxun.ecsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.core.RelayClient;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ECDevice {

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public enum ECConnectState {
        CONNECTING, CONNECT_FAILED, CONNECT_SUCCESS
    }

    /** Connect-state error code when the same user has logged in on another device. */
    private static final int KICKED_OFF = 175004;
    /** This device's link id, sent with each login and poll: the relay tells an older link of the same user that it was kicked off. */
    private static final String LINK_ID = UUID.randomUUID().toString().replace("-", "");
    private static final long POLL_PERIOD = 1000;

    private static volatile boolean initialized;
    private static volatile ECInitParams params;
    private static volatile Poller poller;
    private static final ECChatManager chatManager = new ECChatManager();
    private static final ECGroupManager groupManager = new ECGroupManager();

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The context is never used in this stub, and initialization always succeeds, so onError is
     * never called, unlike the SDK, which reports a failed start through onError.
     */
    public static void initial(Context context, final InitListener listener) {
        initialized = true;
        RelayClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static void unInitial() {
        endSession();
        initialized = false;
    }

    /** Logs the params' user in to the relay and starts fetching that user's messages. */
    public static void login(ECInitParams initParams) {
        String user = initParams.get("userid");
        params = initParams;
        RelayClient.setSession(user, initParams.get("appKey"), initParams.get("token"), LINK_ID);
        Poller p = new Poller(user);
        poller = p;
        p.start();
    }

    public static void logout(final OnLogoutListener listener) {
        endSession();
        RelayClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    /** Stops the poller and forgets the login. */
    private static void endSession() {
        poller = null;
        params = null;
        RelayClient.setSession(null, null, null, null);
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    private static void connectState(final ECConnectState state, final int code) {
        final ECInitParams p = params;
        if (p == null) {
            return;
        }
        RelayClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener l = p.connectListener();
                if (l == null) {
                    return;
                }
                ECError error = new ECError(code);
                if (state == ECConnectState.CONNECT_SUCCESS) {
                    l.onConnect();
                } else {
                    l.onDisconnect(error);
                }
                l.onConnectState(state, error);
            }
        });
    }

    /** Hands the relay's items (messages and notices) to the chat listener on the main thread. */
    private static void deliver(JSONArray items, final boolean offline) throws Exception {
        final ECInitParams p = params;
        if (p == null) {
            return;
        }
        final List<Object> received = new ArrayList<Object>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("notice".equals(item.optString("kind"))) {
                String type = item.optString("type");
                ECGroupNoticeMessage.ECGroupMessageType t = "dismiss".equals(type)
                        ? ECGroupNoticeMessage.ECGroupMessageType.DISMISS
                        : "remove".equals(type) ? ECGroupNoticeMessage.ECGroupMessageType.REMOVE_MEMBER : null;
                if (t != null) {
                    received.add(new ECGroupNoticeMessage(t, item.optString("groupId"), item.optString("groupName")));
                }
            } else {
                received.add(RelayClient.toMessage(item));
            }
        }
        RelayClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener l = p.chatReceiveListener();
                if (l == null) {
                    return;
                }
                List<ECMessage> offlineMsgs = new ArrayList<ECMessage>();
                for (Object o : received) {
                    if (o instanceof ECGroupNoticeMessage) {
                        l.OnReceiveGroupNoticeMessage((ECGroupNoticeMessage) o);
                    } else if (offline) {
                        offlineMsgs.add((ECMessage) o);
                    } else {
                        l.OnReceivedMessage((ECMessage) o);
                    }
                }
                if (!offlineMsgs.isEmpty()) {
                    int count = offlineMsgs.size();
                    l.onOfflineMessageCount(count);
                    int max = l.onGetOfflineMessage();
                    if (max >= 0 && max < count) {
                        offlineMsgs = new ArrayList<ECMessage>(offlineMsgs.subList(count - max, count));
                    }
                    l.onReceiveOfflineMessage(offlineMsgs);
                    l.onReceiveOfflineMessageCompletion();
                }
            }
        });
    }

    /** Logs in to the relay and polls it until logout, another login or unInitial replaces it. */
    private static class Poller extends Thread {
        private final String user;

        Poller(String user) {
            super("ECDevice-poller");
            this.user = user;
            setDaemon(true);
        }

        @Override
        public void run() {
            boolean loggedIn = false;
            boolean first = true;
            ECConnectState state = ECConnectState.CONNECTING;
            String[] fields = new String[]{"user", user, "link", LINK_ID};
            while (poller == this) {
                try {
                    if (!loggedIn) {
                        RelayClient.post("/im/login", fields, null, null);
                        loggedIn = true;
                    }
                    JSONObject res = RelayClient.post("/im/poll", fields, null, null);
                    if ("1".equals(res.optString("kicked"))) {
                        if (poller == this) {
                            poller = null;
                            connectState(ECConnectState.CONNECT_FAILED, KICKED_OFF);
                        }
                        break;
                    }
                    if (poller == this && state != ECConnectState.CONNECT_SUCCESS) {
                        state = ECConnectState.CONNECT_SUCCESS;
                        connectState(state, 200);
                    }
                    JSONArray items = res.optJSONArray("items");
                    if (items != null && items.length() > 0) {
                        deliver(items, first);
                    }
                    first = false;
                } catch (Exception e) {
                    if (poller == this && state != ECConnectState.CONNECT_FAILED) {
                        state = ECConnectState.CONNECT_FAILED;
                        connectState(state, RelayClient.NO_RELAY);
                    }
                }
                try {
                    sleep(POLL_PERIOD);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
