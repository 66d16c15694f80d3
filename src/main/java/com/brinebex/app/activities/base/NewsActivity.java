/*
 * Lists the user's notifications in a ListView, loaded page by page. initParams binds the adapter
 * to listData and loads page 1. Each load-more asks for page + 1 as long as the last page came
 * back full. processNewsData appends every page to the same list, updates page and hasMore only
 * when a data array is present, toggles the empty view, and after page 1 may mark everything as
 * read on the server. Both requests send the saved Token as Authorization.
 */
package com.brinebex.app.activities.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 消息通知：当前用户的通知，新的在前，上拉加载下一页。
 * int extra "news"：1 有未读消息（进入时在服务器上标为已读），0 没有。
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size. A page with fewer rows than this ends paging.
     */
    private static final int SIZE = 10;

    private View status_bar;
    private AppCompatImageView iv_back;
    private SmartRefreshLayout refreshLayout;
    private ListView listview;
    private TextView tv_empty;

    /**
     * The adapter holds this same list object, so appending here and then calling refreshDatas
     * shows the new rows.
     */
    private List<JSONObject> listData = new ArrayList<>();
    private CommonAdapter<JSONObject> adapter;
    /**
     * Last page that loaded with data. A failed load leaves it unchanged: if page is 2 and loading
     * page 3 fails, the next pull asks for page 3 again.
     */
    private int page = 1;
    /**
     * Set to false after a short page. From then on, load-more only stops the indicator.
     */
    private boolean hasMore = true;

    @Override
    protected void initParams() {
        status_bar = findViewById(R.id.status_bar);
        iv_back = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        listview = findViewById(R.id.listview);
        tv_empty = findViewById(R.id.tv_empty);

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(this);
        status_bar.setLayoutParams(params);

        adapter = new CommonAdapter<JSONObject>(this, listData, R.layout.item_news) {
            @Override
            public void convert(BaseViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_title, item.getString("title"));
                holder.setText(R.id.tv_content, item.getString("content"));
                holder.setText(R.id.tv_time, Util.timeToYYMMDDHHmmss(item.getString("created_at")));
                // 打开本页前未读的消息带红点
                holder.getView(R.id.iv_dot).setVisibility(item.getBooleanValue("read") ? View.GONE : View.VISIBLE);
            }
        };
        listview.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: 25 notifications come back as pages of 10, 10 and 5. The third page
                // sets hasMore to false, so the next pull only finishes the load-more state.
                if (hasMore) {
                    getNewsData(page + 1);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

        // Only the first load shows the loading dialog; later pages rely on the load-more
        // indicator.
        loadProcess();
        getNewsData(1);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            finish();
        }
    }

    //通知列表接口
    private void getNewsData(final int toPage) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        params.put("page", toPage + "");
        params.put("size", SIZE + "");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("通知列表接口", this, "https://app.shop.example/api/v1/notifications", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // The load-more state is finished on both the success and the failure path, so the
                // indicator stops either way.
                refreshLayout.finishLoadMore();
                processNewsData(response, toPage);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                refreshLayout.finishLoadMore();
                // A 401 is detected only from the text of the exception message. Any other failure
                // shows nothing.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    showMsg401();
                }
            }
        });
    }

    private void processNewsData(String response, int toPage) {
        JSONObject object = JSON.parseObject(response);
        // A body that parses to null changes nothing, not even the empty view or the read-all
        // step.
        if (object == null) {
            return;
        }
        if (object.containsKey("error")) {
            show(object.getString("error"));
            return;
        }
        JSONArray data = object.getJSONArray("data");
        if (data != null) {
            page = toPage;
            // Exactly SIZE rows means there may be more. For 20 notifications, page 2 is full, so
            // one more request returns zero rows and then ends paging.
            hasMore = data.size() == SIZE;
            for (int i = 0; i < data.size(); i++) {
                listData.add(data.getJSONObject(i));
            }
            adapter.refreshDatas(listData);
        }
        tv_empty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
        // 有未读消息时，看过第一页后全部标为已读
        if (toPage == 1 && getIntent().getIntExtra("news", 0) == 1) {
            readAll();
        }
    }

    //全部标为已读接口
    private void readAll() {
        // Form-encoded PATCH carrying only a timestamp. Both callbacks are empty, so a failure is
        // neither reported nor retried.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", SharedPreferencesUtil.getString(this, "Token"));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.patch("通知标为已读接口", this, "https://app.shop.example/api/v1/notifications/read_all", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
