package com.rennofen.bazaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.rennofen.bazaar.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

public class MainActivityTest extends ShopTest {
    private static final String NEWER = "{\"numVersion\":2,\"version\":\"1.1\",\"detail\":\"新版\",\"publish\":true,"
            + "\"downloadUrl\":\"{shop}/app.apk\",\"h5Version\":\"2\"";
    private int versionPosts;

    @Subscribe(tags = {@Tag("TAG_GET_VERSION")}, thread = EventThread.MAIN_THREAD)
    public void onGetVersion(Integer statusCode) {
        versionPosts++;
    }

    private static WebChromeClient chrome(MainActivity activity) {
        return shadowOf((android.webkit.WebView) activity.wvTask.getView()).getWebChromeClient();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Callable<Boolean> stored(final String h5Version) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return h5Version.equals(SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "USER", "h5Version"));
            }
        };
    }

    @Test
    public void startShowsSplashLoadsShopWithProgress() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(server.getUrl() + "/wap/", lastUrl(activity));
        assertEquals(View.VISIBLE, activity.iv_start.getVisibility());
        assertEquals(View.GONE, activity.rl_main.getVisibility());

        chrome(activity).onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, activity.TaskProgress.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        chrome(activity).onProgressChanged(null, 100);
        assertEquals(View.GONE, activity.TaskProgress.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void newerVersionPromptsForcedAndConfirmDownloadsAndInstalls() throws Exception {
        serveVersion(NEWER + ",\"mustUpdate\":true}");
        final MainActivity activity = start(MainActivity.class, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() > 0 ? "later" : null);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(new File(files, "app.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void noPromptForOlderUnpublishedOrNotYetDueVersion() throws Exception {
        String[] versions = {
                "{\"numVersion\":1,\"publish\":true,\"h5Version\":\"a\"}",
                NEWER + ",\"publish\":false,\"h5Version\":\"b\"}",
                NEWER + ",\"update_time\":\"2999-01-01 00:00:00\",\"h5Version\":\"c\"}",
        };
        for (String version : versions) {
            serveVersion(version);
            start(MainActivity.class, null);
            idleUntil(stored(version.substring(version.length() - 3, version.length() - 2)));
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
        serveVersion(NEWER + ",\"update_time\":\"2000-01-01 00:00:00\"}");
        start(MainActivity.class, null);
        idleUntil(stored("2"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void changedH5VersionClearsCachesAndSplashClosesAfter3s() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        Files.write(cached.toPath(), new byte[100]);
        File webCache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webcache");
        webCache.mkdirs();
        serveVersion("{\"numVersion\":1,\"publish\":true,\"h5Version\":\"7\"}");
        MainActivity activity = start(MainActivity.class, null);
        idleUntil(stored("7"));
        assertFalse(cached.exists());
        assertFalse(webCache.exists());

        idleFor(2900);
        assertEquals(View.GONE, activity.rl_main.getVisibility());
        idleFor(200);
        assertEquals(View.VISIBLE, activity.rl_main.getVisibility());
        assertEquals(View.GONE, activity.iv_start.getVisibility());
    }

    @Test
    public void startImageShownWithSkipThenClosesAfterIntervals() throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.btn_skip.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(activity.iv_start.getDrawable() instanceof BitmapDrawable);
        idleFor(1900);
        assertEquals(View.GONE, activity.rl_main.getVisibility());
        idleFor(200);
        assertEquals(View.VISIBLE, activity.rl_main.getVisibility());
        assertEquals(View.GONE, activity.btn_skip.getVisibility());
    }

    @Test
    public void skipButtonHidesSplash() throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.btn_skip.getVisibility() == View.VISIBLE;
            }
        });
        activity.btn_skip.performClick();
        assertEquals(View.VISIBLE, activity.rl_main.getVisibility());
        assertEquals(View.GONE, activity.iv_start.getVisibility());
        assertEquals(View.GONE, activity.btn_skip.getVisibility());
    }

    @Test
    public void failedCheckPostsGetVersionAndSplashClosesAfter3s() throws Exception {
        RxBus.get().register(this);
        Callable<Boolean> posted = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return versionPosts > 0;
            }
        };
        try {
            server.stop();
            MainActivity activity = start(MainActivity.class, null);
            idleUntil(posted);
            idleFor(2900);
            assertEquals(View.GONE, activity.rl_main.getVisibility());
            idleFor(200);
            assertEquals(View.VISIBLE, activity.rl_main.getVisibility());

            // 服务器答非所问、没有版本数据
            server = new shop.ShopServer(files);
            System.setProperty(com.rennofen.bazaar.app.App.SHOP_URL_PROPERTY, server.getUrl());
            for (String body : new String[]{"<html>", "null"}) {
                versionPosts = 0;
                serveVersion(body);
                start(MainActivity.class, null);
                idleUntil(posted);
            }
        } finally {
            RxBus.get().unregister(this);
        }
    }

    @Test
    public void fileChooserHandsChosenUriOrNullToPage() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        final Uri[][] chosen = new Uri[1][];
        final boolean[] answered = new boolean[1];
        chrome(activity).onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
                answered[0] = true;
            }
        }, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri file = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        final Uri[] single = {file};
        activity.wvTask.getWebChromeClient().openFileChooser(new com.tencent.smtt.sdk.ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                single[0] = value;
            }
        }, "image/*", "");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(single[0]);
    }
}
