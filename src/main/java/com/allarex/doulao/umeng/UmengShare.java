/*
 * Shares a title, text, link and image resource through the Umeng social service. Each public
 * method picks one SHARE_MEDIA target and passes everything to the private share method. That
 * method calls postShare and forwards the finish code to the calling context. The result is
 * reported only if that context implements ShareState, so an activity that wants the result must
 * implement the interface.
 */
package com.allarex.doulao.umeng;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享：分享结果回调给实现了ShareState的context
 */
public class UmengShare {

    /**
     * 分享结果：200 成功，-101 没有授权，其他为错误码
     */
    public interface ShareState {
        /**
         * code is the eCode that postShare hands to onComplete, unchanged.
         */
        void state(int code);
    }

    /**
     * 微信好友
     */
    public static void shareWeixin(UMSocialService mController, Context context, String title,
                                   String content, String url, int image) {
        share(mController, context, SHARE_MEDIA.WEIXIN, title, content, url, image);
    }

    /**
     * 微信朋友圈
     */
    public static void shareWeixinFriend(UMSocialService mController, Context context, String title,
                                         String content, String url, int image) {
        share(mController, context, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, image);
    }

    /**
     * QQ空间
     */
    public static void shareQQZone(UMSocialService mController, Context context, String title,
                                   String content, String url, int image) {
        share(mController, context, SHARE_MEDIA.QZONE, title, content, url, image);
    }

    /**
     * 新浪微博：标题后面加上链接作为内容
     */
    public static void shareSina(UMSocialService mController, Context context, String title,
                                 String url, int image) {
        // Sina gets no separate content parameter: the text is built from the title and the link,
        // so title "Hi" with url "u" becomes the text "Hi u".
        share(mController, context, SHARE_MEDIA.SINA, title, title + " " + url, url, image);
    }

    /**
     * context is final because the anonymous listener keeps a reference to it and uses it when the
     * share finishes.
     */
    private static void share(UMSocialService mController, final Context context, SHARE_MEDIA platform,
                              String title, String content, String url, int image) {
        mController.postShare(context, platform, title, content, url, image,
                new UMSocialService.SnsPostListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode) {
                        // If the context does not implement ShareState, the result code is dropped
                        // without any message.
                        if (context instanceof ShareState) {
                            ((ShareState) context).state(eCode);
                        }
                    }
                });
    }
}
