/*
 * Opens the home tab, taps the first banner item and checks how the resulting web page handles
 * links and the back key, using the Robolectric WebView shadow. An ordinary https link is left for
 * the WebView to load. Back first walks the WebView history, and a second back, once the history
 * is at its first entry, removes the page. A payment-scheme link is handed off as an ACTION_VIEW
 * intent, while a scheme that no installed app handles starts nothing.
 */
package com.brinebex.app.home;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends HomeAreaTest {

    @Test
    public void webPageWalksItsHistoryOnBackAndHandsPaymentLinksToTheirApps() throws Exception {
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        waitFor(() -> goods(home) == 5);
        tapBanner(home.getView().findViewById(R.id.banner1), 0);
        WebH5Delegate page = page(main, WebH5Delegate.class);
        assertEquals("https://h5.shop.example/activity/summer", loaded(page));

        // 页面里的链接照常加载（这里的宿主不跑网页：由测试代为跳转并记下页面历史）
        WebView web = page.getView().findViewById(R.id.x5webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the client lets the WebView load the link itself. The shadow keeps no
        // history of its own, so the start page and the rules page are pushed to give the back key
        // something to walk.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.shop.example/activity/summer/rules"));
        shadowOf(web).pushEntryToHistory("https://h5.shop.example/activity/summer");
        shadowOf(web).pushEntryToHistory("https://h5.shop.example/activity/summer/rules");
        // With two history entries, back steps to the previous one instead of closing. So the URL
        // returns to the start page and the fragment stays added.
        back(main);
        assertEquals("https://h5.shop.example/activity/summer", web.getUrl());
        assertTrue(page.isAdded());

        // true means the client took the link over. The started intent shows the URL was forwarded
        // unchanged as ACTION_VIEW data.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", pay.getDataString());
        // 没装淘宝时淘宝的链接不打开任何东西
        assertTrue(client.shouldOverrideUrlLoading(web, "tbopen://m.taobao.com/tbopen/index.html"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The history is now at its first entry, so back closes the page instead.
        back(main);
        assertFalse(page.isAdded());
    }
}
