/*
 * Application setup: initializes the utilcode helpers and registers an XUpdate failure listener
 * that posts -1 under TAG_GET_VERSION on RxBus. getShopUrl returns the shop base URL, read from a
 * system property.
 */
package com.rennofen.bazaar.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.hwangjr.rxbus.RxBus;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

public class App extends Application {
    /**
     * 商城地址，系统属性 shop.url 可改指其它服务器
     */
    public static final String SHOP_URL_PROPERTY = "shop.url";
    /**
     * 微信支付接口，支付时创建
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        //版本检查失败（无网络、数据有误）时通知首页关闭启动页
        XUpdate.setOnUpdateFailureListener(new OnUpdateFailureListener() {
            @Override
            public void onFailure(Throwable error) {
                RxBus.get().post("TAG_GET_VERSION", -1);
            }
        });
    }

    public static String getShopUrl() {
        // Read on every call, so a property set later, as the tests do, takes effect at once.
        return System.getProperty(SHOP_URL_PROPERTY, "https://shop.example");
    }
}
