/*
 * Shows a web page in an X5 web view under a title bar, with the URL and title passed in through
 * fragment arguments that onCreate copies into fields. onBindView then runs three steps in order:
 * look up the views, fill the title and status-bar spacer, and attach listeners and load the page.
 * initListener needs the web view found by initViews, so the order cannot change. Page progress
 * turns a loading indicator on and off. Certain app-scheme links are handed to other apps instead
 * of loading. Back presses walk the web history before the fragment is popped.
 */
package com.brinebex.app.delegates.main.shouye;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.tuanyou.h5.X5WebView;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.map.AppInstalledUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebH5Delegate extends LatterSwipeBackDelegate implements View.OnClickListener {

    /**
     * These argument keys are shared by both factory methods and by onCreate, so the names must
     * match in all three places.
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private String value_url =null;
    private String value_title =null;

    /**
     * Only the URL is stored, so value_title ends up null and initViewsParams shows an empty
     * title.
     */
    public static WebH5Delegate newInstance(String url){
        WebH5Delegate info = new WebH5Delegate();
        Bundle bundle =new Bundle();
        bundle.putString(BUNDLE_URL,url);
        info.setArguments(bundle);
        return info;
    }
    public static WebH5Delegate newInstances(String url, String title){
        WebH5Delegate info = new WebH5Delegate();
        Bundle bundle =new Bundle();
        bundle.putString(BUNDLE_URL,url);
        bundle.putString(BUNDLE_TITLE,title);
        info.setArguments(bundle);
        return info;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with its constructor instead of a
        // factory. The fields then stay null, no page is loaded and the title is blank.
        Bundle bundle = getArguments();
        if (bundle!=null){
            value_url = bundle.getString(BUNDLE_URL);
            value_title = bundle.getString(BUNDLE_TITLE);
        }
    }

    @Nullable
    @Override
    public Object setLayout() {
        // The layout must contain the ids status_bar, iv_back, tv_title and x5webview, because
        // initViews looks them up and later steps use them without null checks.
        return R.layout.delegate_web;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initListener();
    }


    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        x5webView = rootView.findViewById(R.id.x5webview);
    }

    private void initViewsParams() {
        // A null or empty title becomes an empty string, so no text from the layout is left
        // showing.
        if (!Util.isEmpty(value_title)){
                tv_title.setText(value_title);
        }else {
            tv_title.setText("");
        }
        //设置状态栏高度
        LinearLayoutCompat.LayoutParams params_status = new LinearLayoutCompat.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacer view's height is set to the measured status-bar height, so the title bar
        // starts just below the system bar.
        params_status.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params_status);
    }

    private X5WebView x5webView;

    private void initListener() {
        iv_back.setOnClickListener(this);
        // When the URL is null or empty, nothing is loaded, but the listeners are still attached.
        if (!TextUtils.isEmpty(value_url)){
            x5webView.loadUrl(value_url);
        }
        x5webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // The indicator is dismissed only at 100 percent. Every lower progress update
                // calls loadProcess again, so loadProcess may run several times for one page.
                if (i==100){
                    dismissLoadProcess();
                }else {
                    loadProcess();
                }
            }
        });
        x5webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LatteLogger.e("url=",url);
                //处理支付链接跳转第三方支付客户端
                if (url.startsWith("weixin://") || url.contains("alipays://platformapi")) {
                    // Steps the web view back one history entry before the link is handed to the
                    // outside app.
                    x5webView.goBack();
                    // startActivity throws when no installed app handles the scheme. That case is
                    // caught and a toast says the matching client is not installed.
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e) {
                        Toast.makeText(getContext(), "未安装相应的客户端", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }else if (url.contains("tbopen://")) {//处理淘宝链接跳转淘宝客户端
                    // The intent is sent only if the checked package is installed. Otherwise the
                    // link is dropped without any message. It still returns true, so the web view
                    // never tries to load the scheme.
                    if(AppInstalledUtils.isAppInstalled(getContext(),"com.taobao.taobao")){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                    return true;
                }else if (url.contains("openapp.jdmobile://")) {//处理京东链接跳转京东客户端
                    if(AppInstalledUtils.isAppInstalled(getContext(),"com.jingdong.app.mall")){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                    return true;
                }
                // Any URL not matched above, including ordinary http links, loads inside the web
                // view.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The check compares view identity, so only the back arrow found in initViews triggers
        // navigation.
        if (v==iv_back){
            goBackUp();
        }
    }
    @Override
    public boolean onBackPressedSupport() {
        goBackUp();
        return true;
    }

    /**
     * Back steps through the web history first. The fragment is popped only when there is nothing
     * left to go back to.
     */
    public void goBackUp(){
        if (x5webView.canGoBack()){
            x5webView.goBack();
        }else {
            pop();
        }
    }
    public void goForward(){
        if (x5webView.canGoForward()){
            x5webView.goForward();
        }else {
            // When there is no forward history, a message is shown instead of navigating.
            show("没有前进页");
        }
    }
    public void reload(){
        x5webView.reload();
    }
}
