/*
 * Hosts the shop's mobile web page in a WebView and serves as the native side of its JavaScript
 * bridge. The page calls OnAppJs with a JSON message whose type picks an action: payment, share,
 * cache clearing or size, location, rating, opening a package, or saving an image. Each action
 * that reports back does so by loading a javascript: URL that calls a named page function.
 * onCreate wires the progress bars and file-chooser callbacks, then runs a version check whose
 * parser also resets caches and schedules when the splash screen closes. The splash timers and the
 * version event only act while isFirstLoading is still true, and every path that closes the splash
 * clears that flag, so whichever path runs first wins.
 */
package com.rennofen.bazaar;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.alipay.sdk.app.PayTask;
import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.model.HtmlModel;
import com.rennofen.bazaar.model.PayResult;
import com.rennofen.bazaar.model.VersionModel;
import com.rennofen.bazaar.share.ShareUtil;
import com.rennofen.bazaar.ui.HTMLActivity;
import com.rennofen.bazaar.utils.DataCleanManager;
import com.rennofen.bazaar.utils.LocationUtil;
import com.rennofen.bazaar.utils.PackageUtils;
import com.rennofen.bazaar.utils.SharedPrefsUtil;
import com.rennofen.bazaar.utils.TimeUtils;
import com.blankj.utilcode.constant.TimeConstants;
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
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseWebViewActivity {
    /**
     * Appended to getFilesDir() to form one of the two directories that clearWebViewCache removes.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    @BindView(R.id.TaskProgress)
    ProgressBar TaskProgress;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.rl_main)
    RelativeLayout rl_main;
    @BindView(R.id.iv_start)
    ImageView iv_start;
    @BindView(R.id.btn_skip)
    Button btn_skip;

    /**
     * Holds the location payload sent to the page. It is reset to "{}" before each fix, so if
     * building the JSON fails the page gets an empty object rather than the previous position.
     */
    String json="{}";
    /**
     * 获取定位
     */
    private LocationUtil.LocationCallBack callBack=new LocationUtil.LocationCallBack() {
        // Builds {"lng":…,"lat":…} from the fix. The loadUrl is posted to wvTask so that it runs
        // on the WebView's UI thread, whatever thread delivers the fix.
        @Override
        public void onSuccess(final Location location) {
            JSONObject jsonObject=new JSONObject();
            json="{}";
            try {
                jsonObject.put("lng",location.getLongitude());
                jsonObject.put("lat",location.getLatitude());
                json=jsonObject.toString();
            }catch (JSONException jsone){

            }
           wvTask.post(new Runnable() {
               @Override
               public void run() {
                   // json is inserted unquoted, so the page receives an object literal, e.g.
                   // getLocationInfo({"lng":116.4,"lat":39.9}).
                   wvTask.loadUrl("javascript:getLocationInfo("+json+")");
               }
           });

        }

        // A failure only shows the message as a toast; the page gets no callback.
        @Override
        public void onFail(String msg) {
            Toast.makeText(MainActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Created on the main thread, so results that onAliPay's worker thread sends with what == 1
     * are handled here on the main thread, where the WebView can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by PayTask.payV2 in onAliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    int stat = -1;
                    // Turns the status into the code the page expects: "9000" gives 0, "6001"
                    // gives -2, and any other status stays -1.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        stat = 0;
                    } else if ("6001".equals(resultStatus)) {
                        // 支付取消
                        stat = -2;
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    }

                    // Same page function that onWechatPayResult calls, so the page receives
                    // results from both payment channels through one entry point.
                    wvTask.loadUrl("javascript:getAppData('" + stat + "')");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wvTask.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Both bars show while the page loads and progressBar follows the percentage. For
                // example, at 40 it shows 40, and both bars hide once 100 is reached.
                if (i < 100) {
                    TaskProgress.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                } else {
                    TaskProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, i);
            }

            //file upload callbacks: remember the callback and open the picker
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stores the multi-Uri callback and opens the picker. Returning true claims the
                // request, so the WebView waits for this stored callback to be answered.
                mUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }

            // These openFileChooser overloads take a single-Uri callback and store it in
            // mUploadMessage instead of mUploadCallbackAboveL, then open the same picker through
            // take().
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                mUploadMessage = uploadFile;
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
        // Runs at startup because its parser also schedules the closing of the splash screen.
        update();
        /**
         * 跳过启动页，直接进入APP
         */
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first means any pending countdown finds it false and does
                // nothing.
                isFirstLoading = false;
                rl_main.setVisibility(View.VISIBLE);
                iv_start.setVisibility(View.GONE);
                btn_skip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds an XUpdate check against the shop's version endpoint. The parser turns the response
     * into an UpdateEntity. As side effects it clears caches when the page version changes and
     * starts the splash countdown.
     */
    private void update(){
        XUpdate.newBuild(this)
                .updateUrl(App.getShopUrl() + "/api/app_version/getAndroidLatestVersion.do")//设置更新地址
                .themeColor(getResources().getColor(R.color.color_ff311f))//主题色
                .topResId(R.mipmap.bg_update)//版本更新顶部图片
                .updateChecker(new DefaultUpdateChecker())
                .updateParser(new IUpdateParser()
                {
                    @Override
                    public UpdateEntity parseJson(String json) throws Exception
                    {
                        Gson gson=new Gson();
                        final VersionModel.VersionBean versionBean;

                        // If the response has no data the method returns null, and none of the
                        // cache or splash steps run. The splash then closes only through the skip
                        // button or the TAG_GET_VERSION event.
                        VersionModel versionModel=gson.fromJson(json,VersionModel.class);
                        versionBean=versionModel.getData();
                        if (versionBean != null )
                        {
                            // An update is offered only when the server's numVersion is above the
                            // installed version code. For example, installed 12 and server 13
                            // gives true. An unpublished version turns it off, and so does a
                            // negative span from now minus update_time, meaning update_time is
                            // still in the future.
                            boolean hasUpdate = UpdateUtils.getVersionCode(MainActivity.this) < versionBean.getNumVersion();
                            if (!versionBean.isPublish())
                                hasUpdate = false;
                            // 更新时间是否过期
                            if (null != versionBean.getUpdate_time()
                                    && !versionBean.getUpdate_time().isEmpty()) {
                                String now = TimeUtils.getNowString();
                                long time = TimeUtils.getTimeSpan(now,
                                        versionBean.getUpdate_time(), TimeConstants.SEC);
                                if (time < 0) {
                                    hasUpdate = false;
                                }
                            }
                            if(versionBean.getDetail()!=null && !versionBean.getDetail().isEmpty()){
                               // Turns literal backslash-n sequences sent by the server into real
                               // line breaks for the update dialog text.
                               versionBean.setDetail(versionBean.getDetail().replace("\\n","\n"));
                            }
                            //缓存页面
                            if (!SharedPrefsUtil.getValue(MainActivity.this, "USER", "h5Version").equals(versionBean.h5Version)) {
                                // The new h5Version is stored only after both clears succeed. If
                                // clearWebViewCache throws, the old value stays, and the clearing
                                // is tried again on the next check.
                                DataCleanManager.clearAllCache(MainActivity.this);
                                try {
                                    clearWebViewCache();
                                    SharedPrefsUtil.putValue(MainActivity.this, "USER", "h5Version", versionBean.h5Version);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //启动图
                            if(versionBean.startImage!=null && !versionBean.startImage.equals("")){
                                // Posted to wvTask so that the Glide load and the view changes run
                                // on the UI thread.
                                wvTask.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(MainActivity.this).asBitmap().load(versionBean.startImage)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        iv_start.setImageBitmap(bitmap);
                                                        // The skip button appears only once the image is
                                                        // ready. The countdown starts at that moment and
                                                        // lasts the server's intervals value in
                                                        // milliseconds.
                                                        btn_skip.setVisibility(View.VISIBLE);
                                                        /**
                                                         * 倒计时
                                                         */
                                                        new Handler().postDelayed(new Thread()
                                                        {
                                                            @Override
                                                            public void run() {
                                                                // If skip was already pressed, the flag is false and
                                                                // the views are left as they are.
                                                                if (isFirstLoading) {
                                                                    isFirstLoading = false;
                                                                    rl_main.setVisibility(View.VISIBLE);
                                                                    iv_start.setVisibility(View.GONE);
                                                                    btn_skip.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }, versionBean.intervals);
                                                    }
                                                });
                                    }
                                });
                            }else {
                                /**
                                 * 倒计时
                                 */
                                new Handler().postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        // Without a start image the splash closes after a fixed
                                        // 3000 ms, unless the flag was already cleared.
                                        if (isFirstLoading) {
                                            isFirstLoading = false;
                                            rl_main.setVisibility(View.VISIBLE);
                                            iv_start.setVisibility(View.GONE);
                                            btn_skip.setVisibility(View.GONE);
                                        }
                                    }
                                }, 3000);
                            }
                            return new UpdateEntity()
                                    .setHasUpdate(hasUpdate)//判断是否有新版本
                                    .setForce(versionBean.isMustUpdate())//是否强制更新
                                    .setVersionCode(versionBean.getNumVersion())//版本号
                                    .setVersionName(versionBean.getVersion())//版本名
                                    .setUpdateContent(versionBean.getDetail())//版本更新内容
                                    .setDownloadUrl(versionBean.getDownloadUrl())//下载地址
                                    .setSize(0);
                        }
                        // Reached only when the response carried no data object.
                        return null;
                    }

                }).supportBackgroundUpdate(true)
                .update();
    }

    /**
     * 程序中访问返回网址的数据，存在data/data/包名下
     */
    public void clearWebViewCache() {
        //删除WebView数据库
        try {
            // The try keeps a failure in deleting the databases from stopping the directory
            // deletion below.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File appCacheDir = new File(this.getFilesDir().getAbsolutePath()
                + APP_CACHE_DIRNAME);
        // Second target: the webviewCache folder under getCacheDir(), next to the webcache folder
        // under getFilesDir().
        File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath()
                + "/webviewCache");
        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除 文件/文件夹
     *
     * @param file
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    @NonNull
    @Override
    protected String getUrl() {
        // Start page loaded into wvTask: the shop root plus /wap/.
        return App.getShopUrl() + "/wap/";
    }

    @JavascriptInterface
    public void OnAppJs(String msg) {
        // The message is JSON with a numeric type. Types 8 and any value not listed fall through
        // with no effect. Bridge calls arrive off the UI thread, which is why WebView calls below
        // are posted to wvTask.
        final HtmlModel model = new Gson().fromJson(msg, HtmlModel.class);
        switch (model.getType()) {
            case 1:
                onWxPay(model);
                break;
            case 2:
                DataCleanManager.clearAllCache(MainActivity.this);
                // Clears the app caches and the WebView caches, then reports '0' to the page's
                // getClearCache.
                clearWebViewCache();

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
                // The size is computed here, and only the resulting string is posted. If reading
                // the size throws, the page receives getCache('').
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
                // Location is requested only when registerPermission returns true; otherwise the
                // page gets no reply.
                if(registerPermission()){
                    LocationUtil.getCurrentLocation(this,callBack);
                }
                break;
            case 10:
                HTMLActivity.startBrowserActivity(MainActivity.this, model.getLinkUrl(), model.getTitle());
                break;
            case 11:
                wvTask.post(new Runnable() {
                    @Override
                    public void run() {
                        // The permission check runs inside the posted task, so any prompt it shows
                        // starts from the UI thread.
                        if(registerPermission()) {
                            saveBitmapFile(model.getSaveImg());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Downloads the image at logo with Glide and writes it as a JPEG at quality 100 to
     * shopapp/<current millis>.jpg under the external storage root. It then asks the media scanner
     * to index the file and shows a toast for success or failure.
     */
    public void saveBitmapFile(String logo) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shopapp";
        File appDir = new File(path);
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, under the existing external storage root.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        final File file = new File(appDir, fileName);
        Glide.with(this).asBitmap().load(logo)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try (FileOutputStream fos = new FileOutputStream(file);
                             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // The data is flushed and closed before the scan broadcast, so the
                            // scanner reads a complete file.
                            bos.flush();
                            bos.close();
                            Uri uri = Uri.fromFile(file);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Launches the named package if it is installed. Otherwise it starts an automatic XUpdate
     * whose parser ignores the server response and downloads model.getDownloadUrl().
     */
    private void AutoModeUpdate(final HtmlModel model) {
        if (PackageUtils.checkPackInfo(MainActivity.this, model.getPackageName())) {
            PackageUtils.openPackage(MainActivity.this,model.getPackageName());
        }else {
            Toast.makeText(this,"应用尚未安装，请稍后。",Toast.LENGTH_LONG).show();
            XUpdate.newBuild(this)
                    .updateUrl(App.getShopUrl() + "/api/app_version/getAndroidLatestVersion.do")//设置更新地址
                    .updateParser(new IUpdateParser()
                    {
                        @Override
                        public UpdateEntity parseJson(String json) throws Exception
                        {
                            // Always reports an update, so the download starts whatever the
                            // endpoint returns.
                            return new UpdateEntity().setHasUpdate(true)//判断是否有新版本
                                    .setDownloadUrl(model.getDownloadUrl());//下载地址
                        }

                    }).isAutoMode(true)
                    .update();
        }
    }

    /**
     *跳转到应用市场评分
     */
    public void onPraise() {
        try {
            // The market: scheme opens this app's store listing. With no app able to handle it,
            // startActivity throws and the catch shows a toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private String getCacheSize() {
        // Starts empty so that a failure still gives the page a string rather than null.
        String size = "";
        try {
            size = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Only runs when permission is granted. It loads the share logo as a bitmap and passes it to
     * ShareUtil. The page's getShareResult receives '0' on success and '1' on error; start and
     * cancel send nothing.
     */
    public void onShare(final HtmlModel model) {
        if (registerPermission()) {
            wvTask.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(MainActivity.this).asBitmap().load(model.getShareLogo())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    ShareUtil.shareUrl(MainActivity.this, model.getLinkUrl(), model.getTitle(), model.getDesc(),bitmap,new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA share_media) {

                                        }

                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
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

    public void onWxPay(HtmlModel model) {
        // Creates and registers the WeChat API on each payment and keeps it in App.api. The result
        // does not return here; it arrives later on the TAG_PAY_STATUS bus tag, handled by
        // onWechatPayResult.
        App.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        App.api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        // These request fields come from the page's message; only appId, packageValue and extData
        // are set here.
        req.partnerId = model.getPartnerId();
        req.prepayId = model.getPrepayId();
        req.nonceStr = model.getNonceStr();
        req.timeStamp = model.getTimeStamp();
        req.packageValue = "Sign=WXPay";
        req.sign = model.getSign();
        req.extData = "SHOP extData";
        App.api.sendReq(req);
    }

    /**
     * PayTask.payV2 blocks until the user finishes paying, so it runs on a new thread and hands
     * its result map to mHandler.
     */
    public void onAliPay(final HtmlModel model) {
        final String orderInfo = model.getAliPayData();
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                // what = 1 matches the only case mHandler handles.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Receives the WeChat payment status on the main thread and forwards it to the page's
     * getAppData, the same function used for Alipay results.
     */
    @Subscribe(tags = {@Tag("TAG_PAY_STATUS")}, thread = EventThread.MAIN_THREAD)
    public void onWechatPayResult(Integer statusCode) {
        wvTask.loadUrl("javascript:getAppData('" + statusCode + "')");
    }

    /**
     * 收到版本事件后，延时关闭启动页
     *
     * @param statusCode
     */
    @Subscribe(tags = {@Tag("TAG_GET_VERSION")}, thread = EventThread.MAIN_THREAD)
    public void onGetVersion(Integer statusCode) {
        // Closes the splash 3000 ms after the version event, unless the skip button or another
        // timer has already cleared the flag.
        new Handler().postDelayed(new Thread() {
            @Override
            public void run() {
                if (isFirstLoading) {
                    isFirstLoading = false;
                    rl_main.setVisibility(View.VISIBLE);
                    iv_start.setVisibility(View.GONE);
                    btn_skip.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }//end func

}//end class
