/*
 * Robolectric tests for the two page activities. Each test starts a page through its
 * startBrowserActivity, then checks the loaded URL, the title bar or progress bar, and closing. An
 * empty or null URL falls back to the shop's /wap/ page.
 */
package com.rennofen.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.rennofen.bazaar.ui.HTMLActivity;
import com.rennofen.bazaar.ui.HTMLNoTitleActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HtmlActivityTest extends ShopTest {

    /** Runs the app's startBrowserActivity, then starts the activity it asked for. */
    private <T extends BaseWebViewActivity> T started(Class<T> type) {
        // Takes the oldest start that Robolectric recorded, so each call consumes one start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }


    @Test
    public void titledPageLoadsUrlShowsTitleGoesBackAndRefreshes() {
        HTMLActivity.startBrowserActivity(RuntimeEnvironment.getApplication(), server.getUrl() + "/wap/cart", "购物车");
        HTMLActivity titled = started(HTMLActivity.class);
        assertEquals(server.getUrl() + "/wap/cart", lastUrl(titled));
        CommonTitleBar titlebar = titled.findViewById(R.id.titlebar);
        chrome(titled).onReceivedTitle(null, "页面标题");
        // The title passed in stays even after the page reports its own.
        assertEquals("购物车", titlebar.getCenterTextView().getText().toString());

        titlebar.getRightCustomView().findViewById(R.id.iv_refresh).performClick();
        // Refresh reloads the underlying android WebView exactly once.
        assertEquals(1, shadowOf((android.webkit.WebView) titled.wvTask.getView()).getReloadInvocations());
        titlebar.getLeftTextView().performClick();
        assertTrue(titled.isFinishing());

        // When no title is given, the page title fills the bar, and the empty URL falls back to
        // /wap/.
        HTMLActivity.startBrowserActivity(RuntimeEnvironment.getApplication(), "");
        HTMLActivity untitled = started(HTMLActivity.class);
        assertEquals(server.getUrl() + "/wap/", lastUrl(untitled));
        chrome(untitled).onReceivedTitle(null, "页面标题");
        assertEquals("页面标题", ((CommonTitleBar) untitled.findViewById(R.id.titlebar)).getCenterTextView().getText().toString());
    }

    @Test
    public void pageWithoutTitleLoadsUrlWithProgressAndCloses() {
        HTMLNoTitleActivity.startBrowserActivity(RuntimeEnvironment.getApplication(), null);
        HTMLNoTitleActivity activity = started(HTMLNoTitleActivity.class);
        assertEquals(server.getUrl() + "/wap/", lastUrl(activity));
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        chrome(activity).onProgressChanged(null, 30);
        // Progress values below 100 go straight into the bar.
        assertEquals(30, progressBar.getProgress());
        chrome(activity).onProgressChanged(null, 100);
        assertEquals(View.GONE, progressBar.getVisibility());

        // Type 0 closes the page, matching HtmlModel's type list.
        activity.OnAppJs("{\"type\":0}");
        assertTrue(activity.isFinishing());
    }
}
