/*
 * Stand-in for WeChat's callback activity in the Umeng social SDK (the SDK and WeChat can't be
 * had). WeChat would start it with the result of a share; in the stand-in nothing starts it with
 * a result, so it just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
