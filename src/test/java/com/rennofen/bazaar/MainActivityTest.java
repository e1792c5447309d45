/*
 * Robolectric tests of MainActivity's startup: the splash screen and skip button, the version
 * check and its update dialog, cache clearing on a new h5Version, the failure event, and the file
 * chooser. Most tests set the server's version reply with serveVersion before starting the
 * activity. They then poll the main looper with idleUntil until the background work shows an
 * effect. Splash timings are checked against the looper's clock, which the tests advance by hand.
 */
package com.rennofen.bazaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import shop.ShopServer;

public class MainActivityTest extends ShopTest {
    /**
     * An unterminated JSON object with numVersion 2; each test appends more fields and the closing
     * brace.
     */
    private static final String NEWER = "{\"numVersion\":2,\"version\":\"1.1\",\"detail\":\"新版\","
            + "\"downloadUrl\":\"{shop}/app.apk\"";
    /**
     * Counts TAG_GET_VERSION events; it only grows while this test object is registered on RxBus.
     */
    private int versionPosts;

    @Subscribe(tags = {@Tag("TAG_GET_VERSION")}, thread = EventThread.MAIN_THREAD)
    public void onGetVersion(Integer statusCode) {
        versionPosts++;
    }


    private static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs the tasks that became due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The splash stays until millis have passed on the app's clock, then shows the shop. */
    private static void splashClosesAfter(MainActivity activity, long millis) {
        // Checks just before and just after the deadline: for 3000 the views are checked 2900 ms
        // and 3100 ms from now.
        idleFor(millis - 100);
        assertEquals(View.GONE, activity.rl_main.getVisibility());
        idleFor(200);
        assertEquals(View.VISIBLE, activity.rl_main.getVisibility());
        assertEquals(View.GONE, activity.iv_start.getVisibility());
        assertEquals(View.GONE, activity.btn_skip.getVisibility());
    }

    private static Callable<Boolean> skipShown(final MainActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.btn_skip.getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> stored(final String h5Version) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getValue returns an empty string when nothing is stored, so this stays false
                // until the check has stored this exact version.
                return h5Version.equals(SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "USER", "h5Version"));
            }
        };
    }

    @Test
    public void startShowsSplashLoadsShopWithProgress() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(server.getUrl() + "/wap/", lastUrl(activity));
        // The page's interface object is the activity itself.
        assertSame(activity, shadowOf((android.webkit.WebView) activity.wvTask.getView())
                .getJavascriptInterface(BaseWebViewActivity.JS_INTERFACE_NAME));
        assertEquals(View.VISIBLE, activity.iv_start.getVisibility());
        assertEquals(View.GONE, activity.rl_main.getVisibility());

        chrome(activity).onProgressChanged(null, 40);
        // At 40 the progress container and the bar are shown; at 100 both are hidden.
        assertEquals(View.VISIBLE, activity.TaskProgress.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        chrome(activity).onProgressChanged(null, 100);
        assertEquals(View.GONE, activity.TaskProgress.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void newerVersionPromptsForcedAndConfirmDownloadsAndInstalls() throws Exception {
        serveVersion(NEWER + ",\"publish\":true,\"mustUpdate\":true,\"h5Version\":\"2\"}");
        final MainActivity activity = start(MainActivity.class, null);
        // The dialog appears only after the background check finishes, so the test polls for it.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update cannot be dismissed and has no negative button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes each start, so the loop keeps polling until the
                // installer start appears.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file has the same bytes as the served app.apk.
        assertArrayEquals(Files.readAllBytes(new File(files, "app.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void noPromptForOlderUnpublishedOrNotYetDueVersion() throws Exception {
        // Three replies that must not prompt: an older version, an unpublished newer one, and a
        // newer one whose update_time lies far in the future.
        String[][] versions = {
                {"a", "{\"numVersion\":1,\"publish\":true"},
                {"b", NEWER + ",\"publish\":false"},
                {"c", NEWER + ",\"publish\":true,\"update_time\":\"2999-01-01 00:00:00\""},
        };
        for (String[] version : versions) {
            // Each case has its own h5Version, so waiting for it to be stored shows that case's
            // check has finished before the test asserts that no dialog appeared.
            serveVersion(version[1] + ",\"h5Version\":\"" + version[0] + "\"}");
            start(MainActivity.class, null);
            idleUntil(stored(version[0]));
            assertNull(version[1], ShadowAlertDialog.getLatestAlertDialog());
        }
        // A past update_time with publish true does prompt. mustUpdate is absent, so the dialog
        // can be cancelled.
        serveVersion(NEWER + ",\"publish\":true,\"update_time\":\"2000-01-01 00:00:00\",\"h5Version\":\"2\"}");
        start(MainActivity.class, null);
        idleUntil(stored("2"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void changedH5VersionClearsCachesAndSplashClosesAfter3s() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        // Seeds a 100-byte file in the cache directory and a webcache directory under files.
        Files.write(cached.toPath(), new byte[100]);
        File webCache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webcache");
        webCache.mkdirs();
        serveVersion("{\"numVersion\":1,\"publish\":true,\"h5Version\":\"7\"}");
        MainActivity activity = start(MainActivity.class, null);
        // h5Version 7 differs from what was stored before, so both are deleted by the time 7 is
        // stored.
        idleUntil(stored("7"));
        assertFalse(cached.exists());
        assertFalse(webCache.exists());

        splashClosesAfter(activity, 3000);
    }

    @Test
    public void startImageShownWithSkipThenClosesAfterIntervals() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        idleUntil(skipShown(activity));
        // The splash image is shown as a decoded bitmap before the timed close.
        assertTrue(activity.iv_start.getDrawable() instanceof BitmapDrawable);
        splashClosesAfter(activity, 2000);
    }

    @Test
    public void skipButtonHidesSplash() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        idleUntil(skipShown(activity));
        activity.btn_skip.performClick();
        // Skipping shows the shop at once, without advancing the clock.
        assertEquals(View.VISIBLE, activity.rl_main.getVisibility());
        assertEquals(View.GONE, activity.iv_start.getVisibility());
        assertEquals(View.GONE, activity.btn_skip.getVisibility());
    }

    @Test
    public void failedCheckPostsGetVersionAndSplashClosesAfter3s() throws Exception {
        // Registers so that onGetVersion counts TAG_GET_VERSION posts, such as the -1 that App's
        // XUpdate failure listener sends.
        RxBus.get().register(this);
        Callable<Boolean> posted = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return versionPosts > 0;
            }
        };
        try {
            // A stopped server makes the check fail, which must still post the event and close the
            // splash after 3 s.
            server.stop();
            MainActivity activity = start(MainActivity.class, null);
            idleUntil(posted);
            splashClosesAfter(activity, 3000);

            // 服务器答非所问、没有版本数据
            server = new ShopServer(files);
            // getShopUrl reads this property on every call, so the activities started next use the
            // new server.
            System.setProperty(App.SHOP_URL_PROPERTY, server.getUrl());
            for (String body : new String[]{"<html>", "null"}) {
                // Reset each round so the poll waits for this body's own event: first non-JSON
                // HTML, then a literal null.
                versionPosts = 0;
                serveVersion(body);
                start(MainActivity.class, null);
                idleUntil(posted);
            }
        } finally {
            // RxBus is shared across tests, so this registration must not outlive this test.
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
        // A successful pick reaches the array callback as a one-element array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // Starts non-null, so a null after the cancel proves the callback ran.
        final Uri[] single = {file};
        // The older single-Uri openFileChooser path, answered here with a cancel.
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
