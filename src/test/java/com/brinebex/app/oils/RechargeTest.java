/*
 * Walks the hub's recharge tab for the seeded user with a 65.00 fuel-card balance. Online recharge
 * sells 100 cards at 98 percent, so the quote grows by 98.00 per card; ordering writes an
 * online_recharges row and a payments row, and the test expects the payment to fail and stay
 * pending. Choosing wxpay without that app installed prompts and starts a download. Card-code
 * recharge rejects an unknown code, credits a valid one once, and rejects it when reused.
 */
package com.brinebex.app.oils;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.pay.ChongzhiSucessDelegate;
import com.brinebex.app.delegates.oils.pay.PayRHBDelegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends FuelTest {

    @Test
    public void aCardCodeRechargesOnceAndOnlineRechargeIsQuotedOrderedAndLeftUnpaid() throws Exception {
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        tapHubTab(hub, 2);
        PayRHBDelegate recharge = page(hub.getActivity(), PayRHBDelegate.class);
        View view = recharge.getView();
        // 白银会员充值 98 折
        waitFor(() -> texts(view).containsAll(Arrays.asList("65.00", "100", "¥98.00")));

        // 在线充值 3 张 100 元油卡
        view.findViewById(R.id.tv_add).performClick();
        // One tap adds a second card: 2 × 98.00 = 196.00.
        waitFor(() -> texts(view).contains("¥196.00"));
        view.findViewById(R.id.tv_add).performClick();
        // A third card makes a face value of 300 and 3 × 98.00 = 294.00 to pay.
        waitFor(() -> texts(view).containsAll(Arrays.asList("300", "油卡100元 X 3, 合计：", "¥294.00")));
        view.findViewById(R.id.tv_ok_online).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = last("online_recharges");
        assertEquals(Arrays.asList("1", "300.00", "294.00", "pending"), Arrays.asList(order.getString("user_id"),
                order.getString("amount"), order.getString("amount_to_be_paid"), order.getString("state")));
        // The payment row points back to the recharge by type and id, and asks 294.00, the
        // discounted sum, not the 300.00 face value.
        assertEquals(Arrays.asList("online_recharge", order.getString("id"), "alipay", "294.00"), Arrays.asList(last("payments").getString("object_type"),
                last("payments").getString("object_id"), last("payments").getString("method"), last("payments").getString("amount")));
        // 微信支付：没装微信，提示并打开微信下载
        view.findViewById(R.id.ll_weixin).performClick();
        view.findViewById(R.id.tv_ok_online).performClick();
        waitFor(() -> "请先安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        // A payment row with the wxpay method is written even though the app then turns out to be
        // missing.
        assertEquals("wxpay", last("payments").getString("method"));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://dldir1.qq.com/weixin/android/weixin673android1360.apk", download.getDataString());

        // 卡密充值：不存在的卡密被拒，有效的记入余额，再用就被拒
        view.findViewById(R.id.ll_kami).performClick();
        EditText code = view.findViewById(R.id.et_mima);
        code.setText("YK99920240501");
        view.findViewById(R.id.tv_ok_kami).performClick();
        waitFor(() -> "卡密不存在".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("YK10020240501");
        view.findViewById(R.id.tv_ok_kami).performClick();
        ChongzhiSucessDelegate done = page(hub.getActivity(), ChongzhiSucessDelegate.class);
        // The valid code adds 100.00: 65.00 + 100.00 = 165.00 in the server's user row.
        assertEquals("165.00", user("13800000001").getString("fuel_card_balance"));
        done.getView().findViewById(R.id.tv_back).performClick();
        // After leaving the success page, the recharge page must reload the balance to show
        // 165.00.
        waitFor(() -> texts(view).contains("165.00"));
        // The same code is still in the field, so this submit tests reuse; the balance must stay
        // at 165.00.
        view.findViewById(R.id.tv_ok_kami).performClick();
        waitFor(() -> "该卡密已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("165.00", user("13800000001").getString("fuel_card_balance"));
    }
}
