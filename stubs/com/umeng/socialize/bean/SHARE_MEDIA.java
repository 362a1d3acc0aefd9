/*
 * Stand-in for the Umeng social SDK's share platforms (the SDK can't be had): the platforms the
 * app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE
}
