/*
 * Shows a payment success screen whose only actions close it: the back icon, tv_back and
 * tv_chongzhi all end in pop(). newInstance stores an optional tag string in the arguments bundle
 * under BUNDLE_TAG, and onCreate reads it back into tag_value. onBindView then finds the views,
 * sets the title, the back icon and the status bar spacer height, and sends all three clicks to
 * onClick.
 */
package com.brinebex.app.delegates.oils.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.Util;

/**
 * @DESC : 支付成功
 */
public class ChongzhiSucessDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_back,tv_chongzhi;

    private static final String BUNDLE_TAG = "ChongzhiSucessDelegate";
    private String tag_value = null;



    /**
     * Use this factory rather than the constructor, so the tag survives in the arguments when the
     * system recreates the fragment; a null tag is stored as null.
     */
    public static ChongzhiSucessDelegate newInstance(String tag) {
        ChongzhiSucessDelegate delegate = new ChongzhiSucessDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TAG, tag);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Arguments are null only when the fragment was built without the factory; tag_value then
        // stays null.
        if (args != null){
            tag_value = args.getString(BUNDLE_TAG);
        }

    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_rhb_chognzhi_sucess;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);    //初始化view
        initViewsParams();
        initListener();
    }

    private void initViews(View view){
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView)view.findViewById(R.id.tv_title);
        tv_chongzhi = (TextView)view.findViewById(R.id.tv_chongzhi);
        tv_back = (TextView)view.findViewById(R.id.tv_back);
    }

    private void initViewsParams(){
        tv_title.setText("支付成功");
        iv_back.setImageResource(R.mipmap.rhb_tuichu);
        // New LayoutParams replace the spacer's own, with full width and a height equal to the
        // status bar height in pixels, so the content below starts under the status bar.
        LinearLayoutCompat.LayoutParams linearParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        linearParams.height = Util.getStatusBarHeight(_mActivity);// 高度设为状态栏高度
        status_bar.setLayoutParams(linearParams);
    }

    private void initListener(){
        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_chongzhi.setOnClickListener(this);
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The two text buttons forward to iv_back through performClick, so all three share this
        // pop() branch.
        if (v == iv_back){
            pop();
        }else if (v == tv_back){
            iv_back.performClick();
        }else if (v == tv_chongzhi){
            iv_back.performClick();
        }
    }
}
