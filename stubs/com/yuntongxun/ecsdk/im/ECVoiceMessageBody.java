/*
 * Stand-in for the Yuntongxun IM SDK's ECVoiceMessageBody: a recorded voice file (written by
 * ECChatManager's recording stand-in). Its length is not kept: the relay doesn't carry it.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
    }

    public void setDuration(int duration) {
    }
}
