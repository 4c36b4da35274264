/*
 * Shares web pages to WeChat through one lazily created instance, whose SDK handle is registered
 * with WX_APP_ID at construction using the application context. Callers build a ShareContent,
 * usually via getShareContentWebpag, and pass it to shareByWebchat with a scene. shareByWebchat
 * turns it into a webpage message with a title, a description and an optional PNG thumbnail, then
 * sends it.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享（网页）
 */
public class WechatShareManager {
    static Logger logger = Logger.getLogger(WechatShareManager.class);

    private static WechatShareManager mInstance;
    private final Context mContext;
    private final IWXAPI mWXApi;

    private WechatShareManager(Context context) {
        mContext = context.getApplicationContext();
        // The true argument asks the SDK to check the app signature.
        mWXApi = WXAPIFactory.createWXAPI(mContext, Constant.WX_APP_ID, true);
        mWXApi.registerApp(Constant.WX_APP_ID);
    }

    /** 第一次调用须传入可用的 Context */
    public static synchronized WechatShareManager getInstance(Context context) {
        // If the first call passes null, no instance is created and null is returned. Later calls
        // may pass null once the instance exists.
        if (mInstance == null && context != null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    /** 分享内容 */
    public abstract static class ShareContent {
        public abstract String getTitle();

        public abstract String getContent();

        public abstract String getURL();

        public abstract int getPictureResource();
    }

    /** 网页分享内容 */
    public static class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String content;
        private final String url;
        private final int pictureResource;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getURL() {
            return url;
        }

        public int getPictureResource() {
            return pictureResource;
        }
    }

    public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
        return new ShareContentWebpage(title, content, url, pictureResource);
    }

    /**
     * @param scene SendMessageToWX.Req.WXSceneSession 好友，WXSceneTimeline 朋友圈
     */
    public void shareByWebchat(ShareContent shareContent, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // decodeResource gives null when the resource cannot be decoded as a bitmap, and the
        // message is then sent without a thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction string distinct per millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The boolean only reports whether the request was handed to WeChat; it is logged and not
        // returned.
        boolean sent = mWXApi.sendReq(req);
        logger.debug("微信分享 {} 发送: {}", shareContent.getURL(), sent);
    }
}
