/*
 * Builds a UMWeb from the url, title, description and a thumbnail made from the bitmap, then opens
 * a ShareAction on SHARE_MEDIA.MORE. The listener receives the outcome.
 */
package com.rennofen.bazaar.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 通过友盟分享网页链接
 */
public class ShareUtil {

    /**
     * 分享链接，标题、描述和缩略图一起带上
     */
    public static void shareUrl(Activity activity, String url, String title, String desc, Bitmap thumb, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(activity, thumb));
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.MORE)
                .withMedia(web)
                .setCallback(listener)
                .share();
    }
}
