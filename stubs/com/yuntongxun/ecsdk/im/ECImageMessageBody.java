/*
 * Stand-in for the Yuntongxun IM SDK's ECImageMessageBody: an image sent with a message. The relay
 * of the backend replacement keeps the image as sent, so its thumbnail URL is the image's own URL.
 */
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {

    public String getThumbnailFileUrl() {
        return getRemoteUrl();
    }
}
