/*
 * Receives the WeChat pay callback intent and passes it to App.api. It posts the pay response's
 * errCode under TAG_PAY_STATUS on RxBus, then finishes.
 */
package com.rennofen.bazaar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennofen.bazaar.app.App;
import com.hwangjr.rxbus.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页，结果通过RxBus发给H5页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no API created, or an intent the API does not handle, the activity closes at once.
        if (App.api == null || !App.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback intent.
        setIntent(intent);
        App.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * errCode：0成功，-1错误，-2取消
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.get().post("TAG_PAY_STATUS", resp.errCode);
        }
        // Finishes after every response, pay or not, so the screen does not stay open.
        finish();
    }
}
