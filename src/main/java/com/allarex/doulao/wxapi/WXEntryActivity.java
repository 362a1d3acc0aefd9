/*
 * Adds nothing and inherits all behaviour from the Umeng WXCallbackActivity.
 */
package com.allarex.doulao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
