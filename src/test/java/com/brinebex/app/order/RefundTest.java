/*
 * Follows refund applications for the user's own orders from the app side, with the test server
 * also acting as the merchant. Gallery serves PNG bytes for a picked photo. answerPermissions and
 * takePhoto send the activity results the permission dialog and the camera would give. picker and
 * opened drain Robolectric's start records so the next lookup sees only new starts. merchant posts
 * to the server's test endpoints to review or receive a refund, and backTo replays pause and
 * resume so a detail page reloads. The three tests cover a new application, a return carried
 * through to the refund, and cancel, reapply and expired login.
 */
package com.brinebex.app.order;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.order.OrderOwnDelegate;
import com.brinebex.app.delegates.refound.RefoundServiceDelegate;
import com.brinebex.app.delegates.refound.TuiKuanApplyActivity;
import com.brinebex.app.delegates.refound.TuiKuanDetailActivity;
import com.brinebex.app.delegates.refound.TuiKuanEditApplyActivity;
import com.brinebex.app.delegates.refound.TuiKuanWriteAddrActivity;
import com.brinebex.app.activities.base.YiJianActivity;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.SharedPreferencesUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefundTest extends AppTest {
    /**
     * The photo slots request both permissions. answerPermissions grants them together and reports
     * the same answer for each.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The phone's gallery (MediaStore): its pictures' type, and (registered per Uri) their bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Gallery is registered under the "media" authority so the content resolver can type a
         * picked image Uri, and its other operations do nothing. png encodes a blank 60x40 bitmap
         * at full quality, so each call yields a fresh stream of a real image.
         */
        static InputStream png() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG, which matches what png produces.
            return "image/png";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Mine → all own orders, as a logged-in user opens them. */
    private ListView openOrders(MainActivity main) throws Exception {
        // The wait for all five orders lets rowWith find any of them afterwards.
        loginAs("13800000001");
        tapTab(main, 3);
        page(main, MyDelegate.class).getView().findViewById(R.id.tv_order_all).performClick();
        ListView list = page(main, OrderOwnDelegate.class).getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 5);
        return list;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void toast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so the comparison fails and retries
        // instead of throwing before any toast has shown.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Taps a photo slot and the camera or album button of the popup it opens. */
    private static void pickPhoto(Activity activity, int slot, int button) {
        activity.findViewById(slot).performClick();
        popup().getContentView().findViewById(button).performClick();
    }

    /** The picker that the activity started, taken off both start lists (as the system would). */
    private static ShadowActivity.IntentForResult picker(Activity activity) {
        // Each start for result is also logged as a plain start on the application; taking both
        // keeps later lookups from returning this picker again.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The activity that the app started last; the starts before it are forgotten. */
    static <T extends Activity> T opened(Class<T> cls) throws Exception {
        // follow returns the newest started activity; the loop then drains every start-for-result
        // record on it, so a later picker call sees only starts made from here on.
        T activity = follow(cls);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the instrumentation logs every start as a start for result too
        }
        return activity;
    }

    /** The user answers the system's permission dialog for the camera and storage. */
    static void answerPermissions(Activity activity, int requestCode, int answer) {
        // The permission request shows up as a start for result under the given code. On a grant
        // the application shadow also gets the permissions, so later checks by the activity pass.
        // The result carries the names and one answer each under the platform's extra keys. It is
        // dispatched with the "@android:requestPermissions:" prefix so the activity routes it to
        // its permission callback.
        assertEquals(requestCode, picker(activity).requestCode);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        }
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PHOTO_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer, answer});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, result);
    }

    /** The camera answers with its thumbnail in the "data" extra. */
    static void takePhoto(Activity activity) {
        // The camera intent must be ACTION_IMAGE_CAPTURE. Its reply is a 40x30 bitmap under
        // "data", the thumbnail form, sent back with RESULT_OK under the camera's request code.
        ShadowActivity.IntentForResult camera = picker(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(activity).internalCallDispatchActivityResult(null, camera.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void refundApplicationTakesAmountReasonRemarkAndPhotos() throws Exception {
        MainActivity main = openMain();
        ListView orders = openOrders(main);
        // Order …0003 is unshipped, so the service page leads to refund only, and the amount is
        // prefilled with the 199.00 paid.
        OrdersTest.rowWith(orders, "订单号：202403081402080003").findViewById(R.id.tv_refund).performClick();
        View service = page(main, RefoundServiceDelegate.class).getView();
        service.findViewById(R.id.ll_tuihuan).performClick();
        TuiKuanApplyActivity apply = opened(TuiKuanApplyActivity.class);
        EditText amount = apply.findViewById(R.id.et_price_tuikuan);
        waitFor(() -> amount.getText().toString().equals("199.00"));
        assertTrue(texts(apply.getWindow().getDecorView()).containsAll(Arrays.asList("水洗棉床品四件套", "灰色,1.5m床", "最多￥199.00，含发货邮费￥0.00")));

        // 没选原因、没填金额时提示
        apply.findViewById(R.id.tv_ok).performClick();
        // The amount is checked before the reason. The first tap has an amount, so it gets the
        // reason message; the second has neither and gets the amount message.
        toast("请选择退款原因");
        amount.setText("");
        apply.findViewById(R.id.tv_ok).performClick();
        toast("请输入退款金额");

        // 原因：仅退款可选的原因列表，选中后确定
        apply.findViewById(R.id.ll_reason).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        GridView reasons = popup().getContentView().findViewById(R.id.gv_tk_reason);
        // Exactly four refund-only reasons are offered. Item 2 is picked by position and confirmed
        // with the popup's sure button.
        assertEquals(Arrays.asList("不想要了", "拍错/多拍", "商家未按约定时间发货", "地址填写错误"),
                Arrays.asList(reasons.getAdapter().getItem(0), reasons.getAdapter().getItem(1), reasons.getAdapter().getItem(2), reasons.getAdapter().getItem(3)));
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 2, 2);
        popup().getContentView().findViewById(R.id.tv_sure).performClick();
        assertTrue(texts(apply.findViewById(R.id.ll_reason)).contains("商家未按约定时间发货"));

        // 相册：权限被拒时什么都不打开；允许后只打开相册（不再同时打开相机）
        pickPhoto(apply, R.id.iv_pingzheng1, R.id.btn_camera_pop_album);
        // 5002 is the album's permission request; after a denial nothing may be started.
        answerPermissions(apply, 5002, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(apply).peekNextStartedActivityForResult());
        pickPhoto(apply, R.id.iv_pingzheng1, R.id.btn_camera_pop_album);
        answerPermissions(apply, 5002, PackageManager.PERMISSION_GRANTED);
        // After the grant, the only start is the ACTION_PICK album, with nothing queued behind it.
        ShadowActivity.IntentForResult album = picker(apply);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertNull(shadowOf(apply).peekNextStartedActivityForResult());
        // The picked Uri sits under the provider's "media" authority and gets its bytes from
        // Gallery::png; the pick result carries it as data.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(apply.getContentResolver()).registerInputStreamSupplier(photo, Gallery::png);
        shadowOf(apply).internalCallDispatchActivityResult(null, album.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        // A filled first slot reveals the second slot, so its visibility shows the photo was
        // accepted.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_pingzheng2).getVisibility());

        // 相机（已有权限）拍第二张
        pickPhoto(apply, R.id.iv_pingzheng2, R.id.btn_camera_pop_camera);
        // The camera permission was already granted along with the album's, so the picker taken
        // here is the camera itself, with no permission request in front of it.
        takePhoto(apply);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_pingzheng3).getVisibility());

        // 金额不能超过实付金额（服务端规则）；改成 150 后提交，进入退款详情
        amount.setText("250");
        // 250 exceeds the 199.00 paid, and the server's refusal message is shown as the toast.
        apply.findViewById(R.id.tv_ok).performClick();
        toast("退款金额不能超过实付金额￥199.00");
        amount.setText("150");
        ((EditText) apply.findViewById(R.id.et_beizhu)).setText("床品尺寸买错了");
        apply.findViewById(R.id.tv_ok).performClick();
        toast("提交成功");
        // Success opens the refund detail and finishes the apply screen.
        TuiKuanDetailActivity detail = follow(TuiKuanDetailActivity.class);
        assertTrue(apply.isFinishing());
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("等待商家处理"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("退款原因： 商家未按约定时间发货", "退款金额： ¥150.00")));

        // The refund row records order 3, no return needed because the refund-only entry was
        // chosen, the remark, and both photos as credentials with non-zero sizes.
        JSONObject refund = server.table("refunds").getJSONObject(0);
        assertEquals(3, refund.getIntValue("order_id"));
        assertEquals("under_review", refund.getString("state"));
        assertEquals(false, refund.getBoolean("need_return"));
        assertEquals("床品尺寸买错了", refund.getString("remark"));
        JSONArray credentials = refund.getJSONArray("credentials");
        assertEquals(2, credentials.size());
        assertTrue(credentials.getJSONObject(0).getIntValue("size") > 0 && credentials.getJSONObject(1).getIntValue("size") > 0);
    }

    /** A refund of user 1 for this order, as an application would leave it. */
    private JSONObject seedRefund(int orderId, boolean needReturn, String amount) {
        // JSONObject(true) keeps keys in insertion order. The number ends with the order id, so
        // order 2 gives R202403201000000002, as the detail later shows; needReturn chooses between
        // a quality-problem reason and a change-of-mind reason.
        JSONObject refund = new JSONObject(true);
        refund.put("user_id", 1);
        refund.put("number", "R20240320100000000" + orderId);
        refund.put("state", "under_review");
        refund.put("order_type", "order");
        refund.put("order_id", orderId);
        refund.put("need_return", needReturn);
        refund.put("amount", amount);
        refund.put("reason", needReturn ? "商品质量问题" : "不想要了");
        refund.put("credentials", new JSONArray());
        refund.put("created_at", "2024-03-20T10:00:00.000+08:00");
        refund.put("updated_at", "2024-03-20T10:00:00.000+08:00");
        return server.insert("refunds", refund);
    }

    /** The merchant's side of stubs/server (review, receive); answers its body. */
    private static String merchant(String path) throws Exception {
        // Posts an empty body to the test refunds endpoint under the configured API host and fails
        // unless the answer is 200. The body is returned even when the action is refused, and the
        // cancel test searches it for the refusal message.
        Request request = new Request.Builder().url(Latte.getConfiguration(ConfigType.API_HOST) + "/api/v1/test/refunds/" + path)
                .post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** The page above the activity closed: the system resumes it. */
    private static void backTo(Activity activity) {
        // Pause then resume runs the activity's onResume, where the detail reloads; without it the
        // screen keeps what it showed before the merchant acted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void refundDetailFollowsTheRefundThroughEditReturnShippingAndRefund() throws Exception {
        // Order 2 needs a return, with 138.90 as the amount.
        JSONObject refund = seedRefund(2, true, "138.90");
        MainActivity main = openMain();
        ListView orders = openOrders(main);
        OrdersTest.rowWith(orders, "订单号：202403050915420002").findViewById(R.id.tv_refund).performClick();
        TuiKuanDetailActivity detail = opened(TuiKuanDetailActivity.class);
        waitFor(() -> screen(detail).contains("等待商家处理"));
        assertTrue(screen(detail).containsAll(Arrays.asList("保湿补水面霜", "退款原因： 商品质量问题", "退款金额： ¥138.90", "退款编号： R202403201000000002")));

        // 审核中可修改申请：原来的金额和原因已填好，改金额后 PUT，回到新的详情
        detail.findViewById(R.id.tv_all_change).performClick();
        // Submitting the edit opens a fresh detail activity, so later steps use edited, not
        // detail.
        TuiKuanEditApplyActivity edit = opened(TuiKuanEditApplyActivity.class);
        EditText amount = edit.findViewById(R.id.et_price_tuikuan);
        waitFor(() -> amount.getText().toString().equals("138.90"));
        assertTrue(screen(edit).containsAll(Arrays.asList("商品质量问题", "最多￥138.90，含发货邮费￥0.00")));
        amount.setText("100");
        edit.findViewById(R.id.tv_ok).performClick();
        toast("提交成功");
        TuiKuanDetailActivity edited = opened(TuiKuanDetailActivity.class);
        waitFor(() -> screen(edited).contains("退款金额： ¥100.00"));
        // The PUT changed the seeded refund row itself, which now holds 100.00.
        assertEquals("100.00", refund.getString("amount"));

        // 商家同意退货：显示退货地址，填写物流（凭证照片必填）
        merchant(refund.getIntValue("id") + "/review?approve=true");
        backTo(edited);
        waitFor(() -> screen(edited).contains("请退货并填写物流信息"));
        assertTrue(screen(edited).containsAll(Arrays.asList("收货人：售后服务中心", "0571-86861234", "地址：浙江省杭州市余杭区仓前街道文一西路 998 号 3 号仓库")));
        edited.findViewById(R.id.tv_thtk_ok).performClick();
        TuiKuanWriteAddrActivity write = opened(TuiKuanWriteAddrActivity.class);
        waitFor(() -> screen(write).contains("保湿补水面霜"));
        ((EditText) write.findViewById(R.id.et_addr)).setText("顺丰速运");
        ((EditText) write.findViewById(R.id.et_kuaidi_num)).setText("SF1234567890");
        ((EditText) write.findViewById(R.id.et_phone)).setText("13800000001");
        write.findViewById(R.id.tv_ok).performClick();
        // The logistics fields alone are refused until a credential photo is added.
        toast("请上传凭证");
        pickPhoto(write, R.id.iv_pingzheng, R.id.btn_camera_pop_camera);
        // 5001 is this screen's camera permission request, answered before the camera itself
        // starts.
        answerPermissions(write, 5001, PackageManager.PERMISSION_GRANTED);
        takePhoto(write);
        assertNull(shadowOf(write).peekNextStartedActivityForResult());
        write.findViewById(R.id.tv_ok).performClick();
        toast("提交成功");
        assertTrue(write.isFinishing());
        // The tracking number and one credential are stored on the refund row's logistics object.
        assertEquals("SF1234567890", refund.getJSONObject("logistics").getString("tracking_number"));
        assertEquals(1, refund.getJSONObject("logistics").getJSONArray("credentials").size());

        // 回到详情：等商家收货；商家收货后退款成功，订单关闭
        backTo(edited);
        waitFor(() -> screen(edited).contains("等待商家收货并退款"));
        assertTrue(screen(edited).contains("顺丰速运(SF1234567890)"));
        // Receiving the goods completes the refund and closes order 2.
        merchant(refund.getIntValue("id") + "/receive");
        backTo(edited);
        waitFor(() -> screen(edited).contains("退款成功"));
        assertTrue(screen(edited).containsAll(Arrays.asList("¥100.00", "重新下单")));
        assertEquals("closed", server.find("orders", 2).getString("state"));
        int count = server.table("orders").size();
        edited.findViewById(R.id.tv_ok2).performClick();
        toast("下单成功");
        // The reorder is the row at index count, right after the existing ones: a new pending
        // order holding the same items as order 2.
        JSONObject again = server.table("orders").getJSONObject(count);
        assertEquals("pending", again.getString("state"));
        assertEquals(server.find("orders", 2).getJSONArray("items"), again.getJSONArray("items"));
    }

    @Test
    public void canceledRefundCanBeAppliedForAgainButOnlyOnceAtATime() throws Exception {
        // Order 3 is refunded without return for 199.00.
        JSONObject refund = seedRefund(3, false, "199.00");
        MainActivity main = openMain();
        ListView orders = openOrders(main);
        OrdersTest.rowWith(orders, "订单号：202403081402080003").findViewById(R.id.tv_refund).performClick();
        TuiKuanDetailActivity detail = opened(TuiKuanDetailActivity.class);
        waitFor(() -> screen(detail).contains("等待商家处理"));

        // 意见反馈
        detail.findViewById(R.id.tv_ok1).performClick();
        // Feedback opens its own activity, which is finished at once so the detail stays on top.
        opened(YiJianActivity.class).finish();

        // 撤销：重新打开的详情显示已撤销，可重新申请；重新申请在本页打开退款服务
        detail.findViewById(R.id.tv_all_cancel).performClick();
        // Cancel reopens the detail and stores the canceled state. The merchant's review is then
        // refused with a state message, though the endpoint still answers 200.
        toast("已撤销");
        TuiKuanDetailActivity canceled = opened(TuiKuanDetailActivity.class);
        assertEquals("canceled", refund.getString("state"));
        waitFor(() -> screen(canceled).containsAll(Arrays.asList("已撤销退款申请", "重新申请")));
        assertTrue(merchant(refund.getIntValue("id") + "/review?approve=true").contains("当前退款状态不能进行此操作"));
        canceled.findViewById(R.id.tv_all_change).performClick();
        View service = page(canceled, RefoundServiceDelegate.class).getView();
        // Reapplying opens the refund service inside the canceled detail and leaves that activity
        // running.
        assertFalse(canceled.isFinishing());

        // 两次申请：第一次成功，处理中时第二次被拒
        for (String answer : new String[]{"提交成功", "该订单已有退款申请在处理中"}) {
            // The same steps run twice. The first submit succeeds, finishes the apply screen and
            // opens a detail that is closed at once; the second is refused, so its apply screen
            // stays open. Either way two refunds exist, the canceled one and the new one.
            service.findViewById(R.id.ll_tuihuan).performClick();
            TuiKuanApplyActivity apply = opened(TuiKuanApplyActivity.class);
            waitFor(() -> ((EditText) apply.findViewById(R.id.et_price_tuikuan)).getText().length() > 0);
            apply.findViewById(R.id.ll_reason).performClick();
            waitFor(() -> popup() != null && popup().isShowing());
            ((GridView) popup().getContentView().findViewById(R.id.gv_tk_reason)).performItemClick(null, 0, 0);
            popup().getContentView().findViewById(R.id.tv_sure).performClick();
            apply.findViewById(R.id.tv_ok).performClick();
            toast(answer);
            if (apply.isFinishing()) {
                opened(TuiKuanDetailActivity.class).finish();
            }
        }
        assertEquals(2, server.table("refunds").size());

        // 登录失效时详情转到登录
        SharedPreferencesUtil.putString(canceled, "Token", "Bearer expired");
        // An expired token is stored before the detail resumes, so its reload is rejected and the
        // app sends the user to login.
        service.findViewById(R.id.iv_back).performClick();
        backTo(canceled);
        follow(LoginJverificationActivity.class);
    }
}
