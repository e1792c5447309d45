/*
 * Hosts an H5 page in the base class's WebView (wvTask) with a progress bar, and turns JSON
 * commands sent by the page to OnAppJs into native actions: close, WeChat and Alipay payment,
 * clearing or measuring the cache, sharing, the app market, opening or downloading another app,
 * location, opening another page and saving an image. Results go back to the page by loading
 * "javascript:" URLs that call page functions such as getAppData, getCache, getShareResult and
 * getLocationInfo. The Alipay result comes back through mHandler. The WeChat result comes back as
 * an RxBus event with the tag TAG_PAY_STATUS. Both are reported through the same getAppData call.
 */
package com.rennofen.bazaar.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.alipay.sdk.app.PayTask;
import com.rennofen.bazaar.BaseWebViewActivity;
import com.rennofen.bazaar.R;
import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.model.HtmlModel;
import com.rennofen.bazaar.model.PayResult;
import com.rennofen.bazaar.share.ShareUtil;
import com.rennofen.bazaar.utils.DataCleanManager;
import com.rennofen.bazaar.utils.LocationUtil;
import com.rennofen.bazaar.utils.PackageUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: HTML
 */
public class HTMLNoTitleActivity extends BaseWebViewActivity {
    /**
     * H5链接
     */
    public String mUrl;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * 启动H5页面
     *
     * @param context
     * @param url
     */
    public static void startBrowserActivity(Context context, String url) {
        // The context only builds the Intent; ActivityUtils does the launch, and the URL travels
        // as the "url" extra that onCreate reads back.
        Intent intent = new Intent(context, HTMLNoTitleActivity.class);
        intent.putExtra("url", url);
        ActivityUtils.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mUrl is read before super.onCreate, so it is already set if the base class's setup calls
        // getUrl.
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
        }
        super.onCreate(savedInstanceState);
        // Replaces the chrome client on the base class's wvTask, so progress and file-chooser
        // events land here.
        wvTask.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar is hidden. Any lower value shows it again, so a new page load
                // makes it reappear.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> valueCallback,
                    FileChooserParams fileChooserParams) {
                // The callback goes into a field shared with take(). Returning true tells the
                // WebView that the app will answer the callback itself.
                mUploadCallbackAboveL = valueCallback;
                take();
                return true;
            }

            @Override
            public void openFileChooser(
                    ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The older, single-Uri chooser signatures store their callback in mUploadMessage
                // instead, and then also hand off to take().
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                take();
            }

        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_html_notitle;
    }

    @NonNull
    @Override
    protected String getUrl() {
        // A null or empty URL falls back to the shop's "/wap/" page.
        if (mUrl != null && !mUrl.equals("")) {
            return mUrl;
        }
        return App.getShopUrl() + "/wap/";
    }

    /**
     * Shared with the location callback, which resets it to "{}" on every fix before filling it.
     */
    String json = "{}";

    /**
     * 通过WebView与JS交互
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void OnAppJs(final String str) {

        // The page sends JSON whose type picks the action; for example, {"type":2} clears the
        // cache and then calls getClearCache('0'). Types with no case, such as 8, do nothing. UI
        // work below is posted to wvTask so it runs on the view's thread.
        final HtmlModel model = new Gson().fromJson(str, HtmlModel.class);
        switch (model.getType()) {
            case 0://关闭
                finish();
                break;
            case 1://微信支付
                onWxPay(model);
                break;
            case 2://清缓存
                DataCleanManager.clearAllCache(HTMLNoTitleActivity.this);
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        wvTask.loadUrl("javascript:getClearCache('0')");
                    }
                });
                break;
            case 3://支付宝支付
                onAliPay(model);
                break;
            case 4://分享
                onShare(model);
                break;
            case 5://获取缓存
                final String totalCacheSize = getCacheSize();
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        wvTask.loadUrl("javascript:getCache('" + totalCacheSize + "')");
                    }
                });
                break;
            case 6://跳转应用市场
                onPraise();
                break;
            case 7://跳转APP
                AutoModeUpdate(model);
                break;
            case 9://获取用户定位信息
                // If registerPermission returns false, nothing is requested and the page gets no
                // reply.
                if (registerPermission()) {
                    LocationUtil.getCurrentLocation(this, callBack);
                }
                break;
            case 10://跳转其它H5页面
                HTMLActivity.startBrowserActivity(this, model.getLinkUrl(), model.getTitle());
                break;
            case 11://保存图片至本地
                // The permission check and the save run inside the post, so they happen on the
                // view's thread.
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        if (registerPermission()) {
                            saveBitmapFile(model.getSaveImg());
                        }
                    }
                });
                break;
        }

    }
    /**
     * 保存图片至本地，并通知相册更新
     */
    public void saveBitmapFile(String url) {
        // The folder sits directly under external storage. mkdir creates only this last level.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "amez";
        File dir = new File(absolutePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The name comes from the current millisecond time, so each save makes a new file rather
        // than overwriting an older one.
        String fileName = System.currentTimeMillis() + ".jpg";
        final File file = new File(dir, fileName);
        // Glide loads the bitmap asynchronously. The file is written only in onResourceReady, at
        // JPEG quality 100.
        Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                //BufferedOutputStream用于缓冲输出流
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    // The media-scanner broadcast makes the new file show up in the gallery.
                    Uri uri = Uri.fromFile(file);
                    //通知相册更新
                    HTMLNoTitleActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Toast.makeText(HTMLNoTitleActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HTMLNoTitleActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检测是否安装了应用
     * 安装则打开否则下载
     *
     * @param model
     */
    private void AutoModeUpdate(HtmlModel model) {
        // If the package is installed, it is opened directly. Otherwise a download starts.
        if (PackageUtils.checkPackInfo(this, model.getPackageName())) {
            PackageUtils.openPackage(this, model.getPackageName());
        } else {
            Toast.makeText(this, "应用尚未安装，请稍后。", Toast.LENGTH_LONG).show();
            // XUpdate still requests the version URL, but the parser ignores the response. It
            // always reports an update, with the download URL given by the page. Auto mode then
            // runs it without asking.
            XUpdate.newBuild(this)
                    .updateUrl(App.getShopUrl() + "/api/app_version/getAndroidLatestVersion.do")
                    // 下载地址由H5传递
                    .updateParser(new IUpdateParser() {
                        @Override
                        public UpdateEntity parseJson(String json) throws Exception {
                            return new UpdateEntity().setHasUpdate(true).setDownloadUrl(model.getDownloadUrl());
                        }
                    })
                    .isAutoMode(true)
                    .update();
        }
    }

    /**
     * 跳转应用市场
     */
    public void onPraise() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        // On failure the empty string is returned, so the page's getCache receives ''.
        String totalCacheSize = "";
        try {
            totalCacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCacheSize;
    }

    //获取定位信息回调
    private LocationUtil.LocationCallBack callBack = new LocationUtil.LocationCallBack() {
        @Override
        public void onSuccess(Location location) {//获取到经纬度
            // If a put throws, json keeps "{}". For example, lng 116.4 and lat 39.9 give
            // getLocationInfo({"lng":116.4,"lat":39.9}), passed as an unquoted object literal.
            JSONObject object = new JSONObject();
            json = "{}";
            try {
                object.put("lng", location.getLongitude());
                object.put("lat", location.getLatitude());
                json = object.toString();
            } catch (JSONException e) {
            }
            wvTask.post(new Runnable() {
                @Override
                public void run() {
                    wvTask.loadUrl("javascript:getLocationInfo(" + json + ")");
                }
            });
        }

        @Override
        public void onFail(String errorMsg) {//定位失败
            // A failed fix only shows a toast. The page gets no reply.
            Toast.makeText(HTMLNoTitleActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    //分享，结果回传给H5
    public void onShare(final HtmlModel model) {
        // Without permission nothing happens. With it, the logo bitmap is loaded first and the
        // share starts only once it is ready.
        if (registerPermission()) {
            wvTask.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(HTMLNoTitleActivity.this).asBitmap().load(model.getShareLogo()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ShareUtil.shareUrl(HTMLNoTitleActivity.this, model.getLinkUrl(), model.getTitle(), model.getDesc(), resource, new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    // '0' reports success and '1' reports an error. Start and
                                    // cancel send nothing to the page.
                                    wvTask.loadUrl("javascript:getShareResult('0')");
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    wvTask.loadUrl("javascript:getShareResult('1')");
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                }
                            });
                        }
                    });

                }
            });
        }
    }

    //微信支付
    public void onWxPay(HtmlModel model) {
        final String APP_ID = "WX_APP_ID_PLACEHOLDER";
        // App.api is a static shared field, rebuilt and registered on each payment. The outcome
        // arrives later through onWechatPayResult, not from sendReq.
        App.api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        App.api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = model.getPartnerId();
        req.prepayId = model.getPrepayId();
        req.nonceStr = model.getNonceStr();
        req.timeStamp = model.getTimeStamp();
        req.packageValue = "Sign=WXPay";
        req.sign = model.getSign();
        req.extData = "AMEZ extData";
        App.api.sendReq(req);
    }

    /**
     * 支付宝支付业务
     */
    public void onAliPay(HtmlModel model) {
        // payV2 blocks while the payment runs, so it is started on a new thread. The result map is
        // handed to mHandler.
        final String orderInfo = model.getAliPayData();   //H5传递的订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(HTMLNoTitleActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // what = 1 is the only value mHandler acts on.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000记为0，6001记为-2，其余记为-1
                    int result;
                    // For example, status "9000" sends getAppData('0'), "6001" sends
                    // getAppData('-2'), and any other value, including null, sends
                    // getAppData('-1').
                    if (TextUtils.equals(resultStatus, "9000")) {
                        result = 0;
                    } else if ("6001".equals(resultStatus)) {
                        result = -2;
                    } else {
                        result = -1;
                    }
                    // Uses the same page function as the WeChat result, so the page handles both
                    // payment kinds in one place.
                    wvTask.loadUrl("javascript:getAppData('"+result+"')");
                    break;
                default:
                    break;
            }
        }
    };

    //微信的回调
    @Subscribe(tags = {
            @Tag("TAG_PAY_STATUS")
    },
            thread = EventThread.MAIN_THREAD
    )
    public void onWechatPayResult(Integer result) {
        // RxBus delivers on the main thread, so wvTask can be used directly. The integer is passed
        // through unchanged as a string.
        wvTask.loadUrl("javascript:getAppData('" + result + "')");
    }

}
