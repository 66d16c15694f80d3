/*
 * Collects the return-shipment details for a refund: it reads the refund id, order id and order
 * type from the launching Intent, loads the order's items into a grid when the type is "order",
 * and lets the user attach a proof image from the camera or the album. Picking an image goes
 * through a bottom popup, a runtime-permission check and then onActivityResult, which stores the
 * chosen image's path in filePath. The confirm button validates the courier number, phone, company
 * name and filePath in turn, then uploads them all through NetConnectionNew.putUpLoad. A reply
 * without an "error" key closes the screen.
 */
package com.brinebex.app.delegates.refound;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * 包裹物流信息填写页面
 */

public class TuiKuanWriteAddrActivity extends BaseActivity implements View.OnClickListener {


    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private MyGridView gv_goods;
    private LinearLayout ll_singegoods;
    private ImageView iv_goodsimg;
    private TextView tv_goodsname,tv_goodsattribute,tv_goodsnum,tv_addr;
    private LinearLayout ll_choice_addr;
    private EditText  et_kuaidi_num,et_phone,et_beizhu;
    /**
     * Declared as a TextView, but it holds the typed courier company name. It is checked for
     * emptiness on submit and sent as the "express" parameter.
     */
    private TextView et_addr;
    private ImageView iv_pingzheng;
    private TextView tv_ok;
    //orderid
    private String orderId;
    /**
     * Taken from the "refund_id" extra. It forms part of the logistics upload path and is also
     * sent as the refund_id parameter, and it stays null when the extra is absent.
     */
    private String refundId;
    //数据适配器
    private CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsAdapter;
    /**
     * This is the backing list handed to goodsAdapter at construction and again on refresh.
     * processOrderDetailData appends to it and never clears it.
     */
    private List<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean> goodsDatas = new ArrayList<>();

    //订单 or 预订单 标识
    private String object_type;
    private View status_bar;
    private String company_name;
    /**
     * Path of the chosen proof image, set in onActivityResult. While it is null, onClick refuses
     * to submit; once set, it is the file sent in the upload.
     */
    private String filePath = null ;

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.delegate_refound_writeaddr;
    }

    @Override
    protected void initParams() {
        // Order matters here. initViews fills the view fields that initViewsParams, initAdapter
        // and initListener dereference, and initViewsParams reads orderId and object_type before
        // the check below uses them.
        initViews();
        initViewsParams();
        initAdapter();
        initListener();
        // The order lookup runs only when object_type equals "order". Any other type, or a null
        // type, leaves the grid empty with no message, while a missing order_id shows the
        // data-error text.
        if (orderId != null){
            if (object_type !=null && object_type.equals("order")){
                // The progress indicator is shown before the request and is dismissed in both the
                // success and the failure callback of getOrderDetailData.
                loadProcess();
                getOrderDetailData();
            }
        }else {
            show(getResources().getString(R.string.data_error));
        }
    }

    private void initViews() {
        status_bar = findViewById(R.id.status_bar);
        //返回
        iv_back = findViewById(R.id.iv_back);
        //标题
        tv_title = findViewById(R.id.tv_title);
        //物品 网格
        gv_goods = findViewById(R.id.gv_goods);
        ll_singegoods = findViewById(R.id.ll_singegoods);
        iv_goodsimg = findViewById(R.id.iv_goodsimg);
        tv_goodsname = findViewById(R.id.tv_goodsname);
        tv_goodsattribute = findViewById(R.id.tv_goodsattribute);
        tv_goodsnum = findViewById(R.id.tv_goodsnum);

        ll_choice_addr = findViewById(R.id.ll_choice_addr);
        tv_addr = findViewById(R.id.tv_addr );
        et_addr = findViewById(R.id.et_addr);
        et_kuaidi_num = findViewById(R.id.et_kuaidi_num);
        et_phone = findViewById(R.id.et_phone);
        et_beizhu = findViewById(R.id.et_beizhu);
        iv_pingzheng = findViewById(R.id.iv_pingzheng);
        tv_ok = findViewById(R.id.tv_ok);
    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.thwl_title));
        // Each extra is copied only when it is present, so the matching field keeps null
        // otherwise.
        if (getIntent().getStringExtra("refund_id") !=null){
            refundId = getIntent().getStringExtra("refund_id");
        }
        //orderid
        if (getIntent().getStringExtra("order_id") != null){
            orderId = getIntent().getStringExtra("order_id");
        }
        //预订单或订单
        if (getIntent().getStringExtra("object_type") != null){
            object_type = getIntent().getStringExtra("object_type");
        }
        //status_bar
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // Replaces the spacer's layout params so its width matches the parent and its height
        // equals the value from Util.getStatusBarHeight.
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);
    }

    private void initAdapter() {
        // Guarded so that a repeated call neither rebuilds the adapter nor reattaches it to the
        // grid.
        if (goodsAdapter == null){
            goodsAdapter = new CommonAdapter<TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean>(this, goodsDatas, R.layout.item_tuikuan_goods) {
                @Override
                public void convert(BaseViewHolder viewHolder, TuiKuanApplyInfoBean.DataBean.OrderBean.ItemsBean itemsBean) {
                  // Binds one order item. Specification contents are joined with commas, so "Red"
                  // and "XL" give "Red,XL", and the attribute line is hidden when the list is
                  // empty. The quantity shows as "X" followed by the number, so 2 gives "X2".
                  TextView tv_item_goodsattribute = viewHolder.getView(R.id.tv_item_goodsattribute);
                  if (itemsBean.getSpecification_values().size() ==0){
                      tv_item_goodsattribute.setVisibility(View.GONE);
                  }else {
                      String str =""; //规格值拼接的字符串
                      for (int i =0; i <itemsBean.getSpecification_values().size(); i ++){
                          if (i ==0){
                              // The first value starts the string, so the joined text has no
                              // leading comma.
                              str = itemsBean.getSpecification_values().get(i).getContent();
                          }else {
                              str = str + "," + itemsBean.getSpecification_values().get(i).getContent();
                          }
                      }
                      viewHolder.setText(R.id.tv_item_goodsattribute,str);
                      tv_item_goodsattribute.setVisibility(View.VISIBLE);
                  }
                    viewHolder.setText(R.id.tv_item_goodsname,itemsBean.getProduct_name());
                    viewHolder.setText(R.id.tv_item_goodsnum,"X" + itemsBean.getQuantity());
                    final ImageView iv_item_goodsimg = viewHolder.getView(R.id.iv_item_goodsimg);
                    // An image is requested only for a non-empty URL; otherwise the item's image
                    // view is left untouched.
                    if (!TextUtils.isEmpty(itemsBean.getImage_url())){
                       Glide.with(TuiKuanWriteAddrActivity.this)
                                .load(itemsBean.getImage_url())
                                .transform(new GlideRoundTransform(TuiKuanWriteAddrActivity.this,5))
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        iv_item_goodsimg.setImageDrawable(glideDrawable);
                                    }
                                });
                    }
                }
            };
            gv_goods.setAdapter(goodsAdapter);
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_choice_addr.setOnClickListener(this);
        iv_pingzheng.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click hides the keyboard for all four text fields before the clicked view is
        // handled.
        hideKey(et_addr);
        hideKey(et_beizhu);
        hideKey(et_kuaidi_num);
        hideKey(et_phone);
        if (view == iv_back){
            finish();
        }else if (view == ll_choice_addr){
        }else if (view == iv_pingzheng){
            //调起相机或相册
            showImagePopwindow();
        }else if (view == tv_ok){
            //提交信息
            if (TextUtils.isEmpty(et_kuaidi_num.getText())){
                show(getResources().getString(R.string.kddh));
                return;
            }
            if (TextUtils.isEmpty(et_phone.getText())){
                show(getResources().getString(R.string.please_phone));
                return;
            }
            if (TextUtils.isEmpty(et_addr.getText())){
                show("请填写物流公司名称");
                return;
            }
            if (filePath == null){
                show("请上传凭证");
                return;
            }
            // The progress shown here is dismissed in either callback of putWuliuData.
            loadProcess();
            putWuliuData();
        }
    }

	/**
	 * 弹出拍照选择框
	 */
	private void showImagePopwindow() {
		// The first child of the content frame is the activity's root layout, which serves as the
		// anchor for showAtLocation below.
		ViewGroup vp = (ViewGroup) findViewById(android.R.id.content);
		View root_view = vp.getChildAt(0);
		View contentView = View.inflate(TuiKuanWriteAddrActivity.this,R.layout.dialog_photo, null);
		AppCompatTextView btn_camera = (AppCompatTextView) contentView.findViewById(R.id.btn_camera_pop_camera);
		AppCompatTextView btn_album = (AppCompatTextView) contentView.findViewById(R.id.btn_camera_pop_album);
		AppCompatTextView btn_cancel = (AppCompatTextView) contentView.findViewById(R.id.btn_camera_pop_cancel);
		//得到屏幕的宽高
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screen_width = metrics.widthPixels;
		int screen_height = metrics.heightPixels;
		// The popup is sized to the full screen width and height, so the background drawable set
		// below fills the whole screen behind the choice buttons.
		final PopupWindow popWindow = new PopupWindow(contentView, screen_width, screen_height);
		// Being focusable lets the popup receive key events such as Back, and touches outside it
		// do not dismiss it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
        //按钮点击监听
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button matches no case, so it only reaches the dismiss below. Every
                // button closes the popup after its action.
                switch (v.getId()) {
                    case R.id.btn_camera_pop_album://相册
                        // Both the album and camera paths require CAMERA and
                        // READ_EXTERNAL_STORAGE. If either is missing, the same pair is requested
                        // (5002 here, 5001 for the camera), and the grant is handled in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(TuiKuanWriteAddrActivity.this,
                                Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(TuiKuanWriteAddrActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED){
                            CamareAndphotoUtil.pickImageFromAlbum2(TuiKuanWriteAddrActivity.this);
                        } else {
                            // When CAMERA was denied once before, a short notice is shown, but the
                            // permission request is still made straight after it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanWriteAddrActivity.this,
                                    Manifest.permission.CAMERA)){
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanWriteAddrActivity.this,
                                    new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, 5002);
                        }
                        break;
                    case R.id.btn_camera_pop_camera://拍照
                        if (ContextCompat.checkSelfPermission(TuiKuanWriteAddrActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(TuiKuanWriteAddrActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED){
                       CamareAndphotoUtil.pickImageFromCamera(TuiKuanWriteAddrActivity.this);
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(TuiKuanWriteAddrActivity.this,
                                    Manifest.permission.CAMERA)){
                                show("您已经拒绝过一次");
                            }
                            ActivityCompat.requestPermissions(TuiKuanWriteAddrActivity.this,
                                    new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, 5001);
                        }
                        break;
                }
                popWindow.dismiss();
            }
        };
        //设置监听
        btn_camera.setOnClickListener(listener);
		btn_album.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
		//设置背景
		popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		//弹出PopupWindow
		popWindow.showAtLocation(root_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5001 is the camera's permission request, 5002 the album's.
        if (requestCode == 5001) {
            // Both permissions are requested together, so index 0 is CAMERA and index 1 is
            // READ_EXTERNAL_STORAGE. The camera opens only when both are granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LatteLogger.e("相机授权成功","相机授权成功");
                //授权成功，跳转相机页面
                CamareAndphotoUtil.pickImageFromCamera(TuiKuanWriteAddrActivity.this);
            } else {
                LatteLogger.e("相机授权失败","相机授权失败");
                //授权失败，不做操作
            }
        }
        // The album path checks that the results array reaches index 1 before reading it, and
        // opens the album only when both permissions are granted.
        if(requestCode == 5002 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){//照片授权回调
            CamareAndphotoUtil.pickImageFromAlbum2(TuiKuanWriteAddrActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when no result Intent came back, so the handlers below can read data
        // directly.
        if (data == null){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        /** 相机返回 */
        if (requestCode == 5001) {
            // A cancelled camera result leaves the preview and filePath unchanged.
            if (resultCode == RESULT_CANCELED) {
                return;
            } else {
            if (data != null) {
                // The bitmap shown as the preview comes from the "data" extra, and
                // Util.getCameraImage derives filePath from the same extras.
                Bundle extras = data.getExtras();
                Bitmap bitmap = extras.getParcelable("data");
                //显示图片
                iv_pingzheng.setImageBitmap(bitmap);
                filePath = Util.getCameraImage(extras);
            }
            }
        }
        /** 相册返回 */
        if (requestCode == 5002) {
            if (resultCode == RESULT_CANCELED) {
                return;
            } else
                if (resultCode == RESULT_OK){
                    // Any exception while opening or decoding the stream is caught, and filePath
                    // keeps its earlier value if the conversion had not yet run.
                    try {
                        //获取uri
                        Uri originalUri = data.getData();
                        if (originalUri != null){
                        //读取bitmap对象
                        InputStream in = getContentResolver().openInputStream(originalUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        //展示图片
                        iv_pingzheng.setImageBitmap(bitmap);
                        filePath = Util.urlToStr(this,originalUri);
                    }
                    } catch (Exception e) {
                }
            }
        }
    }

    //网络数据获取-----------------------------------------------------------------------------------------------------------------------
    private void getOrderDetailData() {
        // Sends a GET with the stored token as Authorization and order_id, order_type and a
        // millisecond timestamp as parameters. On success, the body goes to
        // processOrderDetailData.
        Map<String,String> headers = new HashMap<>();
        Map params = new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this,"Token"));
        params.put("order_id",orderId);
        params.put("order_type",object_type);
        params.put("time",System.currentTimeMillis() + "");
        NetConnectionNew.get(
                "退款信息接口",
                TuiKuanWriteAddrActivity.this,
                "https://api.shop.example/api/v1/refunds/new",
                headers,
                params,
                new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int returnCode) {
                        dismissLoadProcess();
                        processOrderDetailData(response);
                    }
                },
                new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception ex, int returnCode) {
                        dismissLoadProcess();
                        // Failures are told apart only by substrings of the exception message:
                        // "401" triggers showMsg401 and "404" a not-found notice. Anything else
                        // just closes the progress indicator with no message.
                        if (ex.getMessage() != null){
                            if (ex.getMessage().contains("401")){
                                showMsg401();
                            }else if (ex.getMessage().contains("404")){
                                show("订单不存在");
                            }
                        }
                    }
                }
        );

    }

    private void processOrderDetailData(String response) {
        // Any exception from JSON or Gson parsing is caught here and leaves the grid as it was.
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // A top-level "error" key is treated as a rejection: its text is shown and nothing
            // else is parsed.
            if (jsonObjectResponse.has("error")){
                show(jsonObjectResponse.optString("error",""));
                return;
            }
            //数据解析
            //此处的if else 判断用于处理 data订单中items不存在或为0时 页面显示的
            if (parseTuiKuanApplyInfoData(response).getData() !=null
                    && parseTuiKuanApplyInfoData(response).getData().getOrder() !=null
                    && parseTuiKuanApplyInfoData(response).getData().getOrder().getItems() != null
                    && parseTuiKuanApplyInfoData(response).getData().getOrder().getItems().size() > 0
                    ){
                gv_goods.setVisibility(View.VISIBLE);
                // Items are appended to the existing list, not swapped in, and the adapter is then
                // refreshed with that same backing list.
                goodsDatas.addAll(parseTuiKuanApplyInfoData(response).getData().getOrder().getItems());
                goodsAdapter.refreshDatas(goodsDatas);
            }else {
                gv_goods.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }

    }

    private TuiKuanApplyInfoBean parseTuiKuanApplyInfoData(String response) {
        // Maps the whole response onto TuiKuanApplyInfoBean, building a new Gson instance on each
        // call.
        return new Gson().fromJson(response,TuiKuanApplyInfoBean.class);
    }

    //提交物流网络---------------------------------------------------------------------------------------------------------------------------------------
    private void putWuliuData() {
        // The refund id is placed in the path and is also sent as a form parameter below.
        String url = "https://api.shop.example/api/v1/refunds/" +refundId+ "/logistics";
        Map<String,String> headers = new HashMap<>();
        Map params = new HashMap<>();
        List<String> files = new ArrayList<>();
        // onClick calls this method only after checking filePath, so here the list holds that
        // single path.
        if (filePath != null) {
            files.add(filePath);
        }
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept","application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this,"Token"));
        params.put("refund_id",refundId);
        params.put("express",et_addr.getText().toString());
        params.put("tracking_number",et_kuaidi_num.getText().toString());
        params.put("sender_number",et_phone.getText().toString());
        params.put("time",System.currentTimeMillis() + "");
        // The remark is optional and is sent only when the user has typed something.
        if (!TextUtils.isEmpty(et_beizhu.getText())) {
            params.put("remark", et_beizhu.getText().toString());
        }
        // The text fields go as parameters, and the image path is uploaded under the form field
        // "credentials[]".
        NetConnectionNew.putUpLoad("提交退化物流接口", TuiKuanWriteAddrActivity.this, url, headers,
                params, files, "credentials[]", new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int returnCode) {
                        dismissLoadProcess();
                        processPutWuliuData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception ex, int returnCode) {
                        dismissLoadProcess();
                        // This matches on the same substrings as the order lookup, but the 404
                        // case shows a plain not-found notice.
                        if (ex.getMessage() != null){
                            if (ex.getMessage().contains("401")){
                                showMsg401();
                            }else if (ex.getMessage().contains("404")){
                                show("Not Found");
                            }
                        }
                    }
                });

    }

    private void processPutWuliuData(String response) {
     try {
         JSONObject jsonObjectResponse = new JSONObject(response);
         // Any parsed reply without an "error" key counts as success: a confirmation is shown and
         // the screen closes.
         if (jsonObjectResponse.has("error")) {
             show(jsonObjectResponse.optString("error", ""));
             return;
         } else {
           show("提交成功");
           finish();
         }
     }catch (Exception e){
          // A body that cannot be parsed as a JSON object is also treated as success, with the
          // same message followed by finish.
          show("提交成功");
           finish();
     }

    }

}
