/*
 * main passes its arguments to the test through system properties, because JUnitCore builds the
 * Start instance itself. It then starts the shop server, and run() feeds the messages. After each
 * step, report() runs the looper and prints only what changed since the last report. The
 * activities stack and the urls, toasts and dialog fields carry that state between calls. A new
 * HTML activity found in report() is pushed on the stack, so it becomes the target of the next
 * message.
 */
package com.rennofen.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rennofen.bazaar.app.App;
import com.rennofen.bazaar.ui.HTMLActivity;
import com.rennofen.bazaar.ui.HTMLNoTitleActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import shop.ShopServer;

/**
 * The app's start here: Robolectric plays the Android host. It starts the stand-in shop server, points the
 * app's shop address at it, starts MainActivity with App as Android would, and hands each line of a file of
 * JSON messages to the foreground activity's OnAppJs as the page's JavaScript would. It prints what the app
 * answers (URLs loaded into the WebView, activities started, toasts, dialogs) and writes a PNG of the screen.
 * In a message, {shop} stands for the stand-in server's address.
 *
 * mvn -q test-compile exec:java -Dexec.args="MESSAGES.txt [SCREEN.png]"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used as a stack: the head is the foreground activity that receives the next message, and
     * MainActivity at the bottom is never popped.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Holds the last URL printed for each activity, so a URL is printed again only when it
     * changes.
     */
    private final Map<Activity, String> urls = new HashMap<>();
    /**
     * Holds the number of toasts already reported, compared against ShadowToast's running count.
     */
    private int toasts;
    private AlertDialog dialog;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // With one argument, the screenshot goes to target/screen.png.
        System.setProperty("start.messages", args[0]);
        System.setProperty("start.screen", args.length > 1 ? args[1] : "target/screen.png");
        // Serves ShopServer.FILES in place rather than from a temporary copy as ShopTest does.
        ShopServer server = new ShopServer(ShopServer.FILES);
        System.setProperty(App.SHOP_URL_PROPERTY, server.getUrl());
        System.out.println("shop stand-in: " + server.getUrl());
        Result result = JUnitCore.runClasses(Start.class);
        server.stop();
        // The exit status is 0 only when run() passed. Otherwise each failure's stack trace is
        // printed first.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // 用户允许了APP申请的全部权限
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        activities.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        report();
        for (String line : Files.readAllLines(new File(System.getProperty("start.messages")).toPath(), StandardCharsets.UTF_8)) {
            // Blank lines are skipped, so the message file may separate messages with empty lines.
            if (line.trim().isEmpty()) {
                continue;
            }
            // Each {shop} is replaced with the server URL that main stored, so messages can name
            // shop pages without a fixed address.
            line = line.replace("{shop}", System.getProperty(App.SHOP_URL_PROPERTY));
            Activity page = activities.peek();
            System.out.println("> " + page.getClass().getSimpleName() + ".OnAppJs(" + line + ")");
            // 与H5一样，经由WebView的JS接口调用
            Object bridge = shadowOf((android.webkit.WebView) ((BaseWebViewActivity) page).wvTask.getView())
                    .getJavascriptInterface(BaseWebViewActivity.JS_INTERFACE_NAME);
            bridge.getClass().getMethod("OnAppJs", String.class).invoke(bridge, line);
            report();
        }
        View screen = activities.peek().getWindow().getDecorView();
        // The screen is the foreground activity's decor view at its laid-out size. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("start.screen"))) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + System.getProperty("start.screen"));
    }

    /** Lets the app work for a while (its threads in real time, its timers 3 s on), then prints what it did. */
    private void report() throws InterruptedException {
        // One hundred rounds of idling plus a 20 ms sleep give the app's threads about two seconds
        // of real time to post their results to the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // idleFor advances the looper clock, so delayed posts due within 3 s run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Activity activity : activities) {
            String url = shadowOf((android.webkit.WebView) ((BaseWebViewActivity) activity).wvTask.getView()).getLastLoadedUrl();
            // put returns the previous URL, or null the first time, so a URL is printed only when
            // it is new or has changed.
            if (url != null && !url.equals(urls.put(activity, url))) {
                System.out.println("  webview " + activity.getClass().getSimpleName() + ": " + url);
            }
        }
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(HTMLActivity.class.getName()) || name.equals(HTMLNoTitleActivity.class.getName())) {
                Class<? extends Activity> type = name.equals(HTMLActivity.class.getName()) ? HTMLActivity.class : HTMLNoTitleActivity.class;
                // Intents that come after this one stay queued and are drained by the recursive
                // report, which also does the toast, dialog and finish checks. That is why this
                // call returns at once.
                activities.push(Robolectric.buildActivity(type, intent).setup().get());
                report();
                return;
            }
        }
        // Only the latest toast's text is printed, even when several appeared since the last
        // report.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  dialog: " + shadowOf(dialog).getMessage());
        }
        // Only finished activities at the top are popped, and MainActivity is always kept, so the
        // next message goes to the page now in front.
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            System.out.println("  finished: " + activities.pop().getClass().getSimpleName());
        }
    }
}
