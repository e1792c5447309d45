/*
 * Holds one message that a page sends through OnAppJs. Only getters exist, and the JSON keys the
 * tests send (type, linkUrl, title, desc, shareLogo, packageName, downloadUrl, saveImg) match the
 * field names.
 */
package com.rennofen.bazaar.model;

/**
 * H5通过 OnAppJs 传来的消息
 */
public class HtmlModel {
    /**
     * 0关闭 1微信支付 2清缓存 3支付宝支付 4分享 5获取缓存 6应用市场 7跳转APP 9定位 10打开H5 11保存图片
     */
    private int type;
    /**
     * The target page for type 10 and the shared link for type 4, as the tests use it.
     */
    private String linkUrl;
    private String title;
    private String desc;
    private String shareLogo;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    private String aliPayData;
    private String packageName;
    /**
     * Fetched when a type 7 message names a package that is not installed.
     */
    private String downloadUrl;
    /**
     * The image URL that type 11 saves.
     */
    private String saveImg;

    public int getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShareLogo() {
        return shareLogo;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getAliPayData() {
        return aliPayData;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSaveImg() {
        return saveImg;
    }
}
