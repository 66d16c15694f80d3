/*
 * Bottom sheet dialog offering driving directions to one destination in AMap or Baidu Map. A
 * newInstances overload puts the coordinates, and optionally a name and a city, in the arguments,
 * and onCreate copies them into fields before onBindView wires the three buttons. Every button tap
 * and the back key run dismissWithAnimationToDown, which slides the root view down over 400 ms and
 * cancels the dialog when that ends; taps outside do nothing. onStart pins the window to the
 * bottom, 16 dp narrower than the screen, on a transparent background.
 */
package com.brinebex.app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.brinebex.app.R;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.map.AppInstalledUtils;

public class MapChoiceDialog extends BaseDialogDelegate implements View.OnClickListener, DialogInterface.OnKeyListener {
    LinearLayoutCompat ll_bottom;
    AppCompatTextView tv_gaode;
    AppCompatTextView tv_baidu;
    AppCompatTextView tv_cancel;
    private static final String BUNDLE_LAT="BUNDLE_LAT";
    private static final String BUNDLE_LNG="BUNDLE_LNG";
    private static final String BUNDLE_NAME="BUNDLE_NAME";
    private static final String BUNDLE_CITY="BUNDLE_CITY";

    /**
     * Filled in onCreate; with no Bundle, or with a key an overload did not set, they keep null or
     * 0.0.
     */
    private String value_city =null;
    private String value_name =null;
    private double value_lat =0;
    private double value_lng =0;

    /**
     * The overloads differ only in which keys they fill. Here BUNDLE_NAME is unset, so value_name
     * is null and both routes get an empty destination name.
     */
    public static MapChoiceDialog newInstances(double lat,double lng){
        MapChoiceDialog mapChoiceDialog=new MapChoiceDialog();
        Bundle bundle=new Bundle();
        bundle.putDouble(BUNDLE_LAT,lat);
        bundle.putDouble(BUNDLE_LNG,lng);
        mapChoiceDialog.setArguments(bundle);
        return mapChoiceDialog;
    }

    public static MapChoiceDialog newInstances(String name,double lat,double lng){
        MapChoiceDialog mapChoiceDialog=new MapChoiceDialog();
        Bundle bundle=new Bundle();
        bundle.putString(BUNDLE_NAME,name);
        bundle.putDouble(BUNDLE_LAT,lat);
        bundle.putDouble(BUNDLE_LNG,lng);
        mapChoiceDialog.setArguments(bundle);
        return mapChoiceDialog;
    }

    public static MapChoiceDialog newInstances(String city,String name,double lat,double lng){
        MapChoiceDialog mapChoiceDialog=new MapChoiceDialog();
        Bundle bundle=new Bundle();
        bundle.putString(BUNDLE_CITY,city);
        bundle.putString(BUNDLE_NAME,name);
        bundle.putDouble(BUNDLE_LAT,lat);
        bundle.putDouble(BUNDLE_LNG,lng);
        mapChoiceDialog.setArguments(bundle);
        return mapChoiceDialog;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null){
            value_city =bundle.getString(BUNDLE_CITY);
            value_name =bundle.getString(BUNDLE_NAME);
            value_lat =bundle.getDouble(BUNDLE_LAT);
            value_lng =bundle.getDouble(BUNDLE_LNG);
        }
    }
    @Override
    public Object setLayout() {
        return R.layout.dialog_choice_map;
    }


    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        Util.slideToUp(view);
        initViews(view);
    }

    private void initViews(View view) {
        ll_bottom=(LinearLayoutCompat)view.findViewById(R.id.ll_bottom);
        tv_gaode=(AppCompatTextView)view.findViewById(R.id.tv_gaode);
        tv_baidu=(AppCompatTextView)view.findViewById(R.id.tv_baidu);
        tv_cancel=(AppCompatTextView)view.findViewById(R.id.tv_cancel);
        tv_gaode.setOnClickListener(this);
        tv_baidu.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // Together these make the back key go through onKey and the slide-out, and keep a tap
        // outside from closing the dialog at all.
        getDialog().setOnKeyListener(this);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // Each app is checked by package name, and a message is shown when it is missing. Whatever
        // happens, tv_cancel included (its branch is empty), the sheet then slides away.
        if (view==tv_gaode){
            if (AppInstalledUtils.isAppInstalled(getContext(),"com.autonavi.minimap")){
                openGaoDeMap();
            }else {
                show("您还未安装高德地图！");
            }
        }else if (view==tv_baidu){
            if (AppInstalledUtils.isAppInstalled(getContext(),"com.baidu.BaiduMap")){
                openBaiduMap();
            }else {
                show("您还未安装百度地图！");
            }
        }else if (view==tv_cancel){}
        dismissWithAnimationToDown(rootView);
    }

    private void openGaoDeMap(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The destination name is URL-encoded, and a null name becomes an empty dname. E.g. lat
        // 31.2 and lng 121.5 give dlat=31.2&dlon=121.5.
        String url="amapuri://route/plan/?sid=BGVIS1&sname=我的位置&did=BGVIS2&dlat="+ value_lat
                +"&dlon="+ value_lng +"&dname="+ Uri.encode(value_name == null ? "" : value_name) +"&dev=0&t=0";
        LatteLogger.e("高德地图",url);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openBaiduMap(){
        // The same lat/lng values sent to AMap go here as name:<encoded name>|latlng:lat,lng, with
        // coord_type declaring them gcj02.
        String url = "baidumap://map/direction?origin=我的位置&destination=name:"+ Uri.encode(value_name == null ? "" : value_name)
                +"|latlng:"+value_lat+","+ value_lng +"&coord_type=gcj02&mode=driving&src=andr.baidu.openAPIdemo";
        LatteLogger.e("百度地图",url);
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openQQMap(){
        String url = "baidumap://map/direction?origin=我的位置&destination="+ "万海加油站"
                +"&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // E.g. if dp2px turns 16 dp into 48 px, a 1080 px screen gives a 1032 px wide window.
        lp.width =Util.getScreenWidth(_mActivity)- DensityUtil.dp2px(_mActivity,16);
        window.setAttributes(lp);
        // A transparent window background drops the default dialog backdrop, so only the layout
        // itself shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * 向下滑出并关闭
     */
    public void dismissWithAnimationToDown(View parent) {

        // Y goes from 0 to 1 of the view's own height, which moves it down by its full height and
        // out of sight. Fill-after keeps it there until the dialog closes.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,//X轴开始位置
                Animation.RELATIVE_TO_SELF, 0.0f,//X轴结束位置
                Animation.RELATIVE_TO_SELF, 0.0f,//Y轴开始位置
                Animation.RELATIVE_TO_SELF, 1f);//Y轴结束位置
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        parent.startAnimation(translateAnimation);

        // The dialog is cancelled only in onAnimationEnd, so the 400 ms slide is seen before it
        // disappears.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getDialog().cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN of back is handled, so the matching ACTION_UP does not start a second
        // slide. Returning true stops the dialog's own back handling, and other keys return false
        // and keep it.
        if (keyCode== KeyEvent.KEYCODE_BACK&& keyEvent.getAction()== KeyEvent.ACTION_DOWN){
            //退出事件
            dismissWithAnimationToDown(rootView);
            return true;
        }
        return false;
    }

    public Uri imageUriFromCamera;
}
