/*
 * Lets the user edit an existing refund request and submit it again. On start it fetches the saved
 * request for refundId and fills in the reason, amount, remark, the maximum amount line and a grid
 * of the order's items. Tapping the reason row fetches the reason list from the server and shows
 * it in a bottom popup. Three image slots take evidence photos from the camera or the album, and
 * the chosen paths are kept until submit. Submit sends everything as a multipart PUT and, on
 * success, opens TuiKuanDetailActivity and finishes. Every request is started after loadProcess
 * and ends with dismissLoadProcess in both the success and the failure callback.
 */
package com.brinebex.app.delegates.refound;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.BaseActivity;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.refound.bean.TuiKuanApplyInfoBean;
import com.brinebex.app.delegates.refound.bean.TuiKuanReasonBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.CamareAndphotoUtil;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick handles the back button, the reason row,
 * the three image slots and the submit button by comparing the clicked view with each field.
 */
public class TuiKuanEditApplyActivity extends BaseActivity implements View.OnClickListener {
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private MyGridView gv_goods;
    private EditText et_beizhu;
    private LinearLayout ll_singegoods;
    private ImageView iv_goodsimg;
    private TextView tv_goodsname;
    private TextView tv_goodsattribute;
    private TextView tv_goodsnum;
    private EditText et_price_tuikuan;
    private TextView tv_zuiduo_money;
    private LinearLayout ll_reason;
    private TextView tv_reason;
    private RelativeLayout rl_pingzheng1;
    private RelativeLayout rl_pingzheng2;
    private RelativeLayout rl_pingzheng3;
    private ImageView iv_pingzheng1;
    private ImageView iv_pingzheng2;
    private ImageView iv_pingzheng3;
    private TextView tv_ok;
    /**
     * Filled from intent extras in initViewsParams. Each one stays null when its extra is absent
     * or empty.
     */
    private String orderId;
    private String state;
    private String object_type;
    private String refundId;

    /**
     * Backing list for goodsAdapter. Items are appended from the edit-detail response, and the
     * grid is then redrawn through refreshDatas.
     */
    private List<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsDatas = new ArrayList<>();
    private CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsAdapter;

    /**
     * Reason strings from the server. The list is cleared each time the reason row is tapped, so
     * the popup never shows a previous fetch.
     */
    private List<String> reasonDatas = new ArrayList<>();
    private CommonAdapter<String> reasonAdapter;

    /**
     * Local path of the evidence image in slot 1, 2 and 3. Each is null until an image is picked
     * for that slot. At submit, the non-null ones are sent in slot order.
     */
    private String filePath1,filePath2,filePath3;
    private List<String> filePaths = new ArrayList<>();
    /**
     * Data part of the edit-detail response, kept after processEdiTDetailData parses it.
     */
    private TuiKuanApplyInfoBean.DataBean dataBean;
    /**
     * Reason last tapped in the reason popup. It reaches tv_reason only when the popup's confirm
     * button is pressed.
     */
    private String reason;
    /**
     * Position of the highlighted row in the reason popup. The value -1 highlights nothing, and it
     * is reset to -1 every time the reason row is tapped.
     */
    private int reposition = -1;
    /**
     * Copied from the boolean extra of the same name, and false when the extra is absent.
     */
    private boolean need_return = false;

    /**
     * Slot that the next camera or album result fills. It is set by the image click that opens the
     * picker and read later in onActivityResult.
     */
    private int pz_position = 1;//1,2,3

    @Override
    public boolean setIsDark() {
        return true;
    }

    /**
     * Order matters here. Views must be found before params, adapters and listeners touch them.
     * goodsAdapter must exist before the edit-detail success callback calls refreshDatas on it.
     * The loading indicator shown here is dismissed by that request's callbacks.
     */
    @Override
    protected void initParams() {
        initViews();
        initViewsParams();
        initAdapter();
        initListener();

        loadProcess();
        getEdiTDetailData();
    }

    private void initViews() {
        status_bar = (View) findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) findViewById(R.id.tv_title);
        gv_goods = (MyGridView) findViewById(R.id.gv_goods);
        et_beizhu = (EditText) findViewById(R.id.et_beizhu);
        ll_singegoods = (LinearLayout) findViewById(R.id.ll_singegoods);
        iv_goodsimg = (ImageView) findViewById(R.id.iv_goodsimg);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_goodsattribute = (TextView) findViewById(R.id.tv_goodsattribute);
        tv_goodsnum = (TextView) findViewById(R.id.tv_goodsnum);
        et_price_tuikuan = (EditText) findViewById(R.id.et_price_tuikuan);
        tv_zuiduo_money = (TextView) findViewById(R.id.tv_zuiduo_money);
        ll_reason = (LinearLayout) findViewById(R.id.ll_reason);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        rl_pingzheng1 = (RelativeLayout) findViewById(R.id.rl_pingzheng1);
        rl_pingzheng2 = (RelativeLayout) findViewById(R.id.rl_pingzheng2);
        rl_pingzheng3 = (RelativeLayout) findViewById(R.id.rl_pingzheng3);
        iv_pingzheng1 = (ImageView) findViewById(R.id.iv_pingzheng1);
        iv_pingzheng2 = (ImageView) findViewById(R.id.iv_pingzheng2);
        iv_pingzheng3 = (ImageView) findViewById(R.id.iv_pingzheng3);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
    }

    /**
     * Reads the launch extras into fields and sizes the status bar placeholder.
     */
    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.sqtk));

        // The extra is read again inside the branch, so need_return only changes when the extra is
        // true.
        if (getIntent().getBooleanExtra("need_return", false)) {
            need_return = getIntent().getBooleanExtra("need_return", false);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("order_id"))) {
            orderId = getIntent().getStringExtra("order_id");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("refund_id"))) {
            refundId = getIntent().getStringExtra("refund_id");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("object_type"))) {
            object_type = getIntent().getStringExtra("object_type");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            state = getIntent().getStringExtra("state");
        }

        // Gives the placeholder view the height that Util.getStatusBarHeight returns, at full
        // width.
        LinearLayoutCompat.LayoutParams params = new   LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);
    }

    /**
     * The null checks make a repeated call a no-op. The goods adapter is attached to its grid
     * here. The reason adapter is only attached later, when showReasonPop builds its popup grid.
     */
    private void initAdapter() {
        if (goodsAdapter == null) {
            goodsAdapter = new CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean>(this, goodsDatas, R.layout.item_tuikuan_goods) {
                @Override
                public void convert(BaseViewHolder holder, final TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean itemsBean) {
                    TextView tv_goodsattribute = (TextView) holder.getView(R.id.tv_item_goodsattribute);

                    // With no specification values, the attribute line is hidden. Otherwise the
                    // contents are joined with the two-character separator literal. For example,
                    // values A, B and C give "A" + separator + "B" + separator + "C".
                    if (itemsBean.getSpecification_values().size() == 0) {
                        tv_goodsattribute.setVisibility(View.GONE);
                    } else {
                        String  attribute = "";
                        for (int i = 0; i < itemsBean.getSpecification_values().size(); i++) {
                            if (i == 0) {
                                attribute = itemsBean.getSpecification_values().get(i).getContent();
                            } else {
                                attribute += "\ufffd\ufffd" + itemsBean.getSpecification_values().get(i).getContent();
                            }
                        }

                        holder.setText(R.id.tv_item_goodsattribute, attribute);
                        tv_goodsattribute.setVisibility(View.VISIBLE);
                    }

                    holder.setText(R.id.tv_item_goodsname, itemsBean.getProduct_name());
                    // Quantity is shown with an "X" prefix, so a quantity of 2 reads "X2".
                    holder.setText(R.id.tv_item_goodsnum, "X" + itemsBean.getQuantity());
                    final ImageView iv_item_goodsimg = (ImageView) holder.getView(R.id.iv_item_goodsimg);
                    if (itemsBean.getImage_url() != null && itemsBean.getImage_url() != "") {
                        // Glide loads the image with a rounded-corner transform of 5 into a
                        // SimpleTarget. When the resource is ready, the target sets it on the
                        // ImageView captured for this row.
                        Glide.with(TuiKuanEditApplyActivity.this)
                                .load(itemsBean.getImage_url())
                                .transform(new GlideRoundTransform(TuiKuanEditApplyActivity.this, 5))
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        iv_item_goodsimg.setImageDrawable(resource);
                                    }
                                });
                    }
                }
            };
            gv_goods.setAdapter(goodsAdapter);
        }

        if (reasonAdapter == null) {
            // Draws each reason row. The row whose position equals reposition gets the "on" icon
            // and a tinted background, and every other row gets the "off" icon and white.
            reasonAdapter = new CommonAdapter<String>(this, reasonDatas, R.layout.item_tuikuan_reason) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);

                    LinearLayout ll_bg = (LinearLayout) holder.getView(R.id.ll_bg);
                    ImageView iv1 = (ImageView) holder.getView(R.id.iv1);
                    if (reposition == holder.getPosition()) {
                        iv1.setImageResource(R.mipmap.choice_on);
                        ll_bg.setBackgroundColor(Color.parseColor("#FFE7DB"));
                    } else {
                        iv1.setImageResource(R.mipmap.choice_non);
                        ll_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            };
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_reason.setOnClickListener(this);

        iv_pingzheng1.setOnClickListener(this);
        iv_pingzheng2.setOnClickListener(this);
        iv_pingzheng3.setOnClickListener(this);

        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for both text fields before any action, so popups are not covered by
        // it.
        hideKey(et_beizhu);
        hideKey(et_price_tuikuan);

        if (v == iv_back) {
            finish();
        } else if (v == ll_reason) {
            // Clears the selection and the old list before the fetch. The popup itself opens only
            // from processReasonData, after a successful response with at least one reason.
            reposition = -1;
            reasonDatas.clear();

            loadProcess();
            getReasonData();
        } else if (v == iv_pingzheng1) {
            pz_position = 1;
            showImagePopwindow();
        } else if (v == iv_pingzheng2) {
            pz_position = 2;
            showImagePopwindow();
        } else if (v == iv_pingzheng3) {
            pz_position = 3;
            showImagePopwindow();
        } else if (v == tv_ok) {
            // Amount is checked first, then reason. The remark and the images are optional. Only
            // when both checks pass is the PUT started.
            if (TextUtils.isEmpty(et_price_tuikuan.getText())) {
                show(getResources().getString(R.string.please_tk_money));
            } else if (TextUtils.isEmpty(tv_reason.getText())) {
                show(getResources().getString(R.string.please_tk_reason));
            } else {
                loadProcess();
                putRefundsData();
            }
        }
    }

    /**
     * 退款原因
     */
    private void showReasonPop() {
        // Builds a full-screen bottom popup over the content root that lists reasonDatas through
        // reasonAdapter. A tap stores the position and the string, then refreshes the adapter so
        // the highlight moves. Both buttons dismiss the popup, but only confirm copies reason into
        // tv_reason. If nothing was tapped in this popup, reason still holds the last pick (or
        // null), and that is what confirm writes.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        View pview = View.inflate(this, R.layout.pop_tuikan_reason, null);
        GridView gv_tk_reason = (GridView) pview.findViewById(R.id.gv_tk_reason);
        final ImageView iv_cancel = (ImageView) pview.findViewById(R.id.iv_cancel);
        final TextView tv_sure = (TextView) pview.findViewById(R.id.tv_sure);

        gv_tk_reason.setAdapter(reasonAdapter);
        reasonAdapter.refreshDatas(reasonDatas);
        gv_tk_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reposition = position;
                reason = reasonDatas.get(position);
                reasonAdapter.refreshDatas(reasonDatas);
            }
        });

        //创建PopUpWindow
        final PopupWindow popWindow = new PopupWindow(pview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take touches and the back key while it is shown. With outside
        // touches turned off, it closes only through its buttons or back.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.setAnimationStyle(R.style.PopUpWindowTranBottomToTop);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == iv_cancel) {}
                else if (v == tv_sure) {
                    tv_reason.setText(reason);
                }
                popWindow.dismiss();
            }
        };
        iv_cancel.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);

        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //显示选择图片的pop
    private void showImagePopwindow() {
        // Shows a full-screen bottom popup with camera, album and cancel buttons. The slot to fill
        // was already stored in pz_position by the caller. The popup is dismissed after any
        // button, including after a permission request, so the user must tap the slot again only
        // if the permission was denied.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View pview = View.inflate(this, R.layout.dialog_photo, null);
        AppCompatTextView btnCamera = (AppCompatTextView) pview.findViewById(R.id.btn_camera_pop_camera);
        AppCompatTextView btnAlbum = (AppCompatTextView) pview.findViewById(R.id.btn_camera_pop_album);
        AppCompatTextView btnCancel = (AppCompatTextView) pview.findViewById(R.id.btn_camera_pop_cancel);

        //创建PopUpWindow
        final PopupWindow popWindow = new PopupWindow(pview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_camera_pop_camera:
                        // Both actions need CAMERA and READ_EXTERNAL_STORAGE together. If either
                        // is missing, both are requested (5001 camera, 5002 album) and no picker
                        // opens on this tap.
                        if (ContextCompat.checkSelfPermission(TuiKuanEditApplyActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(TuiKuanEditApplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            CamareAndphotoUtil.pickImageFromCamera(TuiKuanEditApplyActivity.this);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanEditApplyActivity.this, Manifest.permission.CAMERA)) {
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanEditApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 5001);//自定义的code
                        }
                        break;
                    case R.id.btn_camera_pop_album:
                        if (ContextCompat.checkSelfPermission(TuiKuanEditApplyActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(TuiKuanEditApplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            CamareAndphotoUtil.pickImageFromAlbum2(TuiKuanEditApplyActivity.this);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanEditApplyActivity.this, Manifest.permission.CAMERA)) {
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanEditApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 5002);//自定义的code
                        }
                        break;
                    default:
                        break;
                }
                popWindow.dismiss();
            }
        };
        btnCamera.setOnClickListener(listener);
        btnAlbum.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //选择相册和拍照时候权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the answers to the permission requests made from the image popup. Code 5001
        // opens the camera and 5002 opens the album, but only when both requested permissions
        // (camera and read storage, in that order) were granted. Any other outcome only logs for
        // 5001 and does nothing for 5002.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    LatteLogger.e("相机授权成功","相机授权成功");
                    CamareAndphotoUtil.pickImageFromCamera(TuiKuanEditApplyActivity.this);
                } else {
                    LatteLogger.e("相机授权失败","相机授权失败");
                }
                break;
        }
        if (requestCode == 5002 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            CamareAndphotoUtil.pickImageFromAlbum2(TuiKuanEditApplyActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5001) { //拍照
            // 处理结果
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            if (data != null) {
                // The camera branch shows the bitmap stored under the "data" extra and takes the
                // file path from Util.getCameraImage on the same extras.
                Bundle extras = data.getExtras();
                Bitmap extrasBitmap = (Bitmap) extras.getParcelable("data");

                if (pz_position == 1) {
                    iv_pingzheng1.setImageBitmap(extrasBitmap);
                    filePath1 = Util.getCameraImage(extras);
                    if (filePath1 != null && !filePath1.equals("")) {
                        rl_pingzheng2.setVisibility(View.VISIBLE);
                    }
                } else if (pz_position == 2) {
                    iv_pingzheng2.setImageBitmap(extrasBitmap);
                    filePath2 = Util.getCameraImage(extras);
                    if (filePath2 != null && !filePath2.equals("")) {
                        rl_pingzheng3.setVisibility(View.VISIBLE);
                    }
                } else if (pz_position == 3) {
                    iv_pingzheng3.setImageBitmap(extrasBitmap);
                    filePath3 = Util.getCameraImage(extras);
                }

            }
        }
        if (requestCode == 5002) { //相册
            // 处理结果
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            if (resultCode == RESULT_OK) {
                try {
                    // The album branch decodes the content Uri's stream into a bitmap for the
                    // preview. It gets the path from Util.urlToStr. Any exception from opening,
                    // decoding or closing is caught and ignored, so the slot can stay unchanged.
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        InputStream in = getContentResolver().openInputStream(originalUri);
                        Bitmap photo = BitmapFactory.decodeStream(in); //获得图片的bitmap对象
                        in.close();

                        if (pz_position == 1) {
                            iv_pingzheng1.setImageBitmap(photo);
                            filePath1 = Util.urlToStr(this, originalUri);
                            if (filePath1 != null && !filePath1.equals("")) {
                                rl_pingzheng2.setVisibility(View.VISIBLE);
                            }
                        } else if (pz_position == 2) {
                            iv_pingzheng2.setImageBitmap(photo);
                            filePath2 = Util.urlToStr(this, originalUri);
                            if (filePath2 != null && !filePath2.equals("")) {
                                rl_pingzheng3.setVisibility(View.VISIBLE);
                            }
                        } else if (pz_position == 3) {
                            iv_pingzheng3.setImageBitmap(photo);
                            filePath3 = Util.urlToStr(this, originalUri);
                        }
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * 获取退款原因
     */
    private void getReasonData() {
        // Fetches the refund reasons with a GET. The headers carry JSON Accept and the "Token"
        // value from SharedPreferences as Authorization. The current time in milliseconds is added
        // as a "time" parameter.
        String url = "https://api.shop.example/api/v1/refund_reasons";

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("退款原因接口", this, url, headers, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String result, int id) {
                        dismissLoadProcess();
                        processReasonData(result);
                    }
                },
                new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(okhttp3.Call call, final Exception e, int id) {
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                show("Not Found");
                            }
                        }
                    }
                });
    }

    /**
     * A JSON body with an "error" key shows that text and stops. Otherwise the body is parsed by
     * Gson, and the reasons are appended and the popup opened only when the list is non-empty.
     * Parse or JSON exceptions are swallowed, so the user just sees no popup.
     */
    private void processReasonData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("error")) {
                String msg = object.optString("error", "");
                show(msg);
                return;
            }
            if (parseReasonData(result).getData() != null && parseReasonData(result).getData().size() > 0) {
                reasonDatas.addAll(parseReasonData(result).getData());

                showReasonPop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the whole response body into TuiKuanReasonBean with a new Gson instance on every
     * call.
     */
    private TuiKuanReasonBean parseReasonData(String result){
        Gson gson = new Gson();
        TuiKuanReasonBean tuiKuanReasonBean = gson.fromJson(result, TuiKuanReasonBean.class);
        return tuiKuanReasonBean;
    }


    /**
     * 提交申请退款
     */
    private void putRefundsData() {
        // Sends the edit as a multipart PUT to the refunds path for refundId.
        String url = "https://api.shop.example/api/v1/refunds/" + refundId;

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        // Rebuilt on each submit from the three slots in order, skipping null ones. For example,
        // with slots 1 and 3 filled it is [filePath1, filePath3], and with none filled it is
        // empty.
        filePaths.clear();
        if (filePath1 != null) {
            filePaths.add(filePath1);
        }
        if (filePath2 != null) {
            filePaths.add(filePath2);
        }
        if (filePath3 != null) {
            filePaths.add(filePath3);
        }

        headers.put("Accept", "application/json");
        headers.put("Content-Type","multipart/form-data");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        // The form fields are id, amount, reason and time. The remark is added only when its field
        // is non-empty, so an empty remark is left out of the request rather than sent blank.
        params.put("id", refundId);
        params.put("amount", et_price_tuikuan.getText().toString());
        params.put("reason", tv_reason.getText().toString());
        params.put("time", System.currentTimeMillis() + "");
        if (!TextUtils.isEmpty(et_beizhu.getText())) {
            params.put("remark", et_beizhu.getText().toString());
        }

        // The image files are sent under the repeated field name "credentials[]". Failures are
        // handled the same way as in getReasonData.
        NetConnectionNew.putUpLoad("提交退款申请接口", this, url, headers, params, filePaths, "credentials[]", new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String result, int id) {
                        dismissLoadProcess();
                        processPostRefundsData(result);
                    }
                },
                new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(okhttp3.Call call, final Exception e, int id) {
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                show("Not Found");
                            }
                        }
                    }
                });
    }

    /**
     * An "error" key shows its text and leaves the user on this screen to retry. Otherwise it
     * shows the success toast, opens TuiKuanDetailActivity with this refundId, object_type "order"
     * and the incoming state, and finishes. The catch branch does the same, so a body that is not
     * JSON also counts as success.
     */
    private void processPostRefundsData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("error")) {
                String msg = object.optString("error", "");
                show(msg);
                return;
            }
            show("提交成功");
            //跳转到退款进度页
            Intent intent = new Intent(this, TuiKuanDetailActivity.class);
            intent.putExtra("id", refundId);
            intent.putExtra("object_type", "order");
            intent.putExtra("state", state);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            show("提交成功");
            //跳转到退款进度页
            Intent intent = new Intent(this, TuiKuanDetailActivity.class);
            intent.putExtra("id", refundId);
            intent.putExtra("object_type", "order");
            intent.putExtra("state", state);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取退款编辑信息接口
     */
    private void getEdiTDetailData() {
        // Loads the saved request to edit, from the refunds path for refundId with "/edit"
        // appended. The id is also sent as "object_id", along with the time parameter. It is
        // started from initParams after loadProcess.
        String url = "https://api.shop.example/api/v1/refunds/" + refundId + "/edit";

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("object_id", refundId);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("退换编辑信息信息接口", this, url, headers, params, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String result, int id) {
                        dismissLoadProcess();
                        processEdiTDetailData(result);
                    }
                },
                new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(okhttp3.Call call, final Exception e, int id) {
                        dismissLoadProcess();
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            } else if (e.getMessage().contains("404")) {
                                show("Not Found");
                            }
                        }
                    }
                });
    }

    /**
     * An "error" key shows its text and stops. Reason, amount and remark are copied into their
     * views only when non-empty, so empty values keep what the layout shows. A response lacking
     * data or order throws at the first access. The exception is swallowed, and nothing after that
     * point is updated.
     */
    private void processEdiTDetailData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("error")) {
                String msg = object.optString("error", "");
                show(msg);
                return;
            }
            dataBean = parseTuiKuanApplyInfoData(result).getData();
            if (!TextUtils.isEmpty(dataBean.getReason())) {//退款原因
                tv_reason.setText(dataBean.getReason());
            }
            if (!TextUtils.isEmpty(dataBean.getAmount())) {//金额
                et_price_tuikuan.setText(dataBean.getAmount());
            }
            if (!TextUtils.isEmpty(dataBean.getRemark())) {//备注
                et_beizhu.setText(dataBean.getRemark());
            }
            // The maximum line puts the order's paid_amount after a currency sign, followed by a
            // fixed postage part of 0.00. For a paid_amount of 59.90 it reads as at most 59.90,
            // postage 0.00.
            tv_zuiduo_money.setText("最多￥" + dataBean.getOrder().getPaid_amount() + "，含发货邮费￥0.00");
            // The item grid is shown and filled only when data, order and items are present and
            // items is non-empty. Otherwise the grid is hidden.
            if (parseTuiKuanApplyInfoData(result).getData() != null
                    && parseTuiKuanApplyInfoData(result).getData().getOrder() != null
                    && parseTuiKuanApplyInfoData(result).getData().getOrder().getItems() != null
                    && parseTuiKuanApplyInfoData(result).getData().getOrder().getItems().size() > 0) {

                gv_goods.setVisibility(View.VISIBLE);
                goodsDatas.addAll(parseTuiKuanApplyInfoData(result).getData().getOrder().getItems());
                goodsAdapter.refreshDatas(goodsDatas);
            }
            else {
                gv_goods.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses the edit-detail body into TuiKuanApplyInfoBean. It is called again for each check in
     * processEdiTDetailData, so the same body is parsed several times.
     */
    private TuiKuanApplyInfoBean parseTuiKuanApplyInfoData(String result){
        Gson gson = new Gson();
        TuiKuanApplyInfoBean tuiKuanApplyInfoBean = gson.fromJson(result, TuiKuanApplyInfoBean.class);
        return tuiKuanApplyInfoBean;
    }


    /**
     * Layout resource that BaseActivity uses for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.delegate_tuikuan_apply;
    }
}
