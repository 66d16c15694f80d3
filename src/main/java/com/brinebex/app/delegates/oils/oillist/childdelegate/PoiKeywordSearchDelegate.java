/*
 * Lets the user pick a place by keyword. Every edit and every press of the keyboard's search key
 * runs search, which clears the list for an empty keyword or requests matching places. The current
 * location is added to the request when one is stored. An answer is dropped if the text changed
 * since it was requested; otherwise processPlaceData fills the list and toggles the empty-state
 * text. Tapping a row sets a RESULT_OK result carrying that place's coordinates and address, then
 * closes the page, while the back button closes it without a result.
 */
package com.brinebex.app.delegates.oils.oillist.childdelegate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.oils.oillist.bean.PlaceBean;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选择位置：按关键字搜地点（有定位时近的在前），点一项把它的 lat、lng、address 交回打开本页的页面
 * （MainOilsDelegate.onFragmentResult，请求码 REQ_SS_FRAGMENT），再关闭本页。
 */
public class PoiKeywordSearchDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatEditText et_search;
    private ListView listview;
    private TextView tv_empty;

    /**
     * The same list object is passed to the adapter and refreshed in place, so the tap handler can
     * index it by the row position.
     */
    private List<PlaceBean.DataBean> listData = new ArrayList<>();
    private CommonAdapter<PlaceBean.DataBean> listAdapter;

    @Override
    public Object setLayout() {
        return R.layout.delegate_poi_keyword_search;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        et_search = rootView.findViewById(R.id.et_search);
        listview = rootView.findViewById(R.id.listview);
        tv_empty = rootView.findViewById(R.id.tv_empty);
    }

    private void initViewsParams() {
        //view状态栏的高度
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(layoutParams);
    }

    private void initAdapter() {
        listAdapter = new CommonAdapter<PlaceBean.DataBean>(getContext(), listData, R.layout.item_poi_keyword_search) {
            @Override
            public void convert(BaseViewHolder helper, PlaceBean.DataBean item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_address, item.getAddress());
                // 距离只在请求带了当前位置时才有（米）
                Double distance = item.getDistance();
                if (distance == null) {
                    helper.setText(R.id.tv_distance, "");
                } else if (distance < 1000) {
                    helper.setText(R.id.tv_distance, distance.intValue() + "m");
                } else {
                    helper.setText(R.id.tv_distance, Util.doubleToString(distance / 1000) + "km");
                }
            }
        };
        listview.setAdapter(listAdapter);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        // 边输入边搜
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, so typing "ab" sends one request for "a" and one for "ab".
                // The keyword check in the success callback drops whichever answer no longer
                // matches the text.
                search();
            }
        });
        // 键盘上的搜索键
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKey(et_search);
                    search();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listData, the list the adapter shows, so the tapped row and
                // the place handed back always match.
                PlaceBean.DataBean place = listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", place.getLat());
                bundle.putDouble("lng", place.getLng());
                bundle.putString("address", place.getAddress());
                hideKey(et_search);
                // The result is set before pop() so it is delivered to the opening page when this
                // one closes. The keys "lat", "lng" and "address" must match what the receiver
                // reads.
                setFragmentResult(RESULT_OK, bundle);
                pop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            // The keyboard is hidden before closing so it does not stay open over the previous
            // page.
            hideKey(et_search);
            pop();
        }
    }

    private String keyword() {
        // Trimmed, so a keyword of only spaces counts as empty and clears the list instead of
        // sending a request.
        return et_search.getText().toString().trim();
    }

    /**
     * 搜索框里的关键字为空时清空列表，否则搜地点。
     */
    private void search() {
        // Final so the success callback can compare the keyword it asked for with the text in the
        // box when the answer arrives.
        final String keyword = keyword();
        if (keyword.isEmpty()) {
            // The empty-state text is hidden too, because an empty box means no search was made,
            // not that one found nothing.
            listData.clear();
            listAdapter.refreshDatas(listData);
            tv_empty.setVisibility(View.GONE);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        params.put("keyword", keyword);
        // 定位成功时保存的位置（OilListDelegate1），有才带上，结果按距离排
        double lat = Util.getLat(), lng = Util.getLng();
        // Both coordinates equal to 0 are treated as no stored location. For example, lat 22.6 and
        // lng 0 is still sent, while 0 and 0 is not.
        if (lat != 0 || lng != 0) {
            params.put("latitude", lat + "");
            params.put("longitude", lng + "");
        }
        // The current time in milliseconds differs between requests sent at different moments, so
        // the same keyword does not produce an identical query.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("地点搜索接口", getContext(), "https://app.shop.example/api/v1/places", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // 输入已变时丢掉旧关键字的结果，后一个请求会带来新的
                if (!keyword.equals(keyword())) {
                    return;
                }
                processPlaceData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                // Only an exception whose message contains "404" is shown to the user. Any other
                // failure leaves the list as it was.
                if (e.getMessage() != null && e.getMessage().contains("404"))
                    show("Not Found");
            }
        });
    }

    private void processPlaceData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The answer is first read as a JSON object, and one with an "error" key shows that
            // message and leaves the list unchanged.
            if (jsonObject.has("error")) {
                show(jsonObject.optString("error", ""));
                return;
            }
            PlaceBean bean = new Gson().fromJson(response, PlaceBean.class);
            listData.clear();
            // A missing data field gives an empty list, and the empty-state text is then shown.
            if (bean.getData() != null) {
                listData.addAll(bean.getData());
            }
            listAdapter.refreshDatas(listData);
            // Made visible only after a real answer with no places, which keeps it apart from the
            // empty-keyword case in search.
            tv_empty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }
}
