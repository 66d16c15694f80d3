/*
 * Collects a refund request for one order. On start it reads the order id, type, state and
 * need_return flag from the launching Intent, then fetches the order's paid amount and items to
 * fill the amount field and the goods grid. Tapping the reason row fetches reasons for the current
 * need_return value and shows them in a bottom popup, and the chosen reason reaches tv_reason only
 * on confirm. Up to three evidence photos come from the camera or album after a permission check,
 * and pz_position, set before the picker opens, decides which slot the result fills. Submitting
 * uploads the fields and picked file paths as multipart, then opens the refund detail screen and
 * closes this one.
 */
package com.brinebex.app.delegates.refound;

import android.Manifest;
import android.app.Activity;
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

import okhttp3.Call;

import org.json.JSONObject;

public class TuiKuanApplyActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private MyGridView gv_goods;
    private LinearLayout ll_singegoods;
    private ImageView iv_goodsimg;
    private TextView tv_goodsname;
    private TextView tv_goodsattribute;
    private TextView tv_goodsnum;
    /**
     * Backing list of goodsAdapter; the detail handlers append the response's order items to it
     * with addAll and then refresh the adapter.
     */
    private List<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsDatas = new ArrayList<>();
    /**
     * Shared between reasonAdapter and the popup's click handler; it is cleared on each tap of the
     * reason row before the fetch, and processReasonData appends the new reply before opening the
     * popup.
     */
    private List<String> reasonDatas = new ArrayList<>();
    private CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsAdapter;//商品列表
    private CommonAdapter<String> reasonAdapter; //退款原因列表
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
    private EditText et_beizhu;
    private TextView tv_ok;
    /**
     * Last reason tapped in the popup. It stays set even when the popup is cancelled, but only
     * tv_reason is read at submit time, so a cancelled pick is never sent.
     */
    private String reason;
    private String proId;
    private String object_type;
    private String state;
    private TuiKuanApplyInfoBean.DataBean dataBean;
    /**
     * Local path of the image picked for evidence slot 1 (with filePath2 and filePath3 for slots 2
     * and 3); postRefundsData uploads each non-null path in slot order.
     */
    private String filePath1;
    private String filePath2;
    private String filePath3;
    private View status_bar;
    /**
     * Index of the highlighted row in the reason popup, -1 for none; reset on each tap of the
     * reason row so a fresh popup opens with nothing checked.
     */
    private int reposition = -1;
    /**
     * Sent as the text "true" or "false" in both the reason request and the submission.
     */
    private boolean need_return = false;//true 退货退款    false 仅退款

    @Override
    protected int getLayoutId() {
        return R.layout.delegate_tuikuan_apply;
    }

    /**
     * Order matters: views must be found before initViewsParams uses them, and proId and
     * object_type are only set from the Intent inside initViewsParams, so the check below must
     * come after it.
     */
    @Override
    protected void initParams() {
        initViews();
        initViewsParams();
        initAdapter();
        initListener();
        // Both extras are required; without either one no request is made and a data-error message
        // is shown instead. loadProcess starts the loading indicator that the request callbacks
        // dismiss.
        if (proId != null && object_type != null) {
            loadProcess();
            getOrderDetailData();
        } else {
            show(getResources().getString(R.string.data_error));
        }
    }

    @Override
    public boolean setIsDark() {
        return true;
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
     * Evidence slot (1, 2 or 3) that the next camera or album result fills; onClick sets it before
     * opening the photo popup, and onActivityResult reads it.
     */
    private int pz_position = 1;

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.sqtk));
        // Each string extra is copied only when non-empty, so a missing or empty extra leaves its
        // field null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            state = getIntent().getStringExtra("state");
        }

        // need_return is read only when the extra is true; otherwise it keeps its default false,
        // and the second read with that default also yields true.
        if (getIntent().getBooleanExtra("need_return", false)) {
            need_return = getIntent().getBooleanExtra("need_return", need_return);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            proId = getIntent().getStringExtra("id");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("object_type"))) {
            object_type = getIntent().getStringExtra("object_type");
        }
        // The status_bar placeholder view is sized to the system status bar height so the content
        // starts below it.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);//获取状态栏高度
        status_bar.setLayoutParams(params);
    }

    private void initAdapter() {
        // Each adapter is created only once; the null checks keep a repeat call from replacing an
        // adapter already bound to its list.
        if (goodsAdapter == null) {
            goodsAdapter = new CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean>(this, goodsDatas, R.layout.item_tuikuan_goods) {
                @Override
                public void convert(BaseViewHolder holder, TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean bean) {
                    TextView textView = (TextView) holder.getView(R.id.tv_item_goodsattribute);
                    // Specification contents are joined with commas, e.g. contents "Red" and "XL"
                    // give "Red,XL"; an empty list hides the attribute line.
                    if (bean.getSpecification_values().size() == 0) {
                        textView.setVisibility(View.GONE);
                    } else {
                        String attribute = "";
                        for (int i = 0; i < bean.getSpecification_values().size(); i++) {
                            if (i == 0) {
                                attribute = bean.getSpecification_values().get(i).getContent();
                            } else {
                                attribute += "," + bean.getSpecification_values().get(i).getContent();
                            }
                        }
                        holder.setText(R.id.tv_item_goodsattribute, attribute);
                        textView.setVisibility(View.VISIBLE);
                    }
                    holder.setText(R.id.tv_item_goodsname, bean.getProduct_name());
                    holder.setText(R.id.tv_item_goodsnum, "X" + bean.getQuantity());
                    final ImageView iv_item_goodsimg = (ImageView) holder.getView(R.id.iv_item_goodsimg);
                    // The item image is loaded through Glide with a rounded-corner transform of 5
                    // into a SimpleTarget that sets the drawable on the row's ImageView; a null
                    // URL leaves the view as it was.
                    if (bean.getImage_url() != null && bean.getImage_url() != "") {
                        Glide.with(TuiKuanApplyActivity.this)
                                .load(bean.getImage_url())
                                .transform(new GlideRoundTransform(TuiKuanApplyActivity.this, 5))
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
        // This adapter is not attached here; showReasonPop binds it to the popup's grid each time
        // the popup is built.
        if (reasonAdapter == null) {
            reasonAdapter = new CommonAdapter<String>(this, reasonDatas, R.layout.item_tuikuan_reason) {
                @Override
                public void convert(BaseViewHolder holder, String s) {
                    holder.setText(R.id.tv1, s);
                    LinearLayout ll_bg = (LinearLayout) holder.getView(R.id.ll_bg);
                    ImageView iv1 = (ImageView) holder.getView(R.id.iv1);
                    // Only the row whose position equals reposition gets the checked icon and
                    // tinted background; every refresh redraws all rows, so moving reposition
                    // moves the highlight.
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
        // Any tap on a handled view first hides the keyboard for both edit fields.
        hideKey(et_beizhu);
        hideKey(et_price_tuikuan);
        if (v == iv_back) {
            finish();
        } else if (v == ll_reason) {
            //选择退款原因
            reposition = -1;
            // The old list is cleared and the selection reset before the fetch, so the popup built
            // in processReasonData shows only the latest reply.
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
            // Submission needs a non-empty amount and a chosen reason; photos and the remark are
            // optional. The amount is sent as typed text, with no numeric check here.
            if (TextUtils.isEmpty(et_price_tuikuan.getText())) {
                show(getResources().getString(R.string.please_tk_money));
                return;
            } else if (TextUtils.isEmpty(tv_reason.getText())) {
                show(getResources().getString(R.string.please_tk_reason));
                return;
            } else {
                loadProcess();
                postRefundsData();
            }
        }
    }

    /**
     * 选择退款原因
     */
    private void showReasonPop() {
        // The popup is anchored to the first child of the activity's content view and shown at the
        // bottom, full screen.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popupView = View.inflate(this, R.layout.pop_tuikan_reason, null);
        final GridView gv_tk_reason = (GridView) popupView.findViewById(R.id.gv_tk_reason);
        final ImageView iv_cancel = (ImageView) popupView.findViewById(R.id.iv_cancel);
        final TextView tv_sure = (TextView) popupView.findViewById(R.id.tv_sure);
        gv_tk_reason.setAdapter(reasonAdapter);
        // Refreshing with reasonDatas redraws the grid so the reset reposition shows no checked
        // row.
        reasonAdapter.refreshDatas(reasonDatas);
        gv_tk_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the index and text and redraws the highlight; nothing is
                // committed to tv_reason until tv_sure is pressed.
                reposition = position;
                reason = reasonDatas.get(position);
                reasonAdapter.refreshDatas(reasonDatas);
            }
        });
        final PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.setAnimationStyle(R.style.PopUpWindowTranBottomToTop);
        View.OnClickListener itemOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // Both buttons dismiss the popup; only tv_sure copies reason into tv_reason. If
                // nothing was tapped this time, reason still holds the earlier pick or null.
                if (v == iv_cancel) {

                } else if (v == tv_sure) {
                    tv_reason.setText(reason);
                }
                popWindow.dismiss();
            }
        };
        iv_cancel.setOnClickListener(itemOnClick);
        tv_sure.setOnClickListener(itemOnClick);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 点击图片 选择拍照或者从图库中选择
     */
    private void showImagePopwindow() {
        // Builds a full-screen bottom popup offering camera, album or cancel; the slot to fill has
        // already been stored in pz_position by the caller.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View popupView = View.inflate(TuiKuanApplyActivity.this, R.layout.dialog_photo, null);
        final AppCompatTextView btn_camera_pop_camera = (AppCompatTextView) popupView.findViewById(R.id.btn_camera_pop_camera);//相机
        final AppCompatTextView btn_camera_pop_album = (AppCompatTextView) popupView.findViewById(R.id.btn_camera_pop_album);//图册
        final AppCompatTextView btn_camera_pop_cancel = (AppCompatTextView) popupView.findViewById(R.id.btn_camera_pop_cancel);//取消
        final PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        View.OnClickListener itemOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_camera_pop_camera:
                        // Camera and album both need CAMERA and READ_EXTERNAL_STORAGE. If either
                        // is missing, both are requested together, under 5001 for the camera and
                        // 5002 for the album, so the answer opens the picker that was tapped. The
                        // codes are read in onRequestPermissionsResult, a separate callback from
                        // onActivityResult, so they do not clash with the ones used there.
                        if (ContextCompat.checkSelfPermission(TuiKuanApplyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(TuiKuanApplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // A true rationale means the camera permission was denied before; a
                            // notice is shown and the request is still made.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanApplyActivity.this, Manifest.permission.CAMERA)) {
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 5001);
                        } else {
                            CamareAndphotoUtil.pickImageFromCamera(TuiKuanApplyActivity.this);
                        }
                        break;
                    case R.id.btn_camera_pop_album:
                        // Same permission rule as the camera branch, but request code 5002 leads
                        // onRequestPermissionsResult to open the album instead.
                        if (ContextCompat.checkSelfPermission(TuiKuanApplyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(TuiKuanApplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanApplyActivity.this, Manifest.permission.CAMERA)) {
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 5002);
                        } else {
                            CamareAndphotoUtil.pickImageFromAlbum2(TuiKuanApplyActivity.this);
                        }
                        break;
                    // Cancel has no case of its own, so it falls here and only the dismiss below
                    // runs.
                    default:
                        break;
                }
                // The popup is dismissed after every button, including when a permission request
                // is sent instead of opening a picker.
                popWindow.dismiss();
            }
        };
        btn_camera_pop_camera.setOnClickListener(itemOnClick);//相机
        btn_camera_pop_album.setOnClickListener(itemOnClick);//图册
        btn_camera_pop_cancel.setOnClickListener(itemOnClick);// 取消
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //用户授权拍照
                LatteLogger.e("相机授权成功", "相机授权成功");
                CamareAndphotoUtil.pickImageFromCamera(this);
            } else {
                //用户拒绝授权
                LatteLogger.e("相机授权失败", "相机授权失败");
            }
        }
        // A refused album request does nothing at all.
        if (requestCode == 5002 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            CamareAndphotoUtil.pickImageFromAlbum2(this);
        }
    }


    /**
     * 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5001) { // 拍照
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The camera returns a thumbnail under the "data" extra, shown as the preview,
                // while Util.getCameraImage derives the path that is uploaded.
                Bitmap bit = (Bitmap) bundle.getParcelable("data");
                // Filling a slot with a non-empty path reveals the next one, e.g. pz_position 1
                // sets iv_pingzheng1 and filePath1 and shows rl_pingzheng2; slot 3 reveals nothing
                // further.
                if (pz_position == 1) {
                    iv_pingzheng1.setImageBitmap(bit);
                    filePath1 = Util.getCameraImage(bundle);
                    if (filePath1 != null && !filePath1.equals("")) {
                        rl_pingzheng2.setVisibility(View.VISIBLE);
                    }
                } else if (pz_position == 2) {
                    iv_pingzheng2.setImageBitmap(bit);
                    filePath2 = Util.getCameraImage(bundle);
                    if (filePath2 != null && !filePath2.equals("")) {
                        rl_pingzheng3.setVisibility(View.VISIBLE);
                    }
                } else if (pz_position == 3) {
                    iv_pingzheng3.setImageBitmap(bit);
                    filePath3 = Util.getCameraImage(bundle);
                }
            }
        }
        if (requestCode == 5002) {// 图库
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // The image is read through the content resolver and decoded only for the preview;
            // Util.urlToStr turns the same Uri into the path that is uploaded.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    /**
                     * 获得图库图片路径
                     */
                    Uri uri = data.getData();
                    if (uri != null) {
                        InputStream in = getContentResolver().openInputStream(uri);
                        Bitmap bit = BitmapFactory.decodeStream(in);
                        in.close();
                        LatteLogger.e("bit", String.valueOf(bit));
                        // 将Bitmap设定到ImageView
                        if (pz_position == 1) {
                            iv_pingzheng1.setImageBitmap(bit);
                            filePath1 = Util.urlToStr(this, uri);
                            if (filePath1 != null && !filePath1.equals("")) {
                                rl_pingzheng2.setVisibility(View.VISIBLE);
                            }
                        } else if (pz_position == 2) {
                            iv_pingzheng2.setImageBitmap(bit);
                            filePath2 = Util.urlToStr(this, uri);
                            if (filePath2 != null && !filePath2.equals("")) {
                                rl_pingzheng3.setVisibility(View.VISIBLE);
                            }
                        } else if (pz_position == 3) {
                            iv_pingzheng3.setImageBitmap(bit);
                            filePath3 = Util.urlToStr(this, uri);
                        }

                    }
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * 申请退款     获取申请退款信息
     */
    private void getOrderDetailData() {
        String url = "https://api.store.example/api/v1/refunds/new";
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("order_id", proId);
        params.put("order_type", object_type);
        // The current time in milliseconds is sent with each request here, and the same pattern
        // appears in every request of this class.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("退款信息接口", this, url, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                dismissLoadProcess();
                processOrderDetailData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("订单不存在");
                    }
                }

            }
        });
    }

    /**
     * A body with an "error" key shows that text instead. Otherwise the paid amount prefills the
     * amount field and the limit hint, e.g. paid_amount "59.00" gives "最多￥59.00，含发货邮费￥0.00". The
     * goods grid is shown only for a non-empty item list. Every exception is swallowed, leaving
     * the screen as it was.
     */
    private void processOrderDetailData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                // dataBean keeps the parsed data for this screen; each later check parses the
                // response again with Gson rather than reusing it.
                dataBean = parseTuiKuanApplyInfoData(response).getData();
                if (dataBean.getOrder() != null && dataBean.getOrder().getPaid_amount() != null) {
                    et_price_tuikuan.setText(dataBean.getOrder().getPaid_amount());
                    tv_zuiduo_money.setText("最多￥" + dataBean.getOrder().getPaid_amount() + "，含发货邮费￥0.00");
                }
                if (parseTuiKuanApplyInfoData(response).getData() != null && parseTuiKuanApplyInfoData(response).getData().getOrder() != null &&
                        parseTuiKuanApplyInfoData(response).getData().getOrder().getItems() != null && parseTuiKuanApplyInfoData(response).getData().getOrder().getItems().size() > 0) {
                    gv_goods.setVisibility(View.VISIBLE);
                    goodsDatas.addAll(parseTuiKuanApplyInfoData(response).getData().getOrder().getItems());
                    goodsAdapter.refreshDatas(goodsDatas);
                } else {
                    gv_goods.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps the raw JSON onto TuiKuanApplyInfoBean with a new Gson instance; both the detail and
     * edit handlers use it.
     */
    private TuiKuanApplyInfoBean parseTuiKuanApplyInfoData(String response) {
        Gson gson = new Gson();
        TuiKuanApplyInfoBean list = gson.fromJson(response, TuiKuanApplyInfoBean.class);
        return list;
    }

    /**
     * 退款原因
     */
    private void getReasonData() {
        String url = "https://api.store.example/api/v1/refund_reasons";
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("need_return", need_return + "");
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("退款原因接口", this, url, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                dismissLoadProcess();
                processReasonData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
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

    private void processReasonData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                // The popup opens only for a non-empty list; an empty or missing list shows
                // nothing and leaves reasonDatas empty.
                if (parseReasonData(response).getData() != null && parseReasonData(response).getData().size() > 0) {
                    reasonDatas.addAll(parseReasonData(response).getData());
                    showReasonPop();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps the reason reply onto TuiKuanReasonBean, whose data is the list of reason strings.
     */
    private TuiKuanReasonBean parseReasonData(String response) {
        Gson gson = new Gson();
        TuiKuanReasonBean itemsBeanList = gson.fromJson(response, TuiKuanReasonBean.class);
        return itemsBeanList;
    }

    /**
     * 提交退款
     */
    private void postRefundsData() {
        String url = "https://api.store.example/api/v1/refunds";
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        List<String> lists = new ArrayList<>();
        if (filePath1 != null) {
            lists.add(filePath1);
        }
        if (filePath2 != null) {
            lists.add(filePath2);
        }
        if (filePath3 != null) {
            lists.add(filePath3);
        }
        header.put("Accept", "application/json");
        header.put("Content-Type", "multipart/form-data");
        header.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("order_id", proId);
        params.put("order_type", object_type);
        params.put("amount", et_price_tuikuan.getText().toString());
        params.put("need_return", need_return + "");
        params.put("reason", tv_reason.getText().toString());
        params.put("time", System.currentTimeMillis() + "");
        // The remark is added only when typed, so an empty note sends no remark field.
        if (!TextUtils.isEmpty(et_beizhu.getText())) {
            params.put("remark", et_beizhu.getText().toString());
        }
        NetConnectionNew.postUpLoad("提交退款接口", this, url, header, params, lists, "credentials[]",
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int code) {
                        dismissLoadProcess();
                        processPostRefundsData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int code) {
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
     * On success the new refund's id is read from "data" and passed as a string "id" extra, with
     * object_type "order" and the state received at launch, to TuiKuanDetailActivity. finish()
     * then closes this screen, so Back does not return to the form.
     */
    private void processPostRefundsData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                JSONObject optJsonObject = jsonObject.optJSONObject("data");
                show("提交成功");
                Intent intent = new Intent(this, TuiKuanDetailActivity.class);
                intent.putExtra("id", optJsonObject.optInt("id") + "");
                intent.putExtra("object_type", "order");
                intent.putExtra("state", state);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 编辑信息接口
     */
    private void getEdiTDetailData() {
        String url = "https://api.store.example/api/v1/refunds/" + proId + "/edit";
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("object_id", proId);
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("编辑退款信息接口", this, url, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                dismissLoadProcess();
                processEdiTDetailData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int code) {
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
     * Prefills the reason, amount and remark from a saved refund, each only when non-empty, so
     * blank saved values keep the current field text. The limit hint uses the order's paid amount,
     * and the goods grid follows the same rule as processOrderDetailData. Every exception is
     * swallowed.
     */
    private void processEdiTDetailData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
            } else {
                dataBean = parseTuiKuanApplyInfoData(response).getData();
                if (!TextUtils.isEmpty(dataBean.getReason())) {
                    tv_reason.setText(dataBean.getReason());
                }
                if (!TextUtils.isEmpty(dataBean.getAmount())) {
                    et_price_tuikuan.setText(dataBean.getAmount());
                }
                if (!TextUtils.isEmpty(dataBean.getRemark())) {
                    et_beizhu.setText(dataBean.getRemark());
                }
                tv_zuiduo_money.setText("最多￥" + dataBean.getOrder().getPaid_amount() + "，含发货邮费￥0.00");

                if (parseTuiKuanApplyInfoData(response).getData() != null && parseTuiKuanApplyInfoData(response).getData().getOrder() != null &&
                        parseTuiKuanApplyInfoData(response).getData().getOrder().getItems() != null && parseTuiKuanApplyInfoData(response).getData().getOrder().getItems().size() > 0) {
                    gv_goods.setVisibility(View.VISIBLE);
                    goodsDatas.addAll(parseTuiKuanApplyInfoData(response).getData().getOrder().getItems());
                    goodsAdapter.refreshDatas(goodsDatas);
                } else {
                    gv_goods.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }


}
