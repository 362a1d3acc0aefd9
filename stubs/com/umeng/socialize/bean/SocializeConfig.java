/*
 * Stand-in for the Umeng social SDK's share configuration (the SDK can't be had). No platform
 * sign-in handler is registered in the stand-in, so getSsoHandler answers null for every request
 * code and the app's activity results go on as usual.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
