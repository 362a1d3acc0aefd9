/*
 * Stand-in for the Yuntongxun IM SDK's ECDeskManager: only its send listener, which
 * ECChatManager.sendMessage takes like its own.
 */
package com.yuntongxun.ecsdk;

public class ECDeskManager {

    public interface OnSendDeskMessageListener extends ECChatManager.OnSendMessageListener {
    }
}
