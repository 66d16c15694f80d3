/*
 * Buys a member level through MyVipDelegate, reached either from the Mine tab's oil icon or from
 * the oil icon on the hub's station list. The level cards come from the server's member_levels
 * table, and the buy button's text follows the card on show. Buying goes through
 * ChoiceAddressDelegate1 to pick an address, after which an order row and a payment row are
 * written. The tests expect the payment to end with "支付失败", so the order is checked as left
 * pending. One test gives every level the color "none" and checks that the loading dialog still
 * closes.
 */
package com.brinebex.app.oils;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.addr.ChoiceAddressDelegate1;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MemberLevelTest extends FuelTest {

    @Test
    public void fromMineTheShownLevelIsBoughtForAnAddressAndLeftUnpaid() throws Exception {
        loginAs("13800000001");
        MainActivity main = openMain();
        // Tab 3 of the main bar is the one that holds MyDelegate.
        tapTab(main, 3);
        page(main, MyDelegate.class).getView().findViewById(R.id.iv_oil).performClick();
        MyVipDelegate vip = page(main, MyVipDelegate.class);
        TextView buy = vip.getView().findViewById(R.id.tv_ok);
        waitFor(() -> "¥99.00立即购买".equals(buy.getText().toString()));
        ViewPager cards = vip.getView().findViewById(R.id.viewPager);
        // Three seeded levels give three cards: card 0 is the 99.00 level and card 1 the 299.00
        // one.
        assertEquals(3, cards.getAdapter().getCount());
        cards.setCurrentItem(1);
        // The text after a swipe has two spaces before "立即购买", unlike the first text, so each
        // exact string is compared.
        assertEquals("¥299.00  立即购买", buy.getText().toString());

        buy.performClick();
        ChoiceAddressDelegate1 addresses = page(main, ChoiceAddressDelegate1.class);
        ListView list = addresses.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Picks the only address; the saved order's address_id "1" is checked below.
        tapItem(list, 0);
        addresses.getView().findViewById(R.id.tv_new).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = last("member_level_orders");
        // Number "2" and price 299.00 identify the level on card 1, and the state stays pending
        // because the payment failed.
        assertEquals(Arrays.asList("1", "2", "299.00", "1", "pending"), Arrays.asList(order.getString("user_id"), order.getString("number"),
                order.getString("price"), order.getString("address_id"), order.getString("state")));
        assertEquals(Arrays.asList("member_level_order", order.getString("id"), "299.00"), Arrays.asList(last("payments").getString("object_type"),
                last("payments").getString("object_id"), last("payments").getString("amount")));
    }

    @Test
    public void whenNoCardImageLoadsTheLoadingViewStillCloses() throws Exception {
        // Every level gets the color "none", which the test takes to load no card image.
        for (Object level : server.table("member_levels")) {
            ((JSONObject) level).put("color", "none");
        }
        loginAs("13800000001");
        MainActivity main = openMain();
        tapTab(main, 3);
        page(main, MyDelegate.class).getView().findViewById(R.id.iv_oil).performClick();
        TextView buy = page(main, MyVipDelegate.class).getView().findViewById(R.id.tv_ok);
        waitFor(() -> "¥99.00立即购买".equals(buy.getText().toString()));
        // Passes only once the latest dialog, the loading view, has stopped showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fromTheHubTheFirstShownLevelIsTheOneBoughtWithoutASwipe() throws Exception {
        // With the first level removed, card 0 shows the 299.00 level, so tapping buy without a
        // swipe must order it. Its number stays "2", the level's own number and not the card's
        // position.
        server.table("member_levels").remove(0);
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        hub.findChildFragment(OilListDelegate1.class).getView().findViewById(R.id.iv_oil).performClick();
        MyVipDelegate vip = page(hub.getActivity(), MyVipDelegate.class);
        TextView buy = vip.getView().findViewById(R.id.tv_ok);
        waitFor(() -> "¥299.00立即购买".equals(buy.getText().toString()));
        buy.performClick();
        ChoiceAddressDelegate1 addresses = page(hub.getActivity(), ChoiceAddressDelegate1.class);
        waitFor(() -> ((ListView) addresses.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);
        addresses.getView().findViewById(R.id.tv_new).performClick();
        // Waits on the row count because this path produces no toast to wait for.
        waitFor(() -> server.table("member_level_orders").size() == 2);
        assertEquals("2", last("member_level_orders").getString("number"));
    }
}
