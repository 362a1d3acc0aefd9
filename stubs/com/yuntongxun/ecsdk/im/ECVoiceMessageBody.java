/*
 * Stand-in for the Yuntongxun IM SDK's ECVoiceMessageBody: a recorded voice file (written by
 * ECChatManager's recording stand-in) and its length in seconds.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
