/*
 * Follows a Tmall search result from the home tab into the trade web page and checks how that
 * page's web view client treats ordinary, logout and login links. The test calls
 * shouldOverrideUrlLoading on the real client directly because the host runs no pages. It pushes
 * history entries by hand so that the login case has a page to go back to the first time and none
 * the second time.
 */
package com.brinebex.app.home;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alibaba.baichuan.android.trade.AlibcTradeWebActivity;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.detail.TaoBaoDetailDelegate;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaichuanTest extends HomeAreaTest {

    @Test
    public void tmallItemOpensInTheTradePageWhoseLoginAndLogoutLinksTheInterceptorHandles() throws Exception {
        MainActivity main = openMain();
        // The Tmall shortcut opens the search page on its Tmall tab.
        tap(page(main, IGouDelegate.class).getView(), "天猫");
        SearchAllDelegate search = page(main, SearchAllDelegate.class);
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("女装");
        search.getView().findViewById(R.id.iv_search).performClick();
        waitFor(() -> find(search.getView(), "连衣裙 女装 天猫旗舰") != null);
        tap(search.getView(), "连衣裙 女装 天猫旗舰");
        TaoBaoDetailDelegate detail = page(main, TaoBaoDetailDelegate.class);
        // Price, original price, coupon, and shop name with monthly sales are each a separate text
        // on the detail page.
        assertTrue(texts(detail.getView()).containsAll(List.of("129.00", "¥199.00", "20元券", "花语旗舰店  月销860")));
        tap(detail.getView(), "去天猫购买");

        AlibcTradeWebActivity trade = follow(AlibcTradeWebActivity.class);
        WebView web = (WebView) ((ViewGroup) trade.findViewById(android.R.id.content)).getChildAt(0);
        // The trade page starts by loading the chosen goods' item address.
        assertEquals("https://detail.tmall.com/item.htm?id=600000000002", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // 页面里的链接照常加载（这里的宿主不跑网页：由测试代为跳转并记下页面历史）
        assertFalse(client.shouldOverrideUrlLoading(web, "https://detail.tmall.com/item.htm?id=600000000003"));
        shadowOf(web).pushEntryToHistory("https://detail.tmall.com/item.htm?id=600000000002");
        shadowOf(web).pushEntryToHistory("https://detail.tmall.com/item.htm?id=600000000003");
        // 登出链接：拦截器调登出并改去淘宝首页
        assertTrue(client.shouldOverrideUrlLoading(web, "https://login.m.taobao.com/logout.htm?spm=a1"));
        assertEquals("https://h5.m.taobao.com/", shadowOf(web).getLastLoadedUrl());
        // 登录链接：拦截器走免登，免登失败时后退，没有可退的页面就关闭交易页
        assertTrue(client.shouldOverrideUrlLoading(web, "https://login.m.taobao.com/login.htm?redirectURL=x"));
        waitFor(() -> "https://detail.tmall.com/item.htm?id=600000000002".equals(web.getUrl()));
        assertFalse(trade.isFinishing());
        // Second login link: the history has already moved back once, nothing is left to go back
        // to, so the trade activity finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://login.m.taobao.com/login.htm?redirectURL=x"));
        waitFor(trade::isFinishing);
    }
}
