/*
 * Exercises the own shop's home page: what it shows, how it pages, and where each banner, icon,
 * tile and goods item leads. The first test adds twenty products, so the own-goods list fills a
 * first page of twenty and a second of five. It checks that a failed load-more asks for the same
 * page again and that a pull-down refresh starts over with fresh data. The last test builds and
 * closes its own activity to check that the flash-sale countdown leaves nothing queued after the
 * page goes away.
 */
package com.brinebex.app.home;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.delegates.main.my.MyXinShouDelegate;
import com.brinebex.app.delegates.main.my.SharePicNewDelegate;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.owngoods.GoodsInfoDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.ui.MyGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends HomeAreaTest {

    @Test
    public void homeShowsBannerMessagesPromotionsAndPagesTheOwnGoods() throws Exception {
        // The five seeded rows plus ids 6 to 25 give 25 products: 20 on page 1 and 5 on page 2.
        for (int id = 6; id <= 25; id++) {
            JSONObject copy = (JSONObject) server.table("products").getJSONObject(0).clone();
            copy.put("id", id);
            copy.put("name", "商品" + id);
            server.table("products").add(copy);
        }
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        waitFor(() -> goods(home) == 20);

        View root = home.getView();
        ViewPager bannerPages = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner1)).getChildAt(0);
        // Three banner pages come from the server data.
        assertEquals(3, bannerPages.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_you).getVisibility());
        List<String> shown = texts(root);
        // 滚动消息、限时购（到今晚24点的倒计时）、热门、推荐、自营商品
        assertTrue(shown.contains("自营商品满99元包邮"));
        assertTrue(shown.containsAll(List.of("限时抢购", "每日坚果混合装750g", "￥39.90", "热门商品", "婴儿超薄纸尿裤",
                "为你推荐", "水洗棉床品四件套", "￥199.00", "商品20")));
        String countdown = ((TextView) root.findViewById(R.id.tv_xianshi_time)).getText().toString();
        // Countdown to midnight as hh : mm : ss; the pattern lets hours reach 24.
        assertTrue(countdown, countdown.matches("([01]\\d|2[0-4]) : [0-5]\\d : [0-5]\\d"));

        // 加载更多失败（连不上服务器）后再加载，取的仍是没取到的那一页
        offline(() -> pull(home, false));
        pull(home, false);
        waitFor(() -> goods(home) == 25);
        pull(home, false);
        // A third load finds nothing, shows 暂无数据, and keeps the 25 items.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, goods(home));

        // Renaming the first product on the server lets the check below show that page 1 was
        // fetched again.
        server.table("products").getJSONObject(0).put("name", "纯棉圆领短袖T恤（新款）");
        pull(home, true);
        // A refresh replaces the list: back to 20 items, with the new name shown.
        waitFor(() -> goods(home) == 20 && find(root, "纯棉圆领短袖T恤（新款）") != null);
    }

    @Test
    public void bannerNavIconsTilesAndGoodsOpenTheirPages() throws Exception {
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        View root = home.getView();
        waitFor(() -> goods(home) == 5);

        // 没有协议的链接补上 http://
        tapBanner(root.findViewById(R.id.banner1), 1);
        assertEquals("http://h5.shop.example/activity/newbie", loaded(page(main, WebH5Delegate.class)));
        back(main);

        tap(root, "拼多多");
        SearchAllDelegate search = page(main, SearchAllDelegate.class);
        // The PDD icon opens search on tab 3, the PDD tab.
        assertEquals(3, ((ViewPager) search.getView().findViewById(R.id.vp)).getCurrentItem());
        back(main);

        tap(root, "京东");
        // The JD icon needs a login, so while logged out it opens the login activity.
        follow(LoginJverificationActivity.class);
        tap(root, "会员中心");
        // Member centre only shows a toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // 京东超市：链接经服务器转成带本用户的推广链接
        loginAs("13800000001");
        tap(root, "京东超市");
        // The server wraps the JD supermarket link into a union click link that carries the user's
        // sub_union_id and the URL-encoded target.
        assertEquals("https://union-click.jd.example/jdc?sub_union_id=1&to="
                + URLEncoder.encode("https://h5.m.jd.com/babelDiy/Zeus/4JkCVz6z5RB4dBL7bZBwtGRiBLLw/index.html", "UTF-8"),
                loaded(page(main, WebH5Delegate.class)));
        back(main);

        tap(root, "加油");
        page(main, MainOilsDelegate.class);
        back(main);
        tap(root, "新手攻略");
        page(main, MyXinShouDelegate.class);
        back(main);
        MyGridView local = root.findViewById(R.id.gv_local);
        // Position 2 of the local grid opens the poster sharing page, whose indicator dots appear
        // once the posters load.
        local.performItemClick(local.getChildAt(2), 2, 2);
        View posters = page(main, SharePicNewDelegate.class).getView();
        waitFor(() -> ((LinearLayout) posters.findViewById(R.id.ll_point)).getChildCount() > 0);
        back(main);

        tap(root, "保湿补水面霜");
        GoodsInfoDelegate info = page(main, GoodsInfoDelegate.class);
        // Own goods with several SKUs show a price range.
        waitFor(() -> find(info.getView(), "89.00-159.00") != null);
    }

    @Test
    public void leavingTheAppEndsTheFlashSaleCountdown() throws Exception {
        // The test builds its own controller so it can close the activity partway through.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        IGouDelegate home = page(left.get(), IGouDelegate.class);
        // Wait until the page's handler has message 300 pending, so the close below can be seen to
        // remove it.
        waitFor(() -> home.handler.hasMessages(300));
        left.close();
        // Closing the activity must drop the pending message, so no countdown tick runs after the
        // page is gone.
        assertFalse(home.handler.hasMessages(300));
    }
}
