/*
 * Opens the balance ledger from the mine tab and checks that its six entries are listed with
 * signed amounts, newest first. It then opens the earnings page to see the same balance and
 * commission figures that the mine tab shows.
 */
package com.brinebex.app.my;

import android.support.v7.widget.RecyclerView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.detail.AccountDetailDelegate;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.my.MyShouYiDelegate;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class LedgerTest extends MineTest {

    @Test
    public void balanceLedgerListsItsEntriesNewestFirstAndEarningsShowTheBalance() throws Exception {
        MyDelegate my = openMine("13800000001");
        view(my, R.id.rl_balance_detail).performClick();
        AccountDetailDelegate ledger = page(main, AccountDetailDelegate.class);
        waitText(ledger, "128.50");
        RecyclerView rows = view(ledger, R.id.rv_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // Row 0 must be the latest entry, a credit, and row 1 the withdrawal before it. Each row's
        // texts hold both the description and the signed amount.
        assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("推广佣金结算", "+8.50")));
        assertTrue(texts(rows.getChildAt(1)).containsAll(Arrays.asList("提现到银行卡", "-20.00")));
        close(ledger);

        view(my, R.id.ll_myshouyi).performClick();
        MyShouYiDelegate earnings = page(main, MyShouYiDelegate.class);
        waitFor(() -> texts(earnings.getView()).containsAll(Arrays.asList("128.50", "¥8.50", "¥12.00")));
    }
}
