/*
 * Hosts a web page in the app and lets that page call native features. onCreate reads the url and
 * title extras before the base setup runs, then wires the title bar buttons and a WebChromeClient
 * that drives the progress bar, the title and file choosing. JSON passed to OnAppJs carries a
 * numeric type that picks an action, and results go back by loading javascript: URLs such as
 * getAppData, getCache or getShareResult into wvTask. Alipay results travel from a worker thread
 * through mHandler, and WeChat pay results arrive as integers on the RxBus tag TAG_PAY_STATUS.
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
import com.blankj.utilcode.util.StringUtils;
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
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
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
 * 加载Html
 */
public class HTMLActivity extends BaseWebViewActivity {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.titlebar)
    CommonTitleBar titlebar;
    /**
     * Both come from intent extras; a null or empty mTitle lets the page's own title show in the
     * title bar.
     */
    public String mUrl;
    public String mTitle;

    /**
     * No title extra is set, so the title bar will follow whatever title the loaded page reports.
     */
    public static void startBrowserActivity(Context context, String url) {
        Intent intent = new Intent(context, HTMLActivity.class);
        intent.putExtra("url", url);
        ActivityUtils.startActivity(intent);
    }

    /**
     * The title extra set here overrides any title the page reports.
     */
    public static void startBrowserActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, HTMLActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ActivityUtils.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_html;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the extras first means mUrl and mTitle are already set before any base-class
        // setup runs, including a call to getUrl if that setup makes one.
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
        }
        // titlebar and wvTask are used only after this call, once the base setup has run.
        super.onCreate(savedInstanceState);
        titlebar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titlebar.getRightCustomView().findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvTask != null) {
                    wvTask.reload();//刷新
                }
            }
        });
        wvTask.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (titlebar != null) {
                    // A caller-supplied title always wins; with no title extra, a page titled
                    // "Cart" shows "Cart".
                    if (StringUtils.isEmpty(mTitle)) {
                        titlebar.getCenterTextView().setText(title);
                    } else {
                        titlebar.getCenterTextView().setText(mTitle);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again, so a reload reporting 10
                // brings the bar back at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app handles the chooser, so the stored
                // callback has to be answered later.
                mUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }

            // These single-Uri variants keep their callback in mUploadMessage instead of
            // mUploadCallbackAboveL, then call take the same way.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                take();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                take();
            }
        });
    }

    @NonNull
    @Override
    protected String getUrl() {
        // A null or empty url falls back to the shop base URL plus "/wap/".
        return mUrl == null || mUrl.equals("") ? App.getShopUrl() + "/wap/" : mUrl;
    }

    /**
     * Calls from the page arrive off the main thread, which is why the WebView work here is
     * wrapped in wvTask.post; types 8 and anything unlisted do nothing.
     */
    @JavascriptInterface
    public void OnAppJs(String data) {
        HtmlModel model = new Gson().fromJson(data, HtmlModel.class);
        switch (model.getType()) {
            case 1:
                onWxPay(model);
                break;
            case 2:
                // Clears the cache first, then reports '0' to the page's getClearCache.
                DataCleanManager.clearAllCache(HTMLActivity.this);
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        wvTask.loadUrl("javascript:getClearCache('0')");
                    }
                });
                break;
            case 3:
                onAliPay(model);
                break;
            case 4:
                onShare(model);
                break;
            case 5:
                // The size is read on the calling thread and passed quoted; it is an empty string
                // if the lookup threw.
                final String cacheSize = getCacheSize();
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        wvTask.loadUrl("javascript:getCache('" + cacheSize + "')");
                    }
                });
                break;
            case 6:
                onPraise();
                break;
            case 7:
                AutoModeUpdate(model);
                break;
            case 9:
                // Location is requested only when registerPermission returns true, and the result
                // reaches the page through callBack.
                if (registerPermission()) {
                    LocationUtil.getCurrentLocation(HTMLActivity.this, callBack);
                }
                break;
            case 10:
                // Opens another instance of this activity on the given link, with the model's
                // title fixed in the title bar.
                startBrowserActivity(this, model.getLinkUrl(), model.getTitle());
                break;
            case 11:
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        if (registerPermission()) {
                            // Both the permission check and the save run on the UI thread inside
                            // the post.
                            saveBitmapFile(model.getSaveImg());
                        }
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Writes into an "acme" folder under the external storage root, naming the file by the current
     * time in milliseconds plus ".jpg". mkdir creates only that last folder. Glide loads pic
     * asynchronously, and the JPEG is written at quality 100 only once onResourceReady fires.
     */
    public void saveBitmapFile(String pic) {
        String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "acme";
        final File dir = new File(sdCardDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String newPicName = System.currentTimeMillis() + ".jpg";
        final File file = new File(dir, newPicName);
        Glide.with(this).asBitmap().load(pic)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                            Uri uri = Uri.fromFile(file);
                            // Asks the media scanner to index the new file so that gallery apps
                            // can list it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            Toast.makeText(HTMLActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(HTMLActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void AutoModeUpdate(HtmlModel model) {
        // If the package named by the model is installed it is opened; otherwise XUpdate queries
        // the version URL in auto mode.
        if (PackageUtils.checkPackInfo(this, model.getPackageName())) {
            PackageUtils.openPackage(this, model.getPackageName());
        } else {
            Toast.makeText(HTMLActivity.this, "应用尚未安装，请稍后。", Toast.LENGTH_LONG).show();
            XUpdate.newBuild(this)
                    .updateUrl(App.getShopUrl() + "/api/app_version/getAndroidLatestVersion.do")
                    .updateParser(new IUpdateParser() {
                        @Override
                        public UpdateEntity parseJson(String response) throws Exception {
                            // The response body is ignored: an update is always reported, with the
                            // model's download URL.
                            return new UpdateEntity()
                                    .setHasUpdate(true)
                                    .setDownloadUrl(model.getDownloadUrl());
                        }
                    })
                    .isAutoMode(true)
                    .update();
        }
    }


    public void onPraise() {
        try {
            // The catch covers devices with no activity that handles market: URIs, where
            // startActivity throws.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private String getCacheSize() {
        String cacheSize = "";
        try {
            // On failure the empty initial value is returned, so the page receives getCache('').
            cacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


    public void onShare(final HtmlModel model) {

        // Sharing starts only after the logo bitmap has loaded. If Glide fails to load it,
        // onResourceReady never runs and nothing is shared or reported.
        if (registerPermission()) {
            wvTask.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(HTMLActivity.this).asBitmap().load(model.getShareLogo())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ShareUtil.shareUrl(HTMLActivity.this, model.getLinkUrl(), model.getTitle(), model.getDesc(), resource,
                                    new UMShareListener() {
                                        //分享开始的回调
                                        @Override
                                        public void onStart(SHARE_MEDIA platform) {

                                        }

                                        //分享成功的回调
                                        @Override
                                        public void onResult(SHARE_MEDIA platform) {
                                            // Success is reported as '0' and an error as '1';
                                            // start and cancel send the page nothing.
                                            wvTask.loadUrl("javascript:getShareResult('0')");
                                        }

                                        //分享失败的回调
                                        @Override
                                        public void onError(SHARE_MEDIA platform, Throwable t) {
                                            wvTask.loadUrl("javascript:getShareResult('1')");
                                        }

                                        //分享取消的回调
                                        @Override
                                        public void onCancel(SHARE_MEDIA platform) {
                                        }
                                    });

                            }
                        });
                }
            });
        }
    }

    public void onWxPay(HtmlModel model) {
        // Each call creates a new API instance, stores it in App.api and registers it before
        // sending the PayReq. The outcome is not returned here; onWechatPayResult forwards the
        // integers posted on TAG_PAY_STATUS.
        App.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        App.api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = model.getPartnerId();
        req.prepayId = model.getPrepayId();
        req.nonceStr = model.getNonceStr();
        req.timeStamp = model.getTimeStamp();
        req.packageValue = "Sign=WXPay";
        req.sign = model.getSign();
        req.extData = "ACME extData";
        App.api.sendReq(req);
    }

    public void onAliPay(final HtmlModel model) {
        final String orderInfo = model.getAliPayData();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(HTMLActivity.this);
                // payV2 blocks until the payment flow ends, which is why it runs on its own
                // thread; the result map goes to mHandler as what = 1.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    int aliPayStatus =-1;
                    // Status "9000" maps to 0, "6001" to -2, and any other value, null included,
                    // to -1; the page then receives, for example, getAppData('-2').
                    if (TextUtils.equals(resultStatus, "9000")) {
                        aliPayStatus = 0;
                    } else {
                        if ("6001".equals(resultStatus)) {
                            // 取消支付
                            aliPayStatus = -2;
                        } else {
                            // 其他状态
                            aliPayStatus = -1;
                        }
                    }
                    wvTask.loadUrl("javascript:getAppData('" + aliPayStatus + "')");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread, so loadUrl is called directly; the page gets the same
     * getAppData function as for Alipay, e.g. 0 becomes getAppData('0').
     */
    @Subscribe(tags = {
            @Tag("TAG_PAY_STATUS")
    }, thread = EventThread.MAIN_THREAD)
    public void onWechatPayResult(Integer eventData) {
        wvTask.loadUrl("javascript:getAppData('" + eventData + "')");
    }

    /**
     * Shared between callBack and the Runnable it posts. Each success resets it to "{}", so a
     * failed put still sends getLocationInfo({}).
     */
    String json = "{}";
    private LocationUtil.LocationCallBack callBack = new LocationUtil.LocationCallBack() {
        @Override
        public void onSuccess(Location location) {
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
                    // json is inserted unquoted, so the page receives an object literal with lng
                    // and lat.
                    wvTask.loadUrl("javascript:getLocationInfo(" + json + ")");
                }
            });
        }

        @Override
        public void onFail(String error) {
            // Failures are shown only as a toast; the page receives no callback.
            Toast.makeText(HTMLActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    };

}
