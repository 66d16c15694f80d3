/*
 * Drives the withdrawal page of the mine tab against the fake server in three cases. The first
 * withdraws over and then within the balance on the alipay channel. The second adds a bank card,
 * makes it the default and withdraws to it. The third uses a user without the payment app or its
 * authorisation. withdraw types the amount, waits for a new SMS popup and enters the code the
 * server last sent, so every withdrawal goes through the same confirmation. Balances are checked
 * on row 0 of server.users, starting from 128.50.
 */
package com.brinebex.app.my;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinebex.app.R;
import com.brinebex.app.delegates.bankcard.AddBankCardDelegate;
import com.brinebex.app.delegates.bankcard.ChoiceBankCardDelegate;
import com.brinebex.app.delegates.bankcard.MyBankCardDelegate;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.my.TiXianRhbDelegate;
import com.brinebex.app.delegates.main.my.TixianDetailDelegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends MineTest {

    @Test
    public void alipayWithdrawalWithinTheBalanceLowersItAndShowsInTheHistory() throws Exception {
        TiXianRhbDelegate page = openWithdrawal("13800000001");
        waitText(page, "累积提现  ¥30.00");
        waitText(page, "银行卡（尾号1234)");
        assertEquals(View.VISIBLE, view(page, R.id.tv_del_alipay).getVisibility());

        // 200 is over the 128.50 balance, so the server refuses and the balance stays unchanged.
        withdraw(page, "200");
        waitToast("提现金额不能超过可提现余额");
        assertEquals("128.50", server.users.getJSONObject(0).getString("balance"));

        // 128.50 − 28.50 leaves 100.00, which must show on the server and, after the history
        // closes, on the withdrawal page.
        withdraw(page, "28.50");
        waitToast("提现成功");
        // A successful withdrawal opens the withdrawal history page.
        TixianDetailDelegate history = page(main, TixianDetailDelegate.class);
        waitText(history, "¥28.50");
        waitText(history, "提现到支付宝");
        assertEquals("100.00", server.users.getJSONObject(0).getString("balance"));
        close(history);
        waitText(page(main, TiXianRhbDelegate.class), "100.00");
    }

    @Test
    public void addedBankCardIsPickedAsDefaultAndTakesTheWithdrawal() throws Exception {
        TiXianRhbDelegate page = openWithdrawal("13800000001");
        waitText(page, "银行卡（尾号1234)");
        view(page, R.id.ll_bankcard).performClick();
        // tv_del_bankcard opens the card chooser, whose tv_control leads to the card list where
        // the new card is added.
        view(page, R.id.tv_del_bankcard).performClick();
        ChoiceBankCardDelegate chooser = page(main, ChoiceBankCardDelegate.class);
        view(chooser, R.id.tv_control).performClick();
        MyBankCardDelegate cards = page(main, MyBankCardDelegate.class);
        view(cards, R.id.tv_add).performClick();
        AddBankCardDelegate add = page(main, AddBankCardDelegate.class);
        int[] fields = {R.id.et_name, R.id.et_card, R.id.et_bank, R.id.et_mobile};
        String[] values = {"小明", "6228480000005678", "中国农业银行", "13800000001"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view(add, fields[i])).setText(values[i]);
        }
        view(add, R.id.tv_ok).performClick();
        waitToast("添加成功");
        waitText(page(main, MyBankCardDelegate.class), "6228480000005678");
        close(cards);

        // 选卡页重新加载出两张卡；选新卡设为默认并带回提现页
        ListView list = view(page(main, ChoiceBankCardDelegate.class), R.id.listview);
        // Both the adapter count and the laid-out children must reach 2, because performItemClick
        // needs the second row's view.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        view(chooser, R.id.tv_new).performClick();
        waitText(page(main, TiXianRhbDelegate.class), "银行卡（尾号5678)");
        // Picking the card also makes it the default on the server; row 1 of bank_cards is the
        // added card.
        assertEquals(true, server.table("bank_cards").getJSONObject(1).getBooleanValue("is_default"));

        withdraw(page, "10");
        waitToast("提现成功");
        waitText(page(main, TixianDetailDelegate.class), "提现到银行卡（尾号5678）");
        // 118.50 is 128.50 − 10, the seed balance less this one withdrawal.
        assertEquals("118.50", server.users.getJSONObject(0).getString("balance"));
    }

    @Test
    public void withoutAlipayTheAppSaysSoAndTheRefusedAuthorisationToo() throws Exception {
        TiXianRhbDelegate page = openWithdrawal("13800000002");
        // This user's balance is 0.00 and tv_del_alipay is hidden, since no authorisation exists.
        waitText(page, "0.00");
        assertEquals(View.GONE, view(page, R.id.tv_del_alipay).getVisibility());
        ((EditText) view(page, R.id.et_money)).setText("1");
        view(page, R.id.tv_ok).performClick();
        // No app resolves the payment intent yet, so confirming only shows the install prompt.
        waitToast("您尚未安装支付宝，请先下载安装");

        // 装上支付宝后：授权交给支付宝，支付宝拒绝
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "AlipayActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(alipay, info);
        view(page, R.id.tv_ok).performClick();
        waitToast("授权失败,可点击提现重新进行授权");
    }

    private TiXianRhbDelegate openWithdrawal(String mobile) throws Exception {
        MyDelegate my = openMine(mobile);
        view(my, R.id.tv_tixian).performClick();
        return page(main, TiXianRhbDelegate.class);
    }

    /** Types the amount, confirms, and types the SMS code that the server sent into the popup. */
    private void withdraw(TiXianRhbDelegate page, String amount) throws Exception {
        // Remembers the current popup so that the wait below accepts only a new one that is
        // showing, not one left over from an earlier withdraw call.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) view(page, R.id.et_money)).setText(amount);
        view(page, R.id.tv_ok).performClick();
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_name)).setText(server.lastSmsCode("13800000001"));
        popup.findViewById(R.id.btn_ok).performClick();
    }
}
