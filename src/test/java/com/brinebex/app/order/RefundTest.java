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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static com.brinebex.app.order.CartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefundTest extends AppTest {
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The phone's gallery (MediaStore): its pictures' type, and (registered per Uri) their bytes. */
    public static class Gallery extends ContentProvider {
        static InputStream png() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public String getType(Uri uri) {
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
        loginAs("13800000001");
        tapTab(main, 3);
        page(main, MyDelegate.class).getView().findViewById(R.id.tv_order_all).performClick();
        ListView list = shown(main, OrderOwnDelegate.class).getView().findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 5);
        return list;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Taps a photo slot and the camera or album button of the popup it opens. */
    private static void pickPhoto(Activity activity, int slot, int button) {
        activity.findViewById(slot).performClick();
        popup().getContentView().findViewById(button).performClick();
    }

    /** The picker that the activity started, taken off both start lists (as the system would). */
    private static ShadowActivity.IntentForResult picker(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The activity that the app started last; the starts before it are forgotten. */
    static <T extends Activity> T opened(Class<T> cls) throws Exception {
        T activity = follow(cls);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the instrumentation logs every start as a start for result too
        }
        return activity;
    }

    /** The user answers the system's permission dialog for the camera and storage. */
    static void answerPermissions(Activity activity, int requestCode, int answer) {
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
        ShadowActivity.IntentForResult camera = picker(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(activity).internalCallDispatchActivityResult(null, camera.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void refundApplicationTakesAmountReasonRemarkAndPhotos() throws Exception {
        MainActivity main = openMain();
        ListView orders = openOrders(main);
        OrdersTest.rowWith(orders, "订单号：202403081402080003").findViewById(R.id.tv_refund).performClick();
        View service = shown(main, RefoundServiceDelegate.class).getView();
        service.findViewById(R.id.ll_tuihuan).performClick();
        TuiKuanApplyActivity apply = opened(TuiKuanApplyActivity.class);
        EditText amount = apply.findViewById(R.id.et_price_tuikuan);
        waitFor(() -> amount.getText().toString().equals("199.00"));
        assertTrue(texts(apply.getWindow().getDecorView()).containsAll(Arrays.asList("水洗棉床品四件套", "灰色,1.5m床", "最多￥199.00，含发货邮费￥0.00")));

        // 没选原因、没填金额时提示
        apply.findViewById(R.id.tv_ok).performClick();
        toast("请选择退款原因");
        amount.setText("");
        apply.findViewById(R.id.tv_ok).performClick();
        toast("请输入退款金额");

        // 原因：仅退款可选的原因列表，选中后确定
        apply.findViewById(R.id.ll_reason).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        GridView reasons = popup().getContentView().findViewById(R.id.gv_tk_reason);
        assertEquals(Arrays.asList("不想要了", "拍错/多拍", "商家未按约定时间发货", "地址填写错误"),
                Arrays.asList(reasons.getAdapter().getItem(0), reasons.getAdapter().getItem(1), reasons.getAdapter().getItem(2), reasons.getAdapter().getItem(3)));
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.performItemClick(null, 2, 2);
        popup().getContentView().findViewById(R.id.tv_sure).performClick();
        assertTrue(texts(apply.findViewById(R.id.ll_reason)).contains("商家未按约定时间发货"));

        // 相册：权限被拒时什么都不打开；允许后只打开相册（不再同时打开相机）
        pickPhoto(apply, R.id.iv_pingzheng1, R.id.btn_camera_pop_album);
        answerPermissions(apply, 5002, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(apply).peekNextStartedActivityForResult());
        pickPhoto(apply, R.id.iv_pingzheng1, R.id.btn_camera_pop_album);
        answerPermissions(apply, 5002, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult album = picker(apply);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertNull(shadowOf(apply).peekNextStartedActivityForResult());
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(apply.getContentResolver()).registerInputStreamSupplier(photo, Gallery::png);
        shadowOf(apply).internalCallDispatchActivityResult(null, album.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_pingzheng2).getVisibility());

        // 相机（已有权限）拍第二张
        pickPhoto(apply, R.id.iv_pingzheng2, R.id.btn_camera_pop_camera);
        takePhoto(apply);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_pingzheng3).getVisibility());

        // 金额不能超过实付金额（服务端规则）；改成 150 后提交，进入退款详情
        amount.setText("250");
        apply.findViewById(R.id.tv_ok).performClick();
        toast("退款金额不能超过实付金额￥199.00");
        amount.setText("150");
        ((EditText) apply.findViewById(R.id.et_beizhu)).setText("床品尺寸买错了");
        apply.findViewById(R.id.tv_ok).performClick();
        toast("提交成功");
        TuiKuanDetailActivity detail = follow(TuiKuanDetailActivity.class);
        assertTrue(apply.isFinishing());
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("等待商家处理"));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("退款原因： 商家未按约定时间发货", "退款金额： ¥150.00")));

        JSONObject refund = server.table("refunds").getJSONObject(0);
        assertEquals(3, refund.getIntValue("order_id"));
        assertEquals("under_review", refund.getString("state"));
        assertEquals(false, refund.getBoolean("need_return"));
        assertEquals("床品尺寸买错了", refund.getString("remark"));
        JSONArray credentials = refund.getJSONArray("credentials");
        assertEquals(2, credentials.size());
        assertTrue(credentials.getJSONObject(0).getIntValue("size") > 0 && credentials.getJSONObject(1).getIntValue("size") > 0);
    }
}
