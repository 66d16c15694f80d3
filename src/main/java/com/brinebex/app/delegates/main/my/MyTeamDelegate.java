/*
 * Shows the signed-in user's team screen: invitation code, member counts, the inviter, and a
 * paged, searchable list of team members. onLazyInitView fetches page 1. Pull-down and search
 * reset paging through initPullDown, and load-more raises pageNo before calling the same
 * getTeamData. Each reply goes through processTeamData, which fills the header views, switches
 * between the inviter row and the bind-inviter link, and appends the page to datas_myteam, the
 * list the adapter was built on. The bind link opens SetInviteDialog; its code returns through
 * onActivityResult, is sent by putInviterData, and on success the screen reloads from page 1.
 */
package com.brinebex.app.delegates.main.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.delegates.main.my.adapter.MyTeamAdapter;
import com.brinebex.app.dialog.SetInviteDialog;
import com.brinebex.app.entity.MyTeamBean;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MyTeamDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {


    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private EditText etSearch;
    private ImageView ivSearch;
    private TextView tvCode;
    private TextView tvCopy;
    private TextView tvYaoqing;
    private TextView tvTotalPerson;
    private TextView tvTodayPerson;
    private TextView tvYestodayPerson;

    private ImageView ivMyInivite;
    private TextView tvIvMyInivite;
    private SmartRefreshLayout refresh;
    private RecyclerView rvMyteam;
    private MyTeamAdapter adapter_myteam;
    private AppCompatImageView ivEmpty;
    private TextView tv_person;
    /**
     * Backing list shared with adapter_myteam; each page is appended here, and only initPullDown
     * empties it.
     */
    private List<MyTeamBean.DataBean> datas_myteam = new ArrayList<>();
    /**
     * One-based page index sent as the "page" parameter; it is raised before each load-more
     * request and lowered again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty; load-more then only shows a notice and makes no request
     * until initPullDown clears it.
     */
    private boolean isNoMore = false;
    private LinearLayout ll_inivite;
    /**
     * Request code that ties the SetInviteDialog result back to onActivityResult.
     */
    public final static int REUEST_CODDE = 1090;


    @Override
    public Object setLayout() {
        return R.layout.delegate_my_team;
    }

    /**
     * The steps run in this order because initViewsParams, initAdapter and initListener all use
     * the views found by initViews.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    /**
     * The first page is fetched only at lazy init, once the delegate is first shown; both
     * callbacks of getTeamData dismiss the loading indicator opened here.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadProcess();
        getTeamData();
    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);

        etSearch = rootView.findViewById(R.id.et_search);
        ivSearch = rootView.findViewById(R.id.iv_search);

        tvCode = rootView.findViewById(R.id.tv_code);
        tvCopy = rootView.findViewById(R.id.tv_copy);
        tvYaoqing = rootView.findViewById(R.id.tv_yaoqing);

        tvTotalPerson = rootView.findViewById(R.id.tv_total_person);
        tvTodayPerson = rootView.findViewById(R.id.tv_today_person);
        tvYestodayPerson = rootView.findViewById(R.id.tv_yestoday_person);

        ll_inivite = rootView.findViewById(R.id.ll_inivite);
        ivMyInivite = rootView.findViewById(R.id.iv_my_inivite);
        tvIvMyInivite = rootView.findViewById(R.id.tv_iv_my_inivite);

        refresh = rootView.findViewById(R.id.refresh);
        rvMyteam = rootView.findViewById(R.id.rv_myteam);
        ivEmpty = rootView.findViewById(R.id.iv_empty);

        tv_person = rootView.findViewById(R.id.tv_person);
    }

    private void initViewsParams() {
        tv_title.setText("我的团队");
        etSearch.setHint("搜索个人团队用户");
        tv_person.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_person.getPaint().setAntiAlias(true);//抗锯齿
        // The status bar placeholder gets the real status bar height, so the title bar and content
        // start below it.
        LinearLayoutCompat.LayoutParams cp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(cp);
    }

    private void initAdapter() {
        // The guard keeps a single adapter across repeated binds, so it stays tied to the same
        // datas_myteam list.
        if (adapter_myteam == null) {
            adapter_myteam = new MyTeamAdapter(R.layout.item_myteam, datas_myteam);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvMyteam.setLayoutManager(linearLayoutManager);
            rvMyteam.setAdapter(adapter_myteam);
        }
    }


    private void initListener() {
        iv_back.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvYaoqing.setOnClickListener(this);
        tv_person.setOnClickListener(this);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initPullDown();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After an empty page no request is sent; finishLoadMore is still called so the
                // footer stops spinning.
                if (isNoMore) {
                    show(getResources().getString(R.string.no_data));
                    refreshLayout.finishLoadMore();
                } else {
                    // For example, after pages 1 and 2 this asks for page 3; if that request
                    // fails, onFail sets pageNo back to 2.
                    pageNo += 1;
                    getTeamData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Picks the action by comparing the clicked view against the stored view references.
        if (view == iv_back) {
            pop();
        } else if (view == tvCopy) {
            if (!TextUtils.isEmpty(tvCode.getText())) {
                Util.copy(getContext(), tvCode.getText().toString());
                show("已复制："+tvCode.getText().toString());
            }else {
                show(getResources().getString(R.string.data_error));
            }
        } else if (view == tvYaoqing) {
            // The share screen needs a login token; without one the 401 prompt is shown and
            // nothing is opened.
            if (!Util.isToken(getContext())) {
                showMsg401();
                return;
            }
            getSupportDelegate().start(new SharePicNewDelegate());
        } else if (view == tv_person){
            SetInviteDialog pickerPopWin = SetInviteDialog.newInstance();
            // Making this delegate the target lets the dialog return its code to onActivityResult
            // under REUEST_CODDE.
            pickerPopWin.setTargetFragment(MyTeamDelegate.this , REUEST_CODDE);
            pickerPopWin.show(getFragmentManager(), getClass().getSimpleName());
        } else if (view == ivSearch) {
            // An empty keyword is refused here; otherwise the list restarts from page 1, and
            // getTeamData adds the keyword to the request.
            if (TextUtils.isEmpty(etSearch.getText())) {
                show("请输入关键字搜索");
                return;
            }
            initPullDown();
        }
    }

    /**
     * 接收DialogFragment返回的邀请码，并提交绑定邀请人
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dialog's result is handled; the code is read from the "REQUESE" extra, and a
        // null value stops before any request is sent.
        if (requestCode == REUEST_CODDE) {
            String stringExtra = data.getStringExtra("REQUESE");
            System.out.println("stringExtra :" + stringExtra);
            if (stringExtra == null) {
                show("邀请码不能为空");
                return;
            }
            loadProcess();
            putInviterData(stringExtra);
        }
    }

    /**
     * Resets paging before fetching, so the reply replaces the list instead of extending it; it is
     * used for pull-down, for search and after binding an inviter.
     */
    public void initPullDown() {
        datas_myteam.clear();
        isNoMore = false;
        pageNo = 1;

        getTeamData();
    }

    /**
     * 获取团队信息
     */
    private void getTeamData() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The stored token is sent unchanged as the Authorization header.
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        params.put("page", pageNo + "");
        params.put("size", "10");
        // When the search box has text, it is sent as "mobile" on both refresh and load-more
        // requests, so every page stays filtered.
        if (!TextUtils.isEmpty(etSearch.getText()))
            params.put("mobile", etSearch.getText().toString());
        // Each request carries the current time in milliseconds as "time".
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.get("我的团队列表接口", getContext(), "https://app.shop.example/api/v1/downlines", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int reqNo) {
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                processTeamData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int reqNo) {
                dismissLoadProcess();
                refresh.finishRefresh();
                refresh.finishLoadMore();
                // A failed load-more page is asked for again by the next load-more.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // Any failure hides the list and shows the empty image, even when earlier pages
                // had loaded.
                ivEmpty.setVisibility(View.VISIBLE);
                rvMyteam.setVisibility(View.GONE);
                // Only messages containing 401 or 404 get a specific prompt; any other failure
                // shows only the empty image.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("输入的手机号有误或团队成员不存在");
                    }
                }
            }
        });
    }

    private void processTeamData(String s) {
        try {
            JSONObject object = new JSONObject(s);
            // A reply with an "error" key is shown as a message, and no view or list is updated.
            if (object.has("error")) {
                show(object.optString("error", ""));
                return;
            }
            MyTeamBean teamBean = parseTeamData(s);
            tvTotalPerson.setText(teamBean.getCounts() + "");
            tvTodayPerson.setText(teamBean.getToday_increment_downlines() + "");
            tvYestodayPerson.setText(teamBean.getYesterday_increment_downlines() + "");
            tvCode.setText(teamBean.getInvitation_code());
            String inviter_mobile = teamBean.getInviter_mobile();
            // An inviter counts as set only when the mobile is non-null, non-empty and not the
            // text "null"; the inviter row then replaces the bind link.
            if (inviter_mobile != null && !"".equals(inviter_mobile) && !"null".equals(inviter_mobile)){
                tv_person.setVisibility(View.GONE);
                ll_inivite.setVisibility(View.VISIBLE);
                tvIvMyInivite.setText(inviter_mobile);
            }else {
                tv_person.setVisibility(View.VISIBLE);
                ll_inivite.setVisibility(View.GONE);
            }

            // An empty page marks the end of the list; the empty image appears only when nothing
            // was loaded before, so earlier pages stay visible.
            if (parseTeamData(s).getData().size() == 0) {
                if (datas_myteam.size() == 0) {
                    ivEmpty.setVisibility(View.VISIBLE);
                    rvMyteam.setVisibility(View.GONE);
                }
                show(getResources().getString(R.string.no_data));
                isNoMore = true;
                return;
            }

            ivEmpty.setVisibility(View.GONE);
            rvMyteam.setVisibility(View.VISIBLE);

            // Appends the new page to the shared list, then has the adapter redraw that list.
            datas_myteam.addAll(parseTeamData(s).getData());
            adapter_myteam.refreshDatas(datas_myteam);
        } catch (Exception e) {
            // Parse errors are only logged; views filled before the failure keep their new values.
            LatteLogger.e(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Maps the whole reply onto MyTeamBean with a new Gson instance on every call.
     */
    private MyTeamBean parseTeamData(String response) {
        return new Gson().fromJson(response, MyTeamBean.class);
    }

    /**
     * 填写邀请人
     */
    private void putInviterData(String invitationCode) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        // The code is sent form-encoded as "invitation_code", with the same token header used for
        // the team list.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("invitation_code", invitationCode);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.put("绑定邀请人接口", getContext(), "https://app.shop.example/api/v1/inviter", headers, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int reqNo) {
                dismissLoadProcess();
                processInviterData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int reqNo) {
                dismissLoadProcess();
                // Failures are handled as in getTeamData; a 404 shows the bind-failed prompt.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("绑定失败");
                    }
                }
            }
        });
    }

    /**
     * A reply without an "error" key counts as success and reloads from page 1, so the header then
     * shows the new inviter.
     */
    private void processInviterData(String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (object.has("error")) {
                show(object.optString("error", ""));
                return;
            }
            show("绑定成功");
            initPullDown();
        } catch (Exception e) {
            // An empty reply also means the inviter was bound.
            show("绑定成功");
            initPullDown();
        }
    }

    @Override
    public boolean setIsDark() {
        return false;
    }
}
