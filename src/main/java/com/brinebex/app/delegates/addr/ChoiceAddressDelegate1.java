/*
 * Fetches the user's saved delivery addresses from the server, shows them as a single-choice list
 * and returns the chosen one to the previous page as a fragment result. Each time the page becomes
 * visible it empties the list, shows a loading indicator and requests the addresses; the success
 * callback parses the JSON into AddressBean and preselects the first entry. Row taps update
 * currentPosition and the four value_ fields. The adapter reads currentPosition to highlight a
 * row, and the confirm button reads the value_ fields to build the result Bundle. Tapping the
 * title opens NewAddressDelegate.
 */
package com.brinebex.app.delegates.addr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.AddressBean;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 描述：选择收货地址
 */

public class ChoiceAddressDelegate1 extends LatterSwipeBackDelegate implements View.OnClickListener {
    //控件
    private View status_bar;//沉浸式
    private ImageView iv_back;
    private TextView tv_title, tvNew;
    private LinearLayout llEmptyAddress;//空布局
    private ListView listview;

    /**
     * The same list object is handed to the adapter; onSupportVisible clears it and
     * processAddressData appends to it.
     */
    private List<AddressBean.DataBean> listData = new ArrayList<>();
    private CommonAdapter<AddressBean.DataBean> listAdapter;
    /**
     * Index of the highlighted row, compared against each row's position in convert and reset to 0
     * whenever addresses load.
     */
    private int currentPosition = 0;
    /**
     * Stays null until an address is loaded or tapped; the confirm button refuses to return a
     * result while it is null.
     */
    private String value_id;//地址id
    private String value_name;//联系人
    private String value_mobile;//电话
    private String value_address;//地址

    @Override
    public Object setLayout() {
        return R.layout.delegate_choice_addr1;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();//设置控件参数
        initAdapter();
        initListener();
    }

    /**
     * Runs every time this page becomes visible, including on return from NewAddressDelegate, so a
     * newly added address shows up. The clear must come first because processAddressData appends
     * with addAll, and skipping it would list every address twice; the ListView is told of it.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        listData.clear();
        listAdapter.notifyDataSetChanged();
        loadProcess();
        getAddressData();
    }

    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = (ImageView) this.rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        llEmptyAddress = rootView.findViewById(R.id.ll_empty_address);
        listview = rootView.findViewById(R.id.listview);
        tvNew = rootView.findViewById(R.id.tv_new);
    }

    private void initViewsParams() {
        //view状态栏的高度
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes the placeholder view to the status bar's height so the page content starts below
        // the immersive status bar.
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    private void initAdapter() {
        listAdapter = new CommonAdapter<AddressBean.DataBean>(getContext(), listData, R.layout.item_choice_address1) {
            @Override
            public void convert(BaseViewHolder helper, AddressBean.DataBean item) {//设置布局中显示内容
                LinearLayout llBg = (LinearLayout) helper.getView(R.id.ll_bg);
                ImageView ivChoice = (ImageView) helper.getView(R.id.iv_choice);
                helper.setText(R.id.tv_username, item.getContact_name());
                helper.setText(R.id.tv_phone, item.getMobile());
                helper.setText(R.id.tv_address, item.getAddress());
                // Both branches set the background and icon because rows are reused; for example
                // with currentPosition 2 the third row gets the theme-coloured border and checked
                // icon and every other row the plain white card.
                if (helper.getPosition() == currentPosition) {
                    llBg.setBackgroundResource(R.drawable.line_app_theme_color_10_bold_bg_baise_daojiao);
                    ivChoice.setImageResource(R.mipmap.qi_xuanze);
                } else {
                    llBg.setBackgroundResource(R.drawable.bg_baise_10_daojiao);
                    ivChoice.setImageResource(R.mipmap.qb_weixuan);
                }
            }
        };
        listview.setAdapter(listAdapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tvNew.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击item事件
                // Copies the tapped address into the selection fields, e.g. tapping position 1
                // takes listData.get(1); refreshDatas then redraws the rows so the highlight
                // moves.
                currentPosition = position;
                value_id = listData.get(position).getId() + "";
                value_name = listData.get(position).getContact_name();
                value_mobile = listData.get(position).getMobile();
                value_address = listData.get(position).getAddress();
                listAdapter.refreshDatas(listData);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {//返回
            pop();
        } else if (v == tvNew) {//下一步
            // Blocks confirming when nothing was ever selected, e.g. the list is empty or the
            // request failed.
            if (value_id == null) {
                show("请先选择地址！");
                return;
            }
            Bundle bundle = new Bundle();
            // The receiving page reads these four keys; the numeric id is turned into a string by
            // appending "".
            bundle.putString("id",value_id);
            bundle.putString("name",value_name);
            bundle.putString("mobile",value_mobile);
            bundle.putString("address",value_address);
            setFragmentResult(RESULT_OK,bundle);
            pop();
        } else if (v == tv_title) {//新增地址
            // When this pushed page is popped, onSupportVisible runs again and reloads the list.
            getSupportDelegate().start(new NewAddressDelegate());
        }
    }

    //////收货地址接口
    private void getAddressData() {
        Map<String, String> mHeaderMaps = new HashMap<>();
        Map<String, String> mParamsMaps = new HashMap<>();
        mHeaderMaps.put("Accept", "application/json");
        // The saved login token is sent as the Authorization header; a rejected token surfaces
        // through the 401 check in onFail.
        mHeaderMaps.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        mParamsMaps.put("page", "1");
        // Only the first page of up to 100 addresses is requested, so any beyond that are not
        // listed; the time parameter differs on every call.
        mParamsMaps.put("size", "100");
        mParamsMaps.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("收货地址接口", getContext(), "https://app.mall.example/api/v1/addresses",
                mHeaderMaps, mParamsMaps, new NetConnectionNew.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, int id) {//成功回调
                        dismissLoadProcess();
                        processAddressData(response);
                    }
                }, new NetConnectionNew.FailCallback() {
                    @Override
                    public void onFail(Call call, Exception e, int id) {//失败回调
                        dismissLoadProcess();
                        // Only failures whose message contains "401" trigger showMsg401; any other
                        // failure just hides the loading indicator and leaves the list as it is.
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                showMsg401();
                            }
                        }
                    }
                });
    }

    //处理收货地址数据
    private void processAddressData(String response) {
        // Any exception while parsing is caught and ignored, so malformed JSON leaves the list,
        // empty view and button unchanged.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A top-level "error" key means the server refused the request; its text is shown and
            // the confirm button is disabled and greyed.
            if (jsonObject.has("error")) {
                String msg = jsonObject.optString("error", "");
                show(msg);
                tvNew.setEnabled(false);
                tvNew.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
            } else {
                // The response is parsed by Gson separately in each call to parseAdrJson; a
                // non-empty data array shows the list and preselects the first address, so
                // confirming works without a tap.
                if (parseAdrJson(response).getData() != null && parseAdrJson(response).getData().size() > 0) {
                    llEmptyAddress.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    listData.addAll(parseAdrJson(response).getData());
                    value_id = listData.get(0).getId() + "";
                    value_name = listData.get(0).getContact_name();
                    value_mobile = listData.get(0).getMobile();
                    value_address = listData.get(0).getAddress();
                    currentPosition = 0;
                    tvNew.setEnabled(true);
                    tvNew.setBackgroundResource(R.drawable.bg_app_theme_color_50_daojiao);
                    listAdapter.refreshDatas(listData);
                } else {
                    // A missing or empty data array shows the empty layout and disables the
                    // confirm button.
                    llEmptyAddress.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    tvNew.setEnabled(false);
                    tvNew.setBackgroundResource(R.drawable.bg_huise_40_daojiao);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gson maps the response's JSON fields onto AddressBean, whose getData list holds the
     * addresses shown.
     */
    private AddressBean parseAdrJson(String json) {//收货地址json数据解析
        Gson gson = new Gson();
        AddressBean addressBean = gson.fromJson(json, AddressBean.class);
        return addressBean;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
