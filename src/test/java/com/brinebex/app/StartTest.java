package com.brinebex.app;

import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shequ.SortDelegate1;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenWhoseTabsAskForLoginWhereTheyNeedIt() throws Exception {
        MainActivity main = openMain();
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("首页", "分类", "购物车", "我的")));

        tapTab(main, 1);
        page(main, SortDelegate1.class);

        tapTab(main, 2);
        follow(LoginJverificationActivity.class);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(2).isHidden());

        loginAs("13800000001");
        tapTab(main, 2);
        page(main, ShoppingCarBarDedelage.class);
    }
}
