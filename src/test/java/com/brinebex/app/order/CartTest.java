/*
 * Exercises the cart tab and checkout against the test server. addToCart seeds rows for user 1
 * straight into the server's tables before the app opens, so the cart loads them on first show.
 * row reaches a view inside one list row by position. The first test covers the quantity stepper,
 * the tick boxes, edit-mode deletion and the empty state. The second follows checkout through the
 * address check and order confirmation to a payment that returns unpaid.
 */
package com.brinebex.app.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.alipay.PayDelegate;
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;
import com.brinebex.app.delegates.owngoods.SureOrderDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CartTest extends AppTest {

    /**
     * Returns the inserted row; the first test reads its quantity and compares it with the table
     * afterwards, so it relies on this being the row the server keeps and updates.
     */
    private JSONObject addToCart(int skuId, int quantity) {
        JSONObject item = new JSONObject();
        item.put("user_id", 1);
        item.put("stock_keeping_unit_id", skuId);
        item.put("quantity", quantity);
        return server.insert("cart_items", item);
    }

    /**
     * getChildAt counts only rows currently laid out, so i is a position among visible rows, and a
     * row off screen would give a null child.
     */
    private static View row(ListView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    @Test
    public void cartListsItsItemsChangesQuantitiesAndDeletesTheTickedRows() throws Exception {
        JSONObject shirt = addToCart(102, 2);
        JSONObject cream = addToCart(201, 1);
        MainActivity main = openMain();
        // The cart tab is opened only after login, so its first load runs as user 1 and finds the
        // seeded rows.
        loginAs("13800000001");
        tapTab(main, 2);
        View cart = page(main, ShoppingCarBarDedelage.class).getView();
        ListView list = cart.findViewById(R.id.listview);
        TextView total = cart.findViewById(R.id.tv_shopcart_total);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(cart).containsAll(Arrays.asList("纯棉圆领短袖T恤", "白色+L", "￥59.00", "2", "保湿补水面霜", "50g", "￥207.00")));

        // 步进器：+ 发 PATCH 并重新加载，合计来自服务端；到 1 时 - 不再减
        row(list, 0, R.id.tv_add).performClick();
        // The shirt's row in the server table must reach quantity 3, showing the + tap changed
        // server data rather than only the displayed number.
        waitFor(() -> total.getText().toString().equals("￥266.00"));
        assertEquals(3, shirt.getIntValue("quantity"));
        assertEquals("3", ((TextView) row(list, 0, R.id.tv_value)).getText().toString());
        row(list, 1, R.id.tv_sub).performClick();
        // The second row already holds 1, so the - tap must leave it at 1.
        assertEquals("1", ((TextView) row(list, 1, R.id.tv_value)).getText().toString());

        // 取消一行的勾选后全选框不再勾选，点全选又全部勾上
        CheckBox all = cart.findViewById(R.id.checkbox_all);
        // Unticking one row must clear the select-all box at once. Select-all then re-ticks every
        // row, and the test waits for that because the list redraws.
        row(list, 0, R.id.cb_gov).performClick();
        assertFalse(all.isChecked());
        all.performClick();
        waitFor(() -> ((CheckBox) row(list, 0, R.id.cb_gov)).isChecked() && ((CheckBox) row(list, 1, R.id.cb_gov)).isChecked());

        // 编辑：勾选的行逐个 DELETE
        cart.findViewById(R.id.tv_shopcart_edit).performClick();
        // In edit mode the bar reads "完成" and the ticks pick rows to delete. After the second row
        // is ticked, the delete removes only the cream, as the table check shows.
        assertTrue(texts(cart).contains("完成"));
        row(list, 1, R.id.cb_gov).performClick();
        cart.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList(shirt), server.table("cart_items"));

        // 重新加载的行默认勾选（全选框也勾上）；全部删掉后显示空购物车和 "去逛逛"
        assertTrue(((CheckBox) cart.findViewById(R.id.cb_all)).isChecked());
        // The reloaded row and the select-all box come back ticked, so a second delete with no
        // further tap removes the shirt and empties the cart.
        cart.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> cart.findViewById(R.id.ll_empty_shopcart).getVisibility() == View.VISIBLE);
        assertTrue(server.table("cart_items").isEmpty());
        assertTrue(texts(cart).contains("去逛逛"));

        // 再有商品时回到结算栏（不停在删除模式）
        addToCart(401, 1);
        // Leaving the tab and coming back reloads the cart. The bar must show edit and checkout
        // again, not the delete mode left from before.
        tapTab(main, 3);
        tapTab(main, 2);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(cart).containsAll(Arrays.asList("编辑", "￥49.90", "结算")));
    }

    @Test
    public void checkoutTurnsTheCartIntoAnOrderThatStaysUnpaid() throws Exception {
        addToCart(102, 2);
        addToCart(201, 1);
        // The first address is taken out before the app opens, so checkout finds none; the same
        // object is added back later.
        JSONObject address = server.table("addresses").getJSONObject(0);
        server.table("addresses").remove(address);
        MainActivity main = openMain();
        loginAs("13800000001");
        tapTab(main, 2);
        View cart = page(main, ShoppingCarBarDedelage.class).getView();
        waitFor(() -> ((ListView) cart.findViewById(R.id.listview)).getChildCount() == 2);

        // 没有地址时先去地址页，有了地址再结算进确认订单
        cart.findViewById(R.id.btn_check_out).performClick();
        // Checkout without an address opens the address page. Closing it and restoring the address
        // lets the second checkout reach order confirmation.
        close(page(main, MyAddressDelegate.class));
        server.table("addresses").add(address);
        cart.findViewById(R.id.btn_check_out).performClick();
        View sure = page(main, SureOrderDelegate.class).getView();
        waitFor(() -> texts(sure).containsAll(Arrays.asList("小明  13800000001", "浙江省杭州市西湖区文三路 100 号 5 幢 302 室",
                "纯棉圆领短袖T恤", "白色+L", "￥59.00  X2", "保湿补水面霜", "￥207.00")));

        // 下单：购物车变成待付款订单并清空，进入支付页
        sure.findViewById(R.id.tv_ok).performClick();
        View pay = page(main, PayDelegate.class).getView();
        // The new order is the last row of the orders table; its two items match the two cart
        // rows, and the cart table is emptied.
        JSONObject order = server.table("orders").getJSONObject(server.table("orders").size() - 1);
        assertEquals("207.00", order.getString("total_price"));
        assertEquals(2, order.getJSONArray("items").size());
        assertTrue(server.table("cart_items").isEmpty());
        waitFor(() -> texts(pay).contains("¥207.00"));

        // 支付宝（替身）回来未支付：提示支付失败，订单仍待付款
        pay.findViewById(R.id.tv_ok).performClick();
        // When payment returns unpaid, both the order and its payment record stay pending, and the
        // payment points back at the order through object_id.
        waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("pending", order.getString("state"));
        JSONObject payment = server.table("payments").getJSONObject(0);
        assertEquals(order.getIntValue("id"), payment.getIntValue("object_id"));
        assertEquals("pending", payment.getString("state"));
    }
}
