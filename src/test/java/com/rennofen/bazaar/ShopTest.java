package com.rennofen.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;

import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.ui.HTMLActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shop.ShopServer;

/**
 * The stand-in shop server on a copy of its files, activities started as the app starts them, and waiting
 * for what the app does on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ShopServer server;
    protected File files;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startShop() throws Exception {
        files = folder.newFolder("shop");
        copy(ShopServer.FILES, files);
        server = new ShopServer(files);
        System.setProperty(App.SHOP_URL_PROPERTY, server.getUrl());
    }

    @After
    public void stopShop() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(App.SHOP_URL_PROPERTY);
    }

    private static void copy(File from, File to) throws IOException {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }

    /** The version record the server answers: {"data": data}. */
    protected void serveVersion(String data) throws IOException {
        Files.write(new File(files, "api/app_version/getAndroidLatestVersion.do").toPath(),
                ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected HTMLActivity html() {
        return start(HTMLActivity.class, new Intent(RuntimeEnvironment.getApplication(), HTMLActivity.class));
    }

    protected static Callable<Boolean> loaded(final BaseWebViewActivity activity, final String url) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(lastUrl(activity));
            }
        };
    }

    /** The last URL the activity loaded into its WebView, javascript: calls included. */
    protected static String lastUrl(BaseWebViewActivity activity) {
        return shadowOf((android.webkit.WebView) activity.wvTask.getView()).getLastLoadedUrl();
    }

    /** The WebView's chrome client, through which the page's progress, title and file input reach the app. */
    protected static WebChromeClient chrome(BaseWebViewActivity activity) {
        return shadowOf((android.webkit.WebView) activity.wvTask.getView()).getWebChromeClient();
    }

    /** Runs the main looper until the condition holds; the app's threads go on meanwhile. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
