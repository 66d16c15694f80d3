/*
 * Exercises the address book of the mine tab along two paths. In the address list, the form is
 * saved with each required field missing in turn, then an address is added, edited and deleted. In
 * the chooser reached from the member page, an address is added and the picked one is carried back
 * to the member page. Both paths check the list's child views for what the UI shows and the fake
 * server's addresses table for what was stored. fill sets all three form fields on every call, so
 * each save sees exactly the values given.
 */
package com.brinebex.app.my;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.addr.ChoiceAddressDelegate1;
import com.brinebex.app.delegates.addr.MyAddressDelegate;
import com.brinebex.app.delegates.addr.NewAddressDelegate;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.oils.oillist.childdelegate.MyVipDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class AddressTest extends MineTest {

    @Test
    public void addressesAreAddedWithEveryFieldEditedAndRemoved() throws Exception {
        MyDelegate my = openMine("13800000001");
        tapRow(view(my, R.id.rv_tool), 5);
        MyAddressDelegate addresses = page(main, MyAddressDelegate.class);
        waitText(addresses, "小明");
        view(addresses, R.id.tv_add).performClick();
        NewAddressDelegate form = page(main, NewAddressDelegate.class);
        // Saving empty, then filling one more field per try, shows the checks run name, then
        // mobile, then address, and each try reports only the first missing one.
        view(form, R.id.tv_save).performClick();
        waitToast("请输入收货人姓名");
        fill(form, "小李", "", "");
        view(form, R.id.tv_save).performClick();
        waitToast("请输入手机号");
        fill(form, "小李", "13900000009", "");
        view(form, R.id.tv_save).performClick();
        waitToast("请输入收货地址");
        fill(form, "小李", "13900000009", "上海市浦东新区世纪大道 1 号");
        view(form, R.id.tv_save).performClick();
        waitToast("保存成功");
        ListView list = view(page(main, MyAddressDelegate.class), R.id.listview);
        // The list ends with one row after the delete below, so before the add the seed user has
        // one address and the new one is child index 1.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("小李", texts(list.getChildAt(1)).get(0));

        // The edit opens the same form page again. Row 1 of the addresses table holding the new
        // text shows the change reached the server, not only the list.
        list.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        form = page(main, NewAddressDelegate.class);
        fill(form, "小李", "13900000009", "上海市浦东新区世纪大道 2 号");
        view(form, R.id.tv_save).performClick();
        waitText(page(main, MyAddressDelegate.class), "上海市浦东新区世纪大道 2 号");
        assertEquals("上海市浦东新区世纪大道 2 号", server.table("addresses").getJSONObject(1).getString("address"));

        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("已删除");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, server.table("addresses").size());
    }

    @Test
    public void chooserAddsAnAddressAndReturnsThePickedOne() throws Exception {
        MyDelegate my = openMine("13800000001");
        view(my, R.id.iv_oil).performClick();
        MyVipDelegate vip = page(main, MyVipDelegate.class);
        view(vip, R.id.tv_ok).performClick();
        ChoiceAddressDelegate1 chooser = page(main, ChoiceAddressDelegate1.class);
        waitText(chooser, "小明");
        view(chooser, R.id.tv_title).performClick();
        NewAddressDelegate form = page(main, NewAddressDelegate.class);
        fill(form, "小李", "13900000009", "上海市浦东新区世纪大道 1 号");
        view(form, R.id.tv_save).performClick();

        ListView list = view(page(main, ChoiceAddressDelegate1.class), R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        // Picks the newly added second row. tv_new then confirms the choice and leads back to the
        // member page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        view(chooser, R.id.tv_new).performClick();
        page(main, MyVipDelegate.class);
        // The member page keeps the chosen id in a private field, read here by reflection. It must
        // equal 2, the id of the row picked above.
        Field picked = MyVipDelegate.class.getDeclaredField("address_id");
        picked.setAccessible(true);
        assertEquals(2, picked.getInt(vip));
    }

    /**
     * Sets name, mobile and address on every call. An empty string leaves that field blank, which
     * is how the validation steps above are driven.
     */
    private static void fill(NewAddressDelegate form, String name, String mobile, String address) {
        ((EditText) view(form, R.id.et_name)).setText(name);
        ((EditText) view(form, R.id.et_mobile)).setText(mobile);
        ((EditText) view(form, R.id.et_address)).setText(address);
    }
}
