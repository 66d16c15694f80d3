package com.brinebex.app.delegates.tuanyou.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class CustomNavigationDelegate extends LatterSwipeBackDelegate {
    private static final String BUNDLE_TAG="CustomNavigationDelegate";
    /**
     * Set in onCreate from the arguments; it stays null when no Bundle was given, and initListener
     * then tries the fallback URL.
     */
    private String tag_value=null;
    private String partnerHost;//打开的合作方页面的主机：页面交来的头只带给它
    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.activity_tuanyou_webview;
    }
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);//初始化控件
        initViewsParams();//控件适配
        initListener();//监听
    }
    private X5WebView x5webView;
    private ProgressBar progressBar;
    private View status_bar;

    /**
     * Has to run first in onBindView: initViewsParams resizes status_bar and initListener loads
     * into x5webView, and both are looked up here.
     */
    private void initViews(View view){
        status_bar=rootView.findViewById(R.id.status_bar);
        x5webView = (X5WebView) view.findViewById(R.id.x5Webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    private void initViewsParams(){
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The placeholder view takes the system status bar's height, and the page below it starts
        // under the bar.
        layoutParams.height= Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    /**
     * The URL travels in the arguments Bundle under BUNDLE_TAG rather than in a field, so a
     * fragment recreated by the system still reads it in onCreate; a null or empty tag makes
     * initListener use the fallback URL.
     */
    public static CustomNavigationDelegate newInstance(String tag){
        CustomNavigationDelegate customNavigationDelegate=new CustomNavigationDelegate();
        Bundle bundle=new Bundle();
        bundle.putString(BUNDLE_TAG,tag);
        customNavigationDelegate.setArguments(bundle);
        return customNavigationDelegate;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null){
            tag_value=bundle.getString(BUNDLE_TAG);
        }
    }


    private void initListener() {
        // An explicit URL wins over the built one, and whichever URL is loaded gives partnerHost
        // its host. With no URL and no token, nothing is loaded and partnerHost stays null.
        if (!TextUtils.isEmpty(tag_value)){
            x5webView.loadUrl(tag_value);
            partnerHost=Uri.parse(tag_value).getHost();
        }else if (Util.isToken(getContext())){
            String phone=SharedPreferencesUtil.getString(getContext(), "mobile");
            String url="https://open.czb365.com/redirection/todo/?platformType=YOUR_PLATFORM_TYPE&platformCode="+phone;
            x5webView.loadUrl(url);
            partnerHost=Uri.parse(url).getHost();
        }

        // The same object is read by the WebViewClient below, so a header the page passes to
        // setExtraInfoHead applies to later navigations.
        final CustomNavigationJsObject jsObject=new CustomNavigationJsObject(_mActivity);
        x5webView.addJavascriptInterface(jsObject,"czb");
        x5webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only at 100 is dismissLoadProcess called; every lower value calls loadProcess
                // again, so one page load can call it many times.
                if (newProgress == 100) {
                    dismissLoadProcess();
                } else {
                    loadProcess();
                }
            }
        });
        x5webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                LatteLogger.e("url=",s);
                // These payment links cannot open in the web view, so the view steps back first
                // and the link goes out as an ACTION_VIEW intent. If no installed app handles it,
                // startActivity throws, and the catch shows a toast instead of crashing.
                if (s.startsWith("weixin://") || s.contains("alipays://platformapi")) { //跳转外部支付
                    x5webView.goBack();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "未安装相应的客户端", Toast.LENGTH_LONG).show();
                    }
                }else {
                    // The header is added only once setExtraInfoHead has set a key and the target
                    // host equals partnerHost. E.g. with partnerHost "h1", a link on host "h1"
                    // gets the header, while one on "h2" loads without it.
                    if (jsObject!=null&&jsObject.getKey()!=null&&TextUtils.equals(Uri.parse(s).getHost(),partnerHost)){
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put(jsObject.getKey(), jsObject.getValue());
                        LatteLogger.e("key=","key="+jsObject.getKey());
                        LatteLogger.e("value=","value="+jsObject.getValue());
                        webView.loadUrl(s, extraHeaders);
                    } else {
                        webView.loadUrl(s);
                    }
                }
                // Returns true in every branch, so the web view never follows a link by itself:
                // each URL is either loaded above, with or without headers, or handed to another
                // app.
                return true;
            }
        });
    }

    public void goBack() {
        if (x5webView.canGoBack()) {
            x5webView.goBack();
        } else {
            show("没有上一级页面");
        }
    }

    public void goForward() {
        if (x5webView.canGoForward()) {
            x5webView.goForward();
        } else {
            show("没有前进页");
        }
    }

    public void reload() {
        x5webView.reload();
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The request goes out before super.onDestroy, so its callbacks can arrive after this
        // fragment is gone.
        loadProcess();
        getTongBuOrderData();
        super.onDestroy();
    }

    /**
     * The stored Token goes in the Authorization header, and the current time in milliseconds is
     * sent as the time parameter.
     */
    private void getTongBuOrderData() {
        Map<String,String> headers=new HashMap<>();
        Map<String,String> params=new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("Authorization",SharedPreferencesUtil.getString(getContext(),"Token"));
        params.put("time",System.currentTimeMillis()+"");
        NetConnectionNew.get("同步团油订单接口",getContext(), "https://app.fuelshop.example/api/v1/fuel_card_balance",headers,params,new NetConnectionNew.SuccessCallback(){
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                processTongBuOrderData(response);
            }

        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // 这时本页已关闭：不再 pop（会关掉下面的页面），登录页经 Activity 打开
                dismissLoadProcess();
                // A message containing "401" means the login is cleared before the login screen
                // opens; any other failure, or one with a null message, only dismisses the
                // indicator.
                if (e.getMessage()!=null&&e.getMessage().contains("401")){
                    SharedPreferencesUtil.clearlogin(_mActivity);
                    _mActivity.startActivity(new Intent(_mActivity, LoginJverificationActivity.class));
                }
            }
        });
    }

    /**
     * Only a reply with an "error" key is acted on: its text is shown and logged. Other replies
     * are ignored, and text that is not JSON is only logged.
     */
    private void processTongBuOrderData(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            if (jsonObject.has("error")){
                String error=jsonObject.optString("error","");
                show(error);
                LatteLogger.e("订单同步失败","订单同步失败");
                return;
            }
        }catch (Exception e){
            LatteLogger.e(e.getMessage(),e.getMessage());
        }
    }
}
