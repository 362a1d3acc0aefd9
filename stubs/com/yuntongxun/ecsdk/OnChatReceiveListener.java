/*
 * Stand-in for the Yuntongxun IM SDK's OnChatReceiveListener: set in ECInitParams, it gets on the
 * main thread the messages and group notices that ECDevice's poller fetches from the relay of the
 * backend replacement (those waiting at login come as one offline batch).
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onOfflineMessageCount(int count);

    /** How many of the waiting offline messages to hand over; below 0 means all. */
    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String version, int mode);
}
