/*
 * Shows categories in two panes: first-level categories on the left, and the chosen category's
 * banner, name and sub-categories on the right. Data comes from the cached category JSON if there
 * is any, otherwise from one network request whose answer is cached and then parsed.
 * processSortData fills sortDatas and resets the selection, and showSort then redraws both panes
 * from selectPosition. A left tap changes selectPosition and calls showSort again. A right tap
 * opens a search for the sub-category's name on the parent MainDelegate.
 */
package com.brinebex.app.delegates.main.shequ;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.delegates.main.OnBackDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;
import com.brinebex.app.entity.CategoryBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 分类tab：左边一级分类，右边选中分类的主图和二级分类图标；点二级分类按它的名字搜索。
 */
public class SortDelegate1 extends OnBackDelegate {
    /**
     * Serves both as the request address and as the SharedPreferences key for the raw response.
     * ShouyeDelegate uses the same string, so whichever page fetches first fills the cache the
     * other page reads.
     */
    private static final String CATEGORIES_URL = "https://app.shop.example/api/v1/product_categories";

    private View status_bar;
    private ListView lv_sort;
    private ImageView iv_banner;
    private TextView tv_sort_name;
    private MyGridView gv_secondary;

    /**
     * The left adapter reads sortDatas and the right adapter reads secondaryDatas. Both lists are
     * changed in place and then handed back through refreshDatas.
     */
    private CommonAdapter<CategoryBean.DataBean> sortAdapter;
    private CommonAdapter<CategoryBean.DataBean.SecondaryCategoriesBean> secondaryAdapter;
    private List<CategoryBean.DataBean> sortDatas = new ArrayList<>();
    private List<CategoryBean.DataBean.SecondaryCategoriesBean> secondaryDatas = new ArrayList<>();
    /**
     * Index into sortDatas. The left adapter reads it to pick the highlighted row, and showSort
     * reads it to pick the right-hand content. It is reset to 0 whenever new data is parsed.
     */
    private int selectPosition = 0;

    @Override
    public Object setLayout() {
        return R.layout.delegate_sort;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The views are found first because the following steps use the fields that initViews
        // fills.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //有缓存走缓存（首页已请求并缓存），没缓存请求网络
        String value = SharedPreferencesUtil.getString(getContext(), CATEGORIES_URL);
        // An empty or missing cache entry means nothing has been fetched yet, so a loading
        // indicator is shown and the request is made.
        if (TextUtils.isEmpty(value)) {
            loadProcess();
            getSortData();
        } else {
            // With a cached answer no request is made here, so the page shows whatever the cache
            // holds.
            processSortData(value);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Util.setStatusBarMode(_mActivity, true);
    }

    private void initViews(View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        lv_sort = rootView.findViewById(R.id.lv_sort);
        iv_banner = rootView.findViewById(R.id.iv_banner);
        tv_sort_name = rootView.findViewById(R.id.tv_sort_name);
        gv_secondary = rootView.findViewById(R.id.gv_secondary);
    }

    private void initViewsParams() {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // The placeholder view takes the system status bar's height, so the content starts just
        // below the bar.
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
    }

    private void initAdapter() {
        sortAdapter = new CommonAdapter<CategoryBean.DataBean>(getContext(), sortDatas, R.layout.item_sort_left) {
            @Override
            public void convert(BaseViewHolder holder, CategoryBean.DataBean item) {
                TextView tv1 = holder.getView(R.id.tv1);
                tv1.setText(item.getName());
                // 选中的分类白底主题色，其余灰底
                if (holder.getPosition() == selectPosition) {
                    tv1.setBackgroundColor(getResources().getColor(R.color.delegate_white));
                    tv1.setTextColor(getResources().getColor(R.color.app_theme_color));
                } else {
                    tv1.setBackgroundColor(0xFFF5F5F5);
                    tv1.setTextColor(getResources().getColor(R.color.text_color_black333));
                }
            }
        };
        lv_sort.setAdapter(sortAdapter);

        // Reads secondaryDatas, which showSort refills each time the selected category changes.
        secondaryAdapter = new CommonAdapter<CategoryBean.DataBean.SecondaryCategoriesBean>(getContext(), secondaryDatas, R.layout.item_adapter_icon) {
            @Override
            public void convert(BaseViewHolder holder, CategoryBean.DataBean.SecondaryCategoriesBean item) {
                holder.setText(R.id.tv_icon_name, item.getName());
                Glide.with(getContext()).load(item.getImage_url()).into((ImageView) holder.getView(R.id.iv_icon));
            }
        };
        gv_secondary.setAdapter(secondaryAdapter);
    }

    private void initListener() {
        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row becomes the selection, and showSort moves the highlight and
                // replaces the right-hand pane.
                selectPosition = position;
                showSort();
            }
        });
        gv_secondary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes secondaryDatas, the same list the grid is showing. The
                // search page is started through the parent fragment cast to MainDelegate, so this
                // page must sit directly under a MainDelegate.
                String name = secondaryDatas.get(position).getName();
                ((MainDelegate) getParentFragment()).getSupportDelegate().start(SearchAllDelegate.newInstance(name));
            }
        });
    }

    /**
     * 请求分类
     */
    private void getSortData() {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> parmasMap = new HashMap<>();
        headerMap.put("Accept", "application/json");

        // On success the loading indicator is dismissed, the raw response is cached under the URL
        // key and then parsed. On failure the indicator is only dismissed, and the lists stay as
        // they were.
        NetConnectionNew.get("商品分类接口", getContext(), CATEGORIES_URL, headerMap, parmasMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int flag) {
                dismissLoadProcess();
                // The raw string is cached before parsing, so an answer that parses to no
                // categories is still stored and read back on the next lazy init.
                SharedPreferencesUtil.putString(getContext(), CATEGORIES_URL, response);
                processSortData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int flag) {
                dismissLoadProcess();
            }
        });
    }

    private void processSortData(String value) {
        CategoryBean categoryBean = new Gson().fromJson(value, CategoryBean.class);
        // A null answer, a missing data field or an empty list leaves the current lists and
        // selection untouched.
        if (categoryBean != null && categoryBean.getData() != null && categoryBean.getData().size() > 0) {
            sortDatas.clear();
            sortDatas.addAll(categoryBean.getData());
            // The selection is reset because the new list may be shorter than the old one. For
            // example, a selection of 5 with 3 new categories would index past the end in
            // showSort.
            selectPosition = 0;
            showSort();
        }
    }

    /**
     * 显示选中的一级分类：刷新左边的选中状态，右边换成它的主图和二级分类
     */
    private void showSort() {
        // The left list is refreshed with the same data so every row's convert runs again and the
        // highlight follows selectPosition.
        sortAdapter.refreshDatas(sortDatas);
        // Needs selectPosition inside sortDatas. Both callers keep it there: processSortData runs
        // only with a non-empty list, and a tap gives a row's position.
        CategoryBean.DataBean sort = sortDatas.get(selectPosition);
        tv_sort_name.setText(sort.getName());
        Glide.with(getContext()).load(sort.getMain_image_url()).into(iv_banner);
        secondaryDatas.clear();
        // A category without sub-categories leaves the grid empty instead of keeping the previous
        // category's icons.
        if (sort.getSecondary_categories() != null) {
            secondaryDatas.addAll(sort.getSecondary_categories());
        }
        secondaryAdapter.refreshDatas(secondaryDatas);
    }
}
