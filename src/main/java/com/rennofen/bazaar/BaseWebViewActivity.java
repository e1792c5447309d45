/*
 * Base for the app's WebView pages: a subclass supplies the layout and the start URL. onCreate
 * binds the views, turns on JavaScript and DOM storage, exposes the activity to page scripts under
 * JS_INTERFACE_NAME, registers it on RxBus and loads the URL; onDestroy undoes these steps. File
 * upload takes two steps: a caller stores one of the two upload callbacks and calls take(), and
 * onActivityResult later hands the picked Uri to whichever callback is set. registerPermission
 * checks the location and storage permissions.
 */
package com.rennofen.bazaar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hwangjr.rxbus.RxBus;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个H5页面的基类：加载布局、设置WebView、注册JS接口与RxBus、处理文件上传与权限
 */
public abstract class BaseWebViewActivity extends Activity {
    /**
     * H5通过 window.android.OnAppJs(json) 调用APP
     */
    public static final String JS_INTERFACE_NAME = "android";
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    public static final int PERMISSION_REQUEST_CODE = 10001;
    /**
     * Checked and requested in this order, so with none granted the first permission requested is
     * fine location.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @BindView(R.id.wvTask)
    public WebView wvTask;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * 启动页是否还在显示
     */
    public boolean isFirstLoading = true;
    private Unbinder unbinder;

    protected abstract int getLayoutID();

    /**
     * The result goes straight to loadUrl.
     */
    @NonNull
    protected abstract String getUrl();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        // Must run before wvTask is used, because the generated binding is what assigns it.
        unbinder = ButterKnife.bind(this);
        wvTask.getSettings().setJavaScriptEnabled(true);
        wvTask.getSettings().setDomStorageEnabled(true);
        wvTask.setWebViewClient(new WebViewClient());
        wvTask.addJavascriptInterface(this, JS_INTERFACE_NAME);
        RxBus.get().register(this);
        wvTask.loadUrl(getUrl());
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        wvTask.removeJavascriptInterface(JS_INTERFACE_NAME);
        // destroy runs after the interface is removed and before unbind sets wvTask to null, which
        // it still needs.
        wvTask.destroy();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * 打开文件选择，供H5上传文件
     */
    public void take() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }
        //取消时回传null，H5才能再次选择
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            // The array callback wins if both are set. Each callback is cleared after one answer,
            // so a later result cannot reach a stale one.
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * 检查定位与存储权限，缺少的向用户申请
     *
     * @return 是否已全部授权
     */
    public boolean registerPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested. The false return tells the caller that the
        // user's answer is still pending.
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }
}
