/*
 * Robolectric tests of OnAppJs, the call a page makes through the JS interface, grouped by message
 * type: cache size and clearing, app market, opening or downloading another app, location, opening
 * a titled page, saving an image, and sharing. Replies to the page are checked as the javascript:
 * URLs the activity loads. Tests of features behind permissions call grant first; without it, type
 * 9 only requests the permissions, as the location test shows.
 */
package com.rennofen.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.rennofen.bazaar.ui.HTMLActivity;
import com.rennofen.bazaar.ui.HTMLNoTitleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

public class OnAppJsTest extends ShopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant() {
        // The same three permissions that registerPermission checks, so it then returns true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    private HTMLNoTitleActivity noTitle() {
        return start(HTMLNoTitleActivity.class, new Intent(app, HTMLNoTitleActivity.class));
    }


    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll consumes the oldest recorded start, and the loop ends at the first one
                // found.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void clearCacheAndCacheSize() throws Exception {
        // Mounted external storage makes the external cache count toward the size and get cleared
        // too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = start(MainActivity.class, null);
        File[] cacheDirs = {app.getCacheDir(), app.getExternalCacheDir()};
        for (File dir : cacheDirs) {
            // Empties both directories first so that the totals below are exact.
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        new File(cacheDirs[0], "pages").mkdirs();
        Files.write(new File(cacheDirs[0], "pages/a.html").toPath(), new byte[1024]);
        Files.write(new File(cacheDirs[1], "b.png").toPath(), new byte[1536]);
        File webviewCache = new File(app.getCacheDir(), "webviewCache");
        // 1024 bytes in a nested file plus 1536 bytes at the top of the external directory make
        // 2560 bytes, reported as 2.50KB.
        answers(activity, "{\"type\":5}", "javascript:getCache('2.50KB')");
        answers(activity, "{\"type\":2}", "javascript:getClearCache('0')");
        assertEquals(0, cacheDirs[0].listFiles().length + cacheDirs[1].listFiles().length);
        assertFalse(webviewCache.exists());

        HTMLActivity page = html();
        // The other two pages handle types 2 and 5 as well; with empty caches the size is 0K.
        answers(page, "{\"type\":2}", "javascript:getClearCache('0')");
        answers(page, "{\"type\":5}", "javascript:getCache('0K')");
        HTMLNoTitleActivity noTitle = noTitle();
        answers(noTitle, "{\"type\":5}", "javascript:getCache('0K')");
        answers(noTitle, "{\"type\":2}", "javascript:getClearCache('0')");
    }

    /** The page's message through the WebView's JS interface on its own bridge thread; the answer is loaded on the main thread. */
    private static void answers(BaseWebViewActivity activity, final String message, String answer) throws Exception {
        // Takes the object that the WebView registered under JS_INTERFACE_NAME, which is how page
        // scripts reach it.
        final Object bridge = shadowOf((android.webkit.WebView) activity.wvTask.getView())
                .getJavascriptInterface(BaseWebViewActivity.JS_INTERFACE_NAME);
        Thread javaBridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reflection calls OnAppJs by name, the way the WebView bridge would.
                    bridge.getClass().getMethod("OnAppJs", String.class).invoke(bridge, message);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, "JavaBridge");
        javaBridge.start();
        // Joining waits until OnAppJs has returned on the bridge thread.
        javaBridge.join();
        // Before the main looper runs, the answer must not be loaded yet. This shows it was posted
        // to the main thread rather than loaded from the bridge thread.
        assertNotEquals(answer, lastUrl(activity));
        idleUntil(loaded(activity, answer));
    }

    @Test
    public void rateInMarketOrToastWithoutOne() throws Exception {
        HTMLActivity activity = html();
        activity.OnAppJs("{\"type\":6}");
        assertEquals("market://details?id=com.rennofen.bazaar", nextStarted().getDataString());

        // With activity checking on, a start that nothing resolves fails, as on a phone with no
        // market app, and the page shows a toast instead.
        shadowOf(app).checkActivities(true);
        activity.OnAppJs("{\"type\":6}");
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openInstalledAppOrDownloadItWithoutPrompt() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.app";
        // Registers com.other.app as installed, with a launcher activity, so it can be found and
        // launched.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.other.app";
        launcher.activityInfo.name = "com.other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app"), launcher);
        HTMLNoTitleActivity page = noTitle();
        page.OnAppJs("{\"type\":7,\"packageName\":\"com.other.app\"}");
        assertEquals("com.other.app.Main", nextStarted().getComponent().getClassName());

        // An older version reply keeps MainActivity's update dialog from appearing, so the final
        // assertNull checks only the download path.
        serveVersion("{\"numVersion\":1,\"publish\":true}");
        MainActivity activity = start(MainActivity.class, null);
        // For a package that is not installed but has a downloadUrl, the app shows a toast,
        // downloads the file and starts the installer without a dialog.
        activity.OnAppJs("{\"type\":7,\"packageName\":\"com.not.installed\",\"downloadUrl\":\"" + server.getUrl() + "/app.apk\"}");
        assertEquals("应用尚未安装，请稍后。", ShadowToast.getTextOfLatestToast());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void locationAfterPermissionOrToastWithoutFix() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        HTMLActivity activity = html();
        // Without permissions, type 9 only requests them, and fine location comes first.
        activity.OnAppJs("{\"type\":9}");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grant();
        activity.OnAppJs("{\"type\":9}");
        // No fix is known, so the single-update request times out after LocationUtil.TIMEOUT
        // (10000 ms) and a failure toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals("获取定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An enabled GPS provider with a last-known fix answers at once through getLocationInfo,
        // with lng and lat.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = start(MainActivity.class, null);
        main.OnAppJs("{\"type\":9}");
        idleUntil(loaded(main, "javascript:getLocationInfo({\"lng\":116.4,\"lat\":39.9})"));

        // With location off no provider is enabled, so the toast comes without any wait.
        shadowOf(locationManager).setLocationEnabled(false);
        main.OnAppJs("{\"type\":9}");
        assertEquals("定位服务未开启，请打开GPS或网络定位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openPageWithTitle() throws Exception {
        noTitle().OnAppJs("{\"type\":10,\"linkUrl\":\"" + server.getUrl() + "/wap/goods\",\"title\":\"商品\"}");
        Intent intent = nextStarted();
        assertEquals(HTMLActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getUrl() + "/wap/goods", intent.getStringExtra("url"));
        assertEquals("商品", intent.getStringExtra("title"));
    }

    @Test
    public void saveImageAsJpeg() throws Exception {
        grant();
        MainActivity activity = start(MainActivity.class, null);
        // Type 11 downloads the served PNG and saves it under shopapp on external storage.
        activity.OnAppJs("{\"type\":11,\"saveImg\":\"" + server.getUrl() + "/img/start.png\"}");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File[] saved = new File(Environment.getExternalStorageDirectory(), "shopapp").listFiles();
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The saved file starts with the JPEG start-of-image marker, so the PNG was re-encoded.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The last broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void shareLinkThroughChooser() throws Exception {
        grant();
        HTMLActivity activity = html();
        // Type 4 shares linkUrl with its title, desc and the shareLogo image.
        activity.OnAppJs("{\"type\":4,\"linkUrl\":\"" + server.getUrl() + "/wap/goods\",\"title\":\"好物\",\"desc\":\"快来看\","
                + "\"shareLogo\":\"" + server.getUrl() + "/img/start.png\"}");
        idleUntil(loaded(activity, "javascript:getShareResult('0')"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text joins the title, desc and link with newlines.
        assertEquals("好物\n快来看\n" + server.getUrl() + "/wap/goods", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
