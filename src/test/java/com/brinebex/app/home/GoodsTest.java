/*
 * Covers the goods pages reached from the home tab. These are the own-goods page with its SKU
 * picker and add-to-cart, the cart opened from that page while offline, and the PDD and JD detail
 * pages with their buy buttons. Adding to the cart runs first logged out, which leads to login,
 * and then again after login, when the new cart row is read back from the server. The buy checks
 * compare the loaded or started address with the user's link and the stored token.
 */
package com.brinebex.app.home;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.detail.GoodsDetailDelegate;
import com.brinebex.app.delegates.detail.JingDongDetailDelegate;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;
import com.brinebex.app.delegates.main.shouye.WebH5Delegate;
import com.brinebex.app.delegates.owngoods.GoodsInfoDelegate;
import com.brinebex.app.delegates.owngoods.ShoppingCarDedegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTest extends HomeAreaTest {

    @Test
    public void ownGoodsPicksASkuAndAddsItToTheCart() throws Exception {
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        // The home list shows the five seeded products once its first page has arrived.
        waitFor(() -> goods(home) == 5);
        tap(home.getView(), "婴儿超薄纸尿裤");
        GoodsInfoDelegate info = page(main, GoodsInfoDelegate.class);
        View root = info.getView();
        waitFor(() -> find(root, "轻薄透气，12小时干爽。") != null);
        // Before a size is chosen, the page shows the price and the three size options under a
        // prompt.
        assertTrue(texts(root).containsAll(List.of("79.00", "请选择 尺码", "S 84片", "M 64片", "L 54片")));

        // Choosing M swaps the prompt for the chosen SKU text, and the price stays at 79.00.
        tap(root, "M 64片");
        assertTrue(texts(root).containsAll(List.of("79.00", "已选：M 64片")));
        // tv_add raises the quantity from 1 to 2, which the cart row later shows.
        root.findViewById(R.id.tv_add).performClick();
        tap(root, "加入购物车");
        // Without a login, adding to the cart goes to the login activity instead of the server.
        follow(LoginJverificationActivity.class);

        loginAs("13800000001");
        // Same page after login: the picked SKU and the quantity are still set.
        tap(root, "加入购物车");
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The last row of cart_items is the one just added.
        JSONObject item = server.table("cart_items").getJSONObject(server.table("cart_items").size() - 1);
        assertEquals(1, item.getIntValue("user_id"));
        // The row holds user 1, the SKU picked as M 64片, and quantity 2.
        assertEquals(302, item.getIntValue("stock_keeping_unit_id"));
        assertEquals(2, item.getIntValue("quantity"));
    }

    @Test
    public void theGoodsPagesCartTogglesEditWhenItsListHasNotLoaded() throws Exception {
        loginAs("13800000001");
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        waitFor(() -> goods(home) == 5);
        tap(home.getView(), "婴儿超薄纸尿裤");
        View root = page(main, GoodsInfoDelegate.class).getView();
        // 购物车的列表没能加载（断网）时点编辑、完成
        offline(() -> root.findViewById(R.id.tv_cart).performClick());
        TextView edit = page(main, ShoppingCarDedegate.class).getView().findViewById(R.id.tv_shopcart_edit);
        edit.performClick();
        // Two taps go to edit mode and back, ending on the 编辑 label.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void pddAndJdDetailsShowTheGoodsAndBuyThroughTheUsersLink() throws Exception {
        loginAs("13800000001");
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        // The PDD shortcut opens search on its PDD tab.
        tap(home.getView(), "拼多多");
        SearchAllDelegate search = page(main, SearchAllDelegate.class);
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("女装");
        search.getView().findViewById(R.id.iv_search).performClick();
        waitFor(() -> find(search.getView(), "夏季新款碎花连衣裙 女装") != null);
        tap(search.getView(), "夏季新款碎花连衣裙 女装");
        GoodsDetailDelegate pdd = page(main, GoodsDetailDelegate.class);
        // Price, original price, coupon, estimated rebate and description all come from the PDD
        // goods row.
        waitFor(() -> texts(pdd.getView()).containsAll(List.of("49.90", "¥69.90", "5.00元券", "预估返¥2.25", "雪纺面料，收腰显瘦，S-XL可选。")));
        tap(pdd.getView(), "去拼多多购买");
        // The PDD buy button loads the coupon landing link in the in-app web page instead of
        // starting another activity.
        assertEquals("https://mobile.pdd.example/duo_coupon_landing.html?goods_id=300000000001&pid=10001_200001&customParameters=1",
                loaded(page(main, WebH5Delegate.class)));
        // Two backs: one leaves the web page and one leaves the detail page, which returns to
        // search.
        back(main);
        back(main);

        // The same search page switched to its JD tab still searches for 女装.
        tap(search.getView(), "京东");
        waitFor(() -> find(search.getView(), "纯棉T恤 女装 短袖") != null);
        tap(search.getView(), "纯棉T恤 女装 短袖");
        JingDongDetailDelegate jd = page(main, JingDongDetailDelegate.class);
        assertTrue(texts(jd.getView()).containsAll(List.of("纯棉T恤 女装 短袖", "49.00", "预估省¥2.94")));
        tap(jd.getView(), "去京东购买");
        // JD buying starts an outside activity with the item address as its data and the stored
        // token as the customerinfo extra.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://item.jd.com/100004770235.html", page.getDataString());
        assertEquals(SharedPreferencesUtil.getString(main, "Token"), page.getStringExtra("customerinfo"));
    }
}
