/*
 * Stand-in for the Umeng social SDK's share service (the SDK and the platforms behind it can't be
 * had). A plain stand-in: postShare records the share (platform, title, text, link, image) in
 * getPostedShares() and reports success (200) to the listener at once.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    /** One recorded share. */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String content;
        public final String targetUrl;
        public final int image;

        Share(SHARE_MEDIA platform, String title, String content, String targetUrl, int image) {
            this.platform = platform;
            this.title = title;
            this.content = content;
            this.targetUrl = targetUrl;
            this.image = image;
        }
    }

    /** Result of a share: eCode 200 is success. */
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int eCode);
    }

    private final SocializeConfig config = new SocializeConfig();
    private final List<Share> posted = new ArrayList<Share>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, SHARE_MEDIA platform, String title, String content,
                          String targetUrl, int image, SnsPostListener listener) {
        synchronized (posted) {
            posted.add(new Share(platform, title, content, targetUrl, image));
        }
        if (listener != null) {
            listener.onComplete(platform, 200);
        }
    }

    public List<Share> getPostedShares() {
        synchronized (posted) {
            return new ArrayList<Share>(posted);
        }
    }
}
