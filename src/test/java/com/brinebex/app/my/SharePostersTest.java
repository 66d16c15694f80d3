/*
 * Opens the share page from tool row 2. Each of the three posters must carry a QR image. Both
 * share targets must then answer with the not-installed toast.
 */
package com.brinebex.app.my;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.my.SharePicNewDelegate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SharePostersTest extends MineTest {

    @Test
    public void everyPosterHasTheInvitationQrCodeAndSharingSaysWeChatIsMissing() throws Exception {
        MyDelegate my = openMine("13800000001");
        tapRow(view(my, R.id.rv_tool), 2);
        SharePicNewDelegate share = page(main, SharePicNewDelegate.class);
        ViewPager pager = view(share, R.id.viewPager);
        // Both the adapter and all three laid-out child pages must exist before getChildAt can
        // reach each poster.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.iv_wxcode)).getDrawable());
        }

        GridView targets = view(share, R.id.gv_share);
        for (int i = 0; i < 2; i++) {
            // waitToast clears the toasts it has seen, so each of the two targets must raise its
            // own toast.
            targets.performItemClick(targets.getChildAt(i), i, i);
            waitToast("未安装微信");
        }
    }
}
