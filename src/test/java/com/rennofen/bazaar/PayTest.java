/*
 * Drives the app's two payment paths and checks the answer that each open page gets back as a
 * javascript:getAppData call. The WeChat path starts from a page's OnAppJs and ends in
 * WXPayEntryActivity.onResp. The Alipay result is injected straight into each page's handler.
 * Every activity is started through ShopTest.start, so ShopTest tears it down afterwards. The
 * answers arrive through the main looper, so each check waits with idleUntil.
 */
package com.rennofen.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.ui.HTMLActivity;
import com.rennofen.bazaar.ui.HTMLNoTitleActivity;
import com.rennofen.bazaar.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

public class PayTest extends ShopTest {



    @Test
    public void wechatPayAnswerReachesEveryOpenPage() throws Exception {
        // MainActivity stays open beside the HTML page, so the test shows that one WeChat result
        // reaches both pages and not only the page that asked.
        MainActivity main = start(MainActivity.class, null);
        HTMLActivity page = html();
        page.OnAppJs("{\"type\":1,\"partnerId\":\"p1\",\"prepayId\":\"wx1\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}");
        assertNotNull(App.api);

        WXPayEntryActivity entry = start(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        // -2 is the WeChat SDK's user-cancel code, and both pages are expected to receive it
        // unchanged.
        resp.errCode = -2;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        idleUntil(loaded(main, "javascript:getAppData('-2')"));
        idleUntil(loaded(page, "javascript:getAppData('-2')"));
    }

    @Test
    public void alipayWithoutPaymentAnswersMinusOne() throws Exception {
        HTMLNoTitleActivity page = start(HTMLNoTitleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HTMLNoTitleActivity.class));
        page.OnAppJs("{\"type\":3,\"aliPayData\":\"app_id=1&biz_content=%7B%7D&sign=x\"}");
        idleUntil(loaded(page, "javascript:getAppData('-1')"));
    }

    @Test
    public void alipayStatusMapsToPageCode() throws Exception {
        BaseWebViewActivity[] pages = {start(MainActivity.class, null), html(),
                start(HTMLNoTitleActivity.class, new Intent(RuntimeEnvironment.getApplication(), HTMLNoTitleActivity.class))};
        // Each pair maps an Alipay status to the expected page code: 9000 (success) gives 0, 6001
        // (user cancel) gives -2, and 4000 (failure) gives -1.
        String[][] cases = {{"9000", "0"}, {"6001", "-2"}, {"4000", "-1"}};
        for (BaseWebViewActivity page : pages) {
            // getDeclaredField searches only the concrete class and not its superclasses, so each
            // of the three activity classes must declare mHandler itself or this throws
            // NoSuchFieldException.
            Field field = page.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            final Handler handler = (Handler) field.get(page);
            for (String[] c : cases) {
                final Message msg = new Message();
                msg.what = 1;
                msg.obj = Collections.singletonMap("resultStatus", c[0]);
                Thread sdkThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendMessage(msg);
                    }
                });
                // The message is sent from a separate thread, as the Alipay SDK's callback would
                // be, and join ensures it is queued before the main looper runs.
                sdkThread.start();
                sdkThread.join();
                idleUntil(loaded(page, "javascript:getAppData('" + c[1] + "')"));
            }
        }
    }
}
