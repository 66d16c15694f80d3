package com.brinebex.app;

import android.support.v4.app.Fragment;

import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shequ.SortDelegate1;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    private static Fragment tab(MainActivity main, Class<?> cls) {
        Fragment root = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : root.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls + " is not a tab");
    }

    private static void tap(MainActivity main, int position) {
        MyGridView bar = main.findViewById(R.id.gv_bottomBar);
        bar.performItemClick(bar.getChildAt(position), position, position);
    }

    @Test
    public void splashOpensTheMainScreenWhoseTabsAskForLoginWhereTheyNeedIt() throws Exception {
        launch();
        MainActivity main = follow(MainActivity.class);
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("首页", "分类", "购物车", "我的")));

        tap(main, 1);
        assertFalse(tab(main, SortDelegate1.class).isHidden());

        tap(main, 2);
        follow(LoginJverificationActivity.class);
        assertTrue(tab(main, ShoppingCarBarDedelage.class).isHidden());

        SharedPreferencesUtil.putString(main, "Token", server.tokenOf("13800000001"));
        tap(main, 2);
        assertFalse(tab(main, ShoppingCarBarDedelage.class).isHidden());
        assertTrue(tab(main, SortDelegate1.class).isHidden());
    }
}
