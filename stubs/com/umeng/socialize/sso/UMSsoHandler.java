/*
 * Stand-in for the Umeng social SDK's single sign-on handler (the SDK can't be had). Platform
 * sign-in is a service that can't be had; the stand-in has nothing to finish on a result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
