/*
 * Runs a search screen with five tabs, each backed by a child delegate, and sends the typed
 * keyword to whichever tab is showing. setItemsData fills the tab titles and children in a fixed
 * order, and the pager and TabLayout are wired to them. onLazyInitView then fills the search box,
 * with a random category or default word when no keyword was passed, and clicks the search button.
 * A search click and a tab change both send the keyword through the same per-tab branch: item
 * links on the first three tabs open an item page through the matching SDK, and anything else goes
 * to the child's setKeyword. currentPosition is static, so every instance of this class shares one
 * tab index.
 */
package com.brinebex.app.delegates.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.adapter.TabPagerAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.entity.CategoryBean;
import com.brinebex.app.utils.AlibcUtil;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SearchAllDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    private AppCompatImageView iv_back;
    private AppCompatEditText et_search;
    private AppCompatImageView iv_search;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter adapter;
    private View status_bar;

    /**
     * Argument keys: newInstance writes only KEY and gotoTab writes only POSITION, so each factory
     * leaves the other value at its Bundle default.
     */
    private static final String KEY = "KEY";
    private static final String POSITION = "POSITION";
    /**
     * TAB_TITLES and DELEGATES are parallel lists: index i holds the title and the child for pager
     * page i, and that index is the position tested in onPageSelected and onClick.
     */
    private final List<String> TAB_TITLES = new ArrayList<>();
    private final List<LatterDelegate> DELEGATES = new ArrayList<>();
    private final LinkedHashMap<String, LatterDelegate> ITEMS = new LinkedHashMap<>();
    /**
     * Each child is created once with this delegate; the same object is a pager page and the
     * target of setKeyword, so the keyword reaches the page the user sees.
     */
    private TBChildDelegate taobao = new TBChildDelegate();
    private TBChildDelegate tianmao = new TBChildDelegate();
    private JDChildDelegate jingdong = new JDChildDelegate();
    private PDDChildDelegate pinduoduo = new PDDChildDelegate();
    private IGoChildDelegate igo = new IGoChildDelegate();
    /**
     * Fallback pool of keywords, used when no category list is cached or the cached list is empty.
     */
    private String[] defaultKeyword = {"品牌男装","个护美妆","鞋袜箱包","配饰精品","家装家具","眼镜墨镜","帽子丝巾","皮带腰带","品牌手表","潮流女装","上衣","裤装","儿童母婴","汽车汽修"};
    private List<String> keywords = new ArrayList<>();
    private String keyword = null;
    /**
     * Static, so the last tab index outlives this instance and is shared by every instance;
     * onCreate overwrites it whenever arguments are present.
     */
    private static int currentPosition;

    /**
     * The Bundle has no POSITION entry, so onCreate reads 0 and the search opens on the first tab.
     */
    public static SearchAllDelegate newInstance(String key) {
        SearchAllDelegate searchAllDelegate = new SearchAllDelegate();
        Bundle args = new Bundle();
        args.putString(KEY, key);
        searchAllDelegate.setArguments(args);
        return searchAllDelegate;
    }

    /**
     * The Bundle has no KEY entry, so keyword stays null and onLazyInitView picks a random keyword
     * before searching on tab key.
     */
    public static SearchAllDelegate gotoTab(int key) {
        SearchAllDelegate searchAllDelegate = new SearchAllDelegate();
        Bundle args = new Bundle();
        args.putInt(POSITION, key);
        searchAllDelegate.setArguments(args);
        return searchAllDelegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString(KEY);
            // getInt returns 0 when POSITION is absent, which sends a keyword-only launch to the
            // first tab.
            currentPosition = bundle.getInt(POSITION);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_search_all;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        setItemsData();
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // A null keyword means the delegate came from gotoTab or had no arguments; initKeywordData
        // always assigns one, so the box is never left empty here.
        if (keyword == null) initKeywordData();
        et_search.setText(keyword);
        // Runs the onClick search path, which uses currentPosition; the views must already be
        // bound by onBindView.
        iv_search.performClick();
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    private void initViews(View rootView) {
        status_bar = this.rootView.findViewById(R.id.status_bar);
        iv_back = this.rootView.findViewById(R.id.iv_back);
        et_search = rootView.findViewById(R.id.et_search);
        iv_search = rootView.findViewById(R.id.iv_search);
        mTabLayout = rootView.findViewById(R.id.tab_layout);
        mViewPager = rootView.findViewById(R.id.vp);
    }

    private void initViewsParams() {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // Sizes the placeholder view to the system status bar height so the layout below it starts
        // under the bar.
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.text_color_gray), getResources().getColor(R.color.app_theme_color));
        mTabLayout.setTabIndicatorFullWidth(false);
        mTabLayout.setBackgroundColor(getResources().getColor(R.color.tab_layout_color));
    }

    private void initAdapter() {
        adapter = new TabPagerAdapter(getChildFragmentManager(), TAB_TITLES, DELEGATES);
        // Keeps every tab's page: a child binds its grid adapter only when it first creates it.
        mViewPager.setOffscreenPageLimit(DELEGATES.size() - 1);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action is sent through the same click path as the icon.
                // Returning false lets the editor also run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    iv_search.performClick();
                }
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Storing the page lets a later search click stay on the tab the user picked.
                currentPosition = position;
                if (position == 0) {
                    // On the first two tabs, a pasted http or https link with an id query
                    // parameter opens that item directly. A link without "id=" is searched as
                    // plain text.
                    if (keyword.contains("https://") || keyword.contains("http://")) {
                        if (keyword.contains("id=")) {
                            // Splitting at '?' finds the part that holds the query. For a link
                            // ending "item.htm?id=123" the parts are the path and "id=123"; only
                            // the second matches, and Uri reads id as 123.
                            String urlSplit[] = keyword.split("[?]");
                            for (int i = 0; i < urlSplit.length; i++) {
                                if (urlSplit[i].contains("id=")) {
                                    AlibcUtil.openByItemId(_mActivity, "taobao", Long.parseLong(Uri.parse(keyword).getQueryParameter("id")));
                                }
                            }
                        } else
                            taobao.setKeyword(keyword, false);
                    } else {
                        // Both Alibaba tabs use the same child class; the boolean tells them
                        // apart, false for the taobao tab and true for the tianmao tab.
                        taobao.setKeyword(keyword, false);
                    }
                } else if (position == 1) {
                    if (keyword.contains("https://") || keyword.contains("http://")) {
                        if (keyword.contains("id=")) {
                            String urlSplit[] = keyword.split("[?]");
                            for (int i = 0; i < urlSplit.length; i++) {
                                if (urlSplit[i].contains("id=")) {
                                    AlibcUtil.openByItemId(_mActivity, "tmall", Long.parseLong(Uri.parse(keyword).getQueryParameter("id")));
                                }
                            }
                        } else
                            tianmao.setKeyword(keyword, true);
                    } else {
                        tianmao.setKeyword(keyword, true);
                    }
                } else if (position == 2) {
                    if (keyword.contains("https://item.jd.com/") || keyword.contains("http://item.jd.com/")) {
                        String url = keyword.substring(keyword.indexOf("item.jd.com/")+12,keyword.indexOf(".html"));
                        if (!TextUtils.isEmpty(url)) {
                            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                            try {
                                // The stored Token is passed as both customer info and subUnionId,
                                // so the opened page carries the current user's identifier.
                                keplerAttachParameter.setCustomerInfo(SharedPreferencesUtil.getString(getContext(), "Token"));
                                keplerAttachParameter.putKeplerAttachParameter("subUnionId", SharedPreferencesUtil.getString(getContext(), "Token"));
                                KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(url, keplerAttachParameter);
                            } catch (Exception e) {

                            }
                        } else {
                            jingdong.setKeyword(keyword);
                        }
                    } else {
                        jingdong.setKeyword(keyword);
                    }
                } else if (position == 3) {
                    // The last two tabs get the raw text with no link handling.
                    pinduoduo.setKeyword(keyword);
                } else if (position == 4) {
                    igo.setKeyword(keyword);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            pop();
        } else if (v == iv_search) {
            hideKey(et_search);
            // Blank input does not change keyword; the else branch shows a prompt instead.
            if (!TextUtils.isEmpty(et_search.getText())) {
                keyword = et_search.getText().toString();
                // Moves the pager to the remembered tab before sending the keyword there; a change
                // of page also runs onPageSelected.
                mViewPager.setCurrentItem(currentPosition);
                if (currentPosition == 0) {
                    if (keyword.contains("https://") || keyword.contains("http://")) {
                        if (keyword.contains("id=")) {
                            String urlSplit[] = keyword.split("[?]");
                            for (int i = 0; i < urlSplit.length; i++) {
                                if (urlSplit[i].contains("id=")) {
                                    AlibcUtil.openByItemId(_mActivity, "taobao", Long.parseLong(Uri.parse(keyword).getQueryParameter("id")));
                                }
                            }
                        } else
                            taobao.setKeyword(keyword, false);
                    } else {
                        taobao.setKeyword(keyword, false);
                    }
                } else if (currentPosition == 1) {
                    if (keyword.contains("https://") || keyword.contains("http://")) {
                        if (keyword.contains("id=")) {
                            String urlSplit[] = keyword.split("[?]");
                            for (int i = 0; i < urlSplit.length; i++) {
                                if (urlSplit[i].contains("id=")) {
                                    AlibcUtil.openByItemId(_mActivity, "tmall", Long.parseLong(Uri.parse(keyword).getQueryParameter("id")));
                                }
                            }
                        } else
                            tianmao.setKeyword(keyword, true);
                    } else {
                        tianmao.setKeyword(keyword, true);
                    }
                } else if (currentPosition == 2) {
                    if (keyword.contains("https://item.jd.com/") || keyword.contains("http://item.jd.com/")) {
                        String url = keyword.substring(keyword.indexOf("item.jd.com/")+12,keyword.indexOf(".html"));
                        if (!TextUtils.isEmpty(url)) {
                            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                            try {
                                keplerAttachParameter.setCustomerInfo(SharedPreferencesUtil.getString(getContext(), "Token"));
                                keplerAttachParameter.putKeplerAttachParameter("subUnionId", SharedPreferencesUtil.getString(getContext(), "Token"));
                                KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(url, keplerAttachParameter);
                            } catch (Exception e) {

                            }
                        } else {
                            jingdong.setKeyword(keyword);
                        }
                    } else {
                        jingdong.setKeyword(keyword);
                    }
                } else if (currentPosition == 3) {
                    pinduoduo.setKeyword(keyword);
                } else if (currentPosition == 4) {
                    igo.setKeyword(keyword);
                }
                // Tells the pager adapter its data changed after a child received a new keyword.
                adapter.notifyDataSetChanged();
            } else {
                // Prompt shown when the search box is empty.
                show(getResources().getString(R.string.please_key));
            }
        }
    }

    private void setItemsData() {
        // A LinkedHashMap keeps insertion order, so the tabs appear in put order: taobao 0,
        // tianmao 1, jingdong 2, pinduoduo 3, igo 4. Two titles with the same string would share
        // one entry, leaving fewer tabs and moving those indexes.
        final LinkedHashMap<String, LatterDelegate> tabGroup = new LinkedHashMap<>();
        tabGroup.put(getResources().getString(R.string.taobao), taobao);
        tabGroup.put(getResources().getString(R.string.tianmao), tianmao);
        tabGroup.put(getResources().getString(R.string.jingdong), jingdong);
        tabGroup.put(getResources().getString(R.string.pinduoduo), pinduoduo);
        tabGroup.put(getResources().getString(R.string.app_name1), igo);
        ITEMS.clear();
        ITEMS.putAll(tabGroup);
        final Set<Map.Entry<String, LatterDelegate>> entrySet = ITEMS.entrySet();
        // Copies the ordered map into the parallel title and child lists that TabPagerAdapter
        // reads.
        for (Map.Entry<String, LatterDelegate> item : entrySet) {
            String name = item.getKey();
            final LatterDelegate value = item.getValue();
            TAB_TITLES.add(name);
            DELEGATES.add(value);
        }
    }

    private void initKeywordData() {
        Random random = new Random();
        int key = 0;
        // The cached category JSON is stored in SharedPreferences under the category endpoint's
        // URL as key; an empty or missing value means nothing is cached.
        boolean noCachedCategories = TextUtils.isEmpty(SharedPreferencesUtil.getString(getContext(), "https://app.shop.example/api/v1/product_categories"));
        if (!noCachedCategories){
            CategoryBean categoryBean = parseSortData(SharedPreferencesUtil.getString(getContext(), "https://app.shop.example/api/v1/product_categories"));
            List<CategoryBean.DataBean> categoryBeans = categoryBean.getData();
            if (categoryBeans != null && categoryBeans.size() > 0) {
                // Maps a random draw onto a category index. With 5 categories number_int is 4,
                // nextInt(5) gives 0 to 4, and "% 5 + 0" leaves it unchanged.
                int number_int = categoryBeans.size() - 1;
                key = random.nextInt(number_int + 1) % (number_int - 0 + 1) + 0;
                for (int i = 0; i < categoryBeans.size(); i++) {
                    // Every category name is added to keywords, and the randomly chosen one
                    // becomes the search text.
                    keywords.add(categoryBeans.get(i).getName());
                }
                keyword = keywords.get(key);
            }else{
                // Same index formula over the defaults: with 14 entries number_int is 13, and
                // nextInt(13) gives 0 to 12, which "% 14 + 0" leaves unchanged.
                int number_int = defaultKeyword.length - 1;
                key = random.nextInt(number_int) % (number_int - 0 + 1) + 0;
                keyword = defaultKeyword[key];
            }
        }else{
            int number_int = defaultKeyword.length - 1;
            key = random.nextInt(number_int) % (number_int - 0 + 1) + 0;
            keyword = defaultKeyword[key];
        }
    }

    private CategoryBean parseSortData(String categoriesData){
        // Gson maps the cached JSON onto CategoryBean and throws a JsonSyntaxException on
        // malformed text; the caller only passes a non-empty string.
        return new Gson().fromJson(categoriesData, CategoryBean.class);
    }

}
