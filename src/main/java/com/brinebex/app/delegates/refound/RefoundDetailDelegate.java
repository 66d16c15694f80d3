/*
 * Shows the detail screen for one refund request. The refund id, object type and state arrive as
 * fragment arguments, and each time the screen becomes visible it fetches the refund record over
 * HTTP and fills the views; for orders it first clears the goods list. processOrderDetailData
 * parses the reply with Gson and stores the order id, refund state and data bean in fields. It
 * then calls one of six setXxxData methods chosen by the state string, and each of those shows
 * exactly one of five status panels through llVisibilityOrGone and configures the bottom button
 * bar. onClick reads those same fields, so its buttons depend on a detail reply having been
 * processed: cancel sends a PATCH and reopens the detail activity, reapply or edit opens another
 * screen, and re-order posts to the order's reorder endpoint.
 */
package com.brinebex.app.delegates.refound;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.YiJianActivity;
import com.brinebex.app.adapter.BaseViewHolder;
import com.brinebex.app.adapter.CommonAdapter;
import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.refound.bean.TuiKuanDetailBean;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.GlideRoundTransform;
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
 * 退款详情
 */

public class RefoundDetailDelegate extends LatterDelegate implements View.OnClickListener {

    /**
     * Argument keys shared by newInstances and onCreate. The two must use the same constants, or
     * the fields read back as null.
     */
    private static final String BUNDLE_ID = "id";
    private static final String BUNDLE_OBJECT_TYPE = "object_type";
    private static final String BUNDLE_STATE = "state";
    /**
     * Refund id taken from the arguments. It is part of every request URL, and loadDetail shows a
     * data error instead of loading when it is null.
     */
    private String refundId;
    /**
     * Starts as the argument value and is overwritten by the server's order type whenever a reply
     * carries a non-empty one, so later clicks use the server value.
     */
    private String object_type;
    /**
     * Passed in once and never changed by replies. It is forwarded to the reapply, edit and detail
     * screens, and setCancelData uses the value "closed" to choose its panel.
     */
    private String state;


    /**
     *
     * @param id 退款单号
     * @param object_type 退款对象类型，如 "order"
     */
    public static RefoundDetailDelegate newInstances(String id, String object_type, String state) {
        // The three values go into the argument bundle, which the framework keeps when it
        // recreates the fragment; onCreate reads them back.
        RefoundDetailDelegate refoundDetailDelegate = new RefoundDetailDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID, id);
        args.putString(BUNDLE_OBJECT_TYPE, object_type);
        args.putString(BUNDLE_STATE, state);
        refoundDetailDelegate.setArguments(args);
        return refoundDetailDelegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments all three fields stay null, and loadDetail then reports a data error
        // instead of requesting.
        if (arguments != null) {
            refundId = arguments.getString(BUNDLE_ID);
            object_type = arguments.getString(BUNDLE_OBJECT_TYPE);
            state = arguments.getString(BUNDLE_STATE);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //设置状态栏模式
        Util.setStatusBarMode(_mActivity, true);
        // 每次显示都重新加载，从填写物流等页面回来时显示新的状态
        loadDetail();
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_refound_detail;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Order matters: views must be found before the params, adapter and listeners use them,
        // and onClick compares the clicked view against these same fields.
        initViews(rootView);
        initViewsParams();
        initAdapter();
        initListener();
    }

    private void loadDetail() {
        if (refundId != null) {
            // Only the "order" object type triggers a request. The list is cleared first because
            // processOrderDetailData appends with addAll, so without the clear every return to the
            // screen would repeat the items.
            if (object_type != null && object_type.equals("order")) {
                //先清空数据
                goodsDatas.clear();

                // Shows the loading indicator; both the success and failure callbacks of
                // getOrderDetailData dismiss it.
                loadProcess();
                //请求数据
                getOrderDetailData();
            }
        } else {
            show(getResources().getString(R.string.data_error));
        }
    }


    //==========================================================================================
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private LinearLayout ll_bg;
    private TextView tv_tuikuan_state;
    private TextView tv_shengyu_time;
    /**
     * ll_all_dengdai, ll_thtk_two, ll_thtk_three, ll_tk_successful and ll_thtk_cancel are the five
     * status panels swapped by llVisibilityOrGone. ll_singegoods is not among them; it is toggled
     * against gv_goods by object type.
     */
    private LinearLayout ll_all_dengdai, ll_thtk_two, ll_thtk_three, ll_tk_successful, ll_singegoods, ll_thtk_cancel;
    private TextView tv_all_cancel, tv_all_change, tv_thtk_cancel, tv_thtk_ok, tv_ok1, tv_ok2;
    private TextView tv_thtk_content, tv_time, tv_thtk_fahuotime, tv_thtk_shuoming2, tv_thtk_shuoming1, tv_thtk_username, tv_thtk_phone, tv_thtk_addr, tv_thtk_kuandigongsi;
    private TextView tv_tuikuan_price, tv_tuikuan_reason, tv_tuikuan_price1, tv_tuikuan_price2, tv_tuikuan_bianhao;
    /**
     * Bottom bar holding tv_ok1 (feedback) and tv_ok2 (re-order). Each state setter decides
     * whether the bar is shown and which of the two buttons it shows.
     */
    private LinearLayout ll_ok;
    private MyGridView gv_goods;
    private CommonAdapter<TuiKuanDetailBean.DataBean.OrderBean.ItemsBean> goodsAdapter;
    /**
     * The adapter is built over this same list instance, so the list is changed in place by clear
     * and addAll rather than replaced.
     */
    private List<TuiKuanDetailBean.DataBean.OrderBean.ItemsBean> goodsDatas = new ArrayList<>();
    /**
     * Set from a reply only when the reply's value is non-empty, so an earlier value survives a
     * reply without one. showCallPhonePop displays this number and dials it.
     */
    private String contact_number;

    private TextView tv_goodsnum , tv_goodsattribute, tv_goodsname;
    private ImageView iv_goodsimg;

    private void initViews(View rootView) {
        status_bar = (View) this.rootView.findViewById(R.id.status_bar);
        iv_back = (AppCompatImageView) this.rootView.findViewById(R.id.iv_back);
        tv_title = (AppCompatTextView) rootView.findViewById(R.id.tv_title);

        ll_bg = rootView.findViewById(R.id.ll_bg);
        tv_tuikuan_state = rootView.findViewById(R.id.tv_tuikuan_state);
        tv_shengyu_time = rootView.findViewById(R.id.tv_shengyu_time);
        ll_all_dengdai = rootView.findViewById(R.id.ll_all_dengdai);
        tv_thtk_content = rootView.findViewById(R.id.tv_thtk_content);
        tv_all_cancel = rootView.findViewById(R.id.tv_all_cancel);
        tv_all_change = rootView.findViewById(R.id.tv_all_change);
        ll_thtk_two = rootView.findViewById(R.id.ll_thtk_two);
        tv_thtk_username = rootView.findViewById(R.id.tv_thtk_username);
        tv_thtk_phone = rootView.findViewById(R.id.tv_thtk_phone);
        tv_thtk_addr = rootView.findViewById(R.id.tv_thtk_addr);
        tv_thtk_shuoming1 = rootView.findViewById(R.id.tv_thtk_shuoming1);
        tv_thtk_cancel = rootView.findViewById(R.id.tv_thtk_cancel);
        tv_thtk_ok = rootView.findViewById(R.id.tv_thtk_ok);
        ll_thtk_three = rootView.findViewById(R.id.ll_thtk_three);
        tv_thtk_kuandigongsi = rootView.findViewById(R.id.tv_thtk_kuandigongsi);
        tv_thtk_fahuotime = rootView.findViewById(R.id.tv_thtk_fahuotime);
        tv_thtk_shuoming2 = rootView.findViewById(R.id.tv_thtk_shuoming2);
        ll_tk_successful = rootView.findViewById(R.id.ll_tk_successful);
        tv_tuikuan_price1 = rootView.findViewById(R.id.tv_tuikuan_price1);
        tv_tuikuan_price2 = rootView.findViewById(R.id.tv_tuikuan_price2);
        gv_goods = rootView.findViewById(R.id.gv_goods);
        ll_singegoods = rootView.findViewById(R.id.ll_singegoods);
        ll_thtk_cancel = rootView.findViewById(R.id.ll_thtk_cancel);
        iv_goodsimg = rootView.findViewById(R.id.iv_goodsimg);
        tv_goodsname = rootView.findViewById(R.id.tv_goodsname);
        tv_goodsattribute = rootView.findViewById(R.id.tv_goodsattribute);
        tv_goodsnum = rootView.findViewById(R.id.tv_goodsnum);
        tv_tuikuan_reason = rootView.findViewById(R.id.tv_tuikuan_reason);
        tv_tuikuan_price = rootView.findViewById(R.id.tv_tuikuan_price);
        tv_time = rootView.findViewById(R.id.tv_time);
        tv_tuikuan_bianhao = rootView.findViewById(R.id.tv_tuikuan_bianhao);
        ll_ok = rootView.findViewById(R.id.ll_ok);
        tv_ok1 = rootView.findViewById(R.id.tv_ok1);
        tv_ok2 = rootView.findViewById(R.id.tv_ok2);

    }

    private void initViewsParams() {
        tv_title.setText(getResources().getString(R.string.thxq));

        //根据状态栏高度适配
        LinearLayoutCompat.LayoutParams statusBarLayoutParams =
                new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fresh params object with MATCH_PARENT width replaces the layout's own, and its height
        // is set to the status bar height in pixels, so the content starts below the system bar.
        statusBarLayoutParams.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(statusBarLayoutParams);
    }

    private void initAdapter() {
        // Each grid cell shows one order item: an attribute line joined from its specification
        // values, the product name, the quantity and a rounded thumbnail.
        goodsAdapter = new CommonAdapter<TuiKuanDetailBean.DataBean.OrderBean.ItemsBean>(getContext(), goodsDatas, R.layout.item_tuikuan_goods) {
            @Override
            public void convert(BaseViewHolder holder, TuiKuanDetailBean.DataBean.OrderBean.ItemsBean itemsBean) {

                TextView textView = (TextView) holder.getView(R.id.tv_item_goodsattribute);

                // The specification list is read with size() directly, so it must not be null.
                // When the list is empty the attribute line is hidden.
                if (itemsBean.getSpecification_values().size() == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    // Joins the contents with commas and no spaces. For example, the values "Red"
                    // and "XL" give "Red,XL", and a single value gives just its own content.
                    String specification_values = "";
                    for (int i = 0; i < itemsBean.getSpecification_values().size(); i++) {
                        if (i == 0) {
                            specification_values = itemsBean.getSpecification_values().get(i).getContent();
                        } else {
                            specification_values = specification_values + "," + itemsBean.getSpecification_values().get(i).getContent();
                        }
                    }
                    holder.setText(R.id.tv_item_goodsattribute, specification_values);
                    textView.setVisibility(View.VISIBLE);
                }

                holder.setText(R.id.tv_item_goodsname, itemsBean.getProduct_name());

                // The quantity gets an "X" prefix, so a quantity of 3 shows as "X3".
                holder.setText(R.id.tv_item_goodsnum, "X" + itemsBean.getQuantity());

                final ImageView iv_item_goodsimg = (ImageView) holder.getView(R.id.iv_item_goodsimg);
                // With a null or empty URL no load starts, and the image view keeps whatever
                // drawable it already had.
                if (itemsBean.getImage_url() != null && !itemsBean.getImage_url().isEmpty()) {
                    // The image loads into a SimpleTarget, and the drawable is set by hand in
                    // onResourceReady. The callback captures iv_item_goodsimg, which is why that
                    // local is final.
                    Glide.with(RefoundDetailDelegate.this.getContext()).load(itemsBean.getImage_url())
                            .transform(new GlideRoundTransform(RefoundDetailDelegate.this.getContext(), 5))
                            .into(new SimpleTarget<GlideDrawable>() {

                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    iv_item_goodsimg.setImageDrawable(resource);
                                }
                            });
                }
            }
        };
        // processOrderDetailData calls this method again after items arrive. That builds a new
        // adapter over goodsDatas and attaches it to the grid in place of the old one.
        gv_goods.setAdapter(goodsAdapter);
    }

    private void initListener() {
        // Routes seven views to onClick, which tells them apart by object identity, not by view
        // id.
        iv_back.setOnClickListener(this);
        tv_all_cancel.setOnClickListener(this);
        tv_all_change.setOnClickListener(this);
        tv_ok1.setOnClickListener(this);
        tv_ok2.setOnClickListener(this);
        tv_thtk_cancel.setOnClickListener(this);
        tv_thtk_ok.setOnClickListener(this);
    }

    /**
     * Stays zero until a reply carries a non-zero order id. onClick treats zero as "no order yet"
     * and skips re-ordering.
     */
    private int orderId;
    /**
     * The last parsed refund data. setFinishedData and postBuyAgainData read it from this field
     * rather than from a parameter.
     */
    private TuiKuanDetailBean.DataBean detailDataBean;
    /**
     * Refund state from the last reply. Besides choosing the panel, it is read by tv_all_change to
     * decide between reapplying and editing.
     */
    private String tuiKuanState;

    @Override
    public void onClick(View v) {

        if (v == iv_back) {
            //关闭当前界面
            _mActivity.finish();
        } else if (v == tv_all_cancel) {
            //取消退款申请
            loadProcess();
            // The loading indicator shown just before is dismissed by either callback of the PATCH
            // request.
            patchCancelTuiKuanData();
        } else if (v == tv_all_change) {
            //修改退款申请(重新申请)

            if (tuiKuanState.equals("rejected") || tuiKuanState.equals("canceled")) {
                //重新申请
                getSupportDelegate().start(RefoundServiceDelegate.newInstances(orderId + "", "order", state));
                // Rejected and canceled refunds start a new application for the same order instead
                // of editing the old one. Returning here stops the edit branch below from also
                // running.
                return;
            }

            // Editing passes the ids and the original state to the edit activity. It then finishes
            // this activity, so the detail screen is not left behind the edit screen.
            if (refundId != null && object_type != null) {
                Intent intent = new Intent(_mActivity, TuiKuanEditApplyActivity.class);

                intent.putExtra("object_type", object_type);
                intent.putExtra("refund_id", refundId);
                intent.putExtra("order_id", orderId + "");

                intent.putExtra("state", state);
                startActivity(intent);

                _mActivity.finish();
            }
        } else if (v == tv_ok1) {
            //意见反馈
            goToNextAty(YiJianActivity.class);
        } else if (v == tv_ok2) {
            //重新下单

            if (orderId != 0) {
                // Runs only once a reply has supplied an order id. The indicator is dismissed by
                // the callbacks of postBuyAgainData.
                loadProcess();
                postBuyAgainData();
            }

        } else if (v == tv_thtk_cancel) {
            // Simulates a click on the other cancel button, so both cancel buttons share the same
            // loading and PATCH logic.
            tv_all_cancel.performClick();
        } else if (v == tv_thtk_ok) {
            //填写物流信息
            Intent intent = new Intent(_mActivity, TuiKuanWriteAddrActivity.class);
            // Unlike the edit path, this one fixes the object type to "order" and keeps this
            // screen open. onSupportVisible reloads the detail on return, so the new logistics
            // state appears.
            intent.putExtra("object_type", "order");
            intent.putExtra("refund_id", refundId);
            intent.putExtra("order_id", orderId + "");
            startActivity(intent);
        }
    }

    /**
     * 显示拨打电话的Popwindow
     */
    private void showCallPhonePop() {
        // The popup is anchored to the first child of the activity's content frame. It is sized to
        // the full display width and height in pixels, so it covers the whole screen.
        View contentView = ((ViewGroup) _mActivity.findViewById(android.R.id.content)).getChildAt(0);

        //PopupWindow布局文件
        View popupWindow_view = View.inflate(_mActivity, R.layout.pop_call_phone, null);
        final TextView tv_phone = (TextView) popupWindow_view.findViewById(R.id.tv_phone);
        TextView tv_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) popupWindow_view.findViewById(R.id.tv_ok);

        tv_phone.setText(contact_number + "");
        //显示PopupWindow
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view, w, h);
        //获取焦点
        popupWindow.setFocusable(true);
        //点击外部不消失
        popupWindow.setOutsideTouchable(false);
        // One listener serves both buttons. Cancel does nothing extra, ok dials the number
        // currently shown in tv_phone, and either way the popup is dismissed afterwards.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_ok:
                        Util.callPhone(getContext(), tv_phone.getText().toString());
                        break;
                }
                popupWindow.dismiss();
            }
        };
        tv_cancel.setOnClickListener(listener);
        tv_ok.setOnClickListener(listener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Only the first argument is made visible and the other four are hidden. Callers choose the
     * visible panel by putting it first.
     */
    private void llVisibilityOrGone(LinearLayout shown, LinearLayout hidden1, LinearLayout hidden2, LinearLayout hidden3, LinearLayout hidden4) {
        shown.setVisibility(View.VISIBLE);
        hidden1.setVisibility(View.GONE);
        hidden2.setVisibility(View.GONE);
        hidden3.setVisibility(View.GONE);
        hidden4.setVisibility(View.GONE);
    }

    /**
     * 设置等待商家处理的页面
     */
    private void setUnderReviewData(TuiKuanDetailBean.DataBean bean) {
        tv_tuikuan_state.setText("等待商家处理");
        tv_shengyu_time.setVisibility(View.GONE);
        // The waiting panel keeps its cancel and change buttons here, and the bottom bar shows
        // only the feedback button.
        llVisibilityOrGone(ll_all_dengdai, ll_tk_successful, ll_thtk_two, ll_thtk_three, ll_thtk_cancel);

        ll_ok.setVisibility(View.VISIBLE);
        tv_ok1.setVisibility(View.VISIBLE);
        tv_ok2.setVisibility(View.GONE);
    }

    /**
     * 设置请退货并填写物流页面
     */
    private void setWaitingForShippingData(TuiKuanDetailBean.DataBean bean) {

        tv_tuikuan_state.setText("请退货并填写物流信息");
        tv_shengyu_time.setVisibility(View.GONE);
        llVisibilityOrGone(ll_thtk_two, ll_all_dengdai, ll_tk_successful, ll_thtk_three, ll_thtk_cancel);
        // Each text is replaced only when its value is non-empty; otherwise the layout's default
        // text or a previous load's text remains.
        if (!TextUtils.isEmpty(bean.getRemark())) {
            tv_thtk_shuoming1.setText(bean.getRemark());
        }
        if (!TextUtils.isEmpty(bean.getLogistics().getReceiver_name())) {
            tv_thtk_username.setText("收货人：" + bean.getLogistics().getReceiver_name());
        }
        if (!TextUtils.isEmpty(bean.getLogistics().getReceiver_number())) {
            tv_thtk_phone.setText(bean.getLogistics().getReceiver_number());
        }
        if (!TextUtils.isEmpty(bean.getLogistics().getReturn_address())) {
            tv_thtk_addr.setText("地址：" + bean.getLogistics().getReturn_address());
        }

        // This state has no bottom bar. The panel's own buttons cancel the request or open the
        // logistics form.
        ll_ok.setVisibility(View.GONE);

    }

    /**
     * 设置待商家收货并退款的页面
     */
    private void setShippingData(TuiKuanDetailBean.DataBean bean) {
        tv_tuikuan_state.setText("等待商家收货并退款");
        tv_shengyu_time.setVisibility(View.GONE);
        llVisibilityOrGone(ll_thtk_three, ll_thtk_two, ll_all_dengdai, ll_tk_successful, ll_thtk_cancel);

        // Shows the carrier with the tracking number in parentheses. For example, carrier "ABC"
        // and number "123" give "ABC(123)".
        if (bean.getLogistics() != null && bean.getLogistics().getExpress() != null) {
            tv_thtk_kuandigongsi.setText(bean.getLogistics().getExpress() + "(" + bean.getLogistics().getTracking_number() + ")");
        }
        // The record's updated_at time is shown as the moment the buyer shipped.
        if (bean.getUpdated_at() != null) {
            tv_thtk_fahuotime.setText("买家已发货 " + Util.timeToYYMMDDHHmmss(bean.getUpdated_at()));
        }

        if (!TextUtils.isEmpty(bean.getRemark())){
            tv_thtk_shuoming2.setText(bean.getRemark());
        }

        ll_ok.setVisibility(View.GONE);

    }

    /**
     * 设置已退款页面
     */
    private void setFinishedData(TuiKuanDetailBean.DataBean bean) {
        tv_tuikuan_state.setText("退款成功");
        // Here tv_shengyu_time shows the completion time and is hidden when the record has no
        // updated_at.
        if (!TextUtils.isEmpty(bean.getUpdated_at())) {
            tv_shengyu_time.setText(Util.timeToYYMMDDHHmmss(bean.getUpdated_at()));
            tv_shengyu_time.setVisibility(View.VISIBLE);
        } else {
            tv_shengyu_time.setVisibility(View.GONE);
        }

        llVisibilityOrGone(ll_tk_successful, ll_all_dengdai, ll_thtk_two, ll_thtk_three, ll_thtk_cancel);

        // The amount is read from the detailDataBean field, which processOrderDetailData sets
        // before calling this method, so it matches the parameter. Both price views get the same
        // text; an amount of "12.50" shows "¥12.50" in each.
        if (detailDataBean.getAmount() != null) {
            tv_tuikuan_price1.setText("¥" + detailDataBean.getAmount());
            tv_tuikuan_price2.setText("¥" + detailDataBean.getAmount());
        }

        // The bar stays shown for its re-order button.
        ll_ok.setVisibility(View.VISIBLE);
        tv_ok1.setVisibility(View.GONE);
        tv_ok2.setVisibility(View.VISIBLE);
    }

    /**
     * 设置已拒绝的页面
     */
    private void setRejectedData(TuiKuanDetailBean.DataBean bean) {
        tv_tuikuan_state.setText("退款申请被驳回");
        // Reuses the waiting panel, hides its cancel button and relabels the change button.
        // onClick then sees the "rejected" state and starts a new application instead of editing.
        tv_thtk_content.setText("您可重新发起退款申请，请耐心等待商家处理。");
        tv_all_cancel.setVisibility(View.GONE);
        tv_all_change.setText("重新申请");

        llVisibilityOrGone(ll_all_dengdai, ll_tk_successful, ll_thtk_two, ll_thtk_three, ll_thtk_cancel);

        ll_ok.setVisibility(View.VISIBLE);
        tv_ok1.setVisibility(View.VISIBLE);
        tv_ok2.setVisibility(View.GONE);
    }

    /**
     * 设置已取消的页面
     */
    private void setCancelData(TuiKuanDetailBean.DataBean bean) {
        tv_tuikuan_state.setText("已撤销退款申请");
        if (!TextUtils.isEmpty(bean.getUpdated_at())) {
            tv_shengyu_time.setText(Util.timeToYYMMDDHHmmss(bean.getUpdated_at()));
            tv_shengyu_time.setVisibility(View.VISIBLE);
        } else {
            tv_shengyu_time.setVisibility(View.GONE);
        }
        // Here state is the value passed in when the screen was opened, not the refund state.
        // "closed" shows the dedicated cancelled panel; any other value, or null, shows the
        // waiting panel set up for reapplying.
        if (state != null && state.equals("closed")) {
            llVisibilityOrGone(ll_thtk_cancel, ll_all_dengdai, ll_tk_successful, ll_thtk_two, ll_thtk_three);
        } else {
            tv_thtk_content.setText("您可重新发起退款申请，请耐心等待商家处理。");
            tv_all_cancel.setVisibility(View.GONE);
            tv_all_change.setText("重新申请");

            llVisibilityOrGone(ll_all_dengdai, ll_thtk_cancel, ll_tk_successful, ll_thtk_two, ll_thtk_three);
        }

        // The bottom bar is hidden in both branches.
        ll_ok.setVisibility(View.GONE);
    }

    /**
     * 获取订单详情的数据
     */
    private void getOrderDetailData() {
        String URL = "https://app.shop.example/api/v1/refunds/" + refundId;

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        header.put("Accept", "application/json");
        // The token is read from shared preferences and sent unchanged as the Authorization
        // header.
        header.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        params.put("id", refundId);
        // The timestamp parameter changes with every call, so no two requests carry identical
        // parameters.
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.get("退款详情接口", getContext(), URL, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int taskId) {
                dismissLoadProcess();
                processOrderDetailData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int taskId) {
                dismissLoadProcess();
                // Failures are sorted by searching the exception message for "401" or "404". Any
                // other failure, or a null message, only hides the indicator and shows no message.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("订单不存在");
                    }
                }
            }
        });
    }

    /**
     * 解析获取到的订单详情数据
     */
    private void processOrderDetailData(String result) {

        // Any exception from parsing or from the view updates ends processing silently, and fields
        // already assigned keep their new values.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A top-level "error" key means failure, and its text is shown. Otherwise the whole
            // string is parsed a second time with Gson into the bean.
            if (jsonObject.has("error")) {
                String error = jsonObject.optString("error", "");
                show(error);
            } else {
                TuiKuanDetailBean tuiKuanDetailBean = parseOrderDetailData(result);

                detailDataBean = tuiKuanDetailBean.getData();

                //退款的对象
                if (!TextUtils.isEmpty(detailDataBean.getOrder_type())) {
                    // Server values replace the current ones only when present, so a missing
                    // order_type keeps the type passed in and a zero order id keeps the previous
                    // orderId.
                    object_type = detailDataBean.getOrder_type();
                }
                //订单编号
                if (detailDataBean.getOrder_id() != 0) {
                    orderId = detailDataBean.getOrder_id();
                }

                // object_type cannot be null here, because loadDetail requests only when it is
                // "order" and it is only replaced by a non-empty value.
                if (object_type.equals("order")) {
                    gv_goods.setVisibility(View.VISIBLE);
                    ll_singegoods.setVisibility(View.GONE);

                    // Items are appended to the list cleared in loadDetail, and the adapter is
                    // then rebuilt over it.
                    if (detailDataBean.getOrder() != null && detailDataBean.getOrder().getItems() != null && detailDataBean.getOrder().getItems().size() > 0) {
                        goodsDatas.addAll(detailDataBean.getOrder().getItems());
                        initAdapter();
                    }

                } else {
                    gv_goods.setVisibility(View.GONE);
                    ll_singegoods.setVisibility(View.VISIBLE);
                }

                //退款原因
                if (detailDataBean.getReason() != null) {
                    // Each summary line here and below is shown with its label when its value is
                    // non-null and hidden when it is null. An empty string still shows the label
                    // with nothing after it.
                    tv_tuikuan_reason.setVisibility(View.VISIBLE);
                    tv_tuikuan_reason.setText("退款原因： " + detailDataBean.getReason());
                } else {
                    tv_tuikuan_reason.setVisibility(View.GONE);
                }
                //退款金额
                if (detailDataBean.getAmount() != null) {
                    tv_tuikuan_price.setVisibility(View.VISIBLE);
                    tv_tuikuan_price.setText("退款金额： ¥" + detailDataBean.getAmount());
                } else {
                    tv_tuikuan_price.setVisibility(View.GONE);

                }

                //申请时间
                if (detailDataBean.getCreated_at() != null) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText("申请时间： " + Util.timeToYYMMDDHHmmss(detailDataBean.getCreated_at()));
                } else {
                    tv_time.setVisibility(View.GONE);
                }

                // A blank number leaves the previously stored contact number in place.
                if (!TextUtils.isEmpty(detailDataBean.getContact_number())) {
                    contact_number = detailDataBean.getContact_number();
                }

                if (detailDataBean.getNumber() != null) {
                    //退款编号
                    tv_tuikuan_bianhao.setVisibility(View.VISIBLE);
                    tv_tuikuan_bianhao.setText("退款编号： " + detailDataBean.getNumber());
                } else {
                    tv_tuikuan_bianhao.setVisibility(View.GONE);
                }
                // A null state, or any state other than the six handled below, leaves the panels
                // and bottom bar as they were.
                tuiKuanState = detailDataBean.getState();
                //如果状态不为空
                if (tuiKuanState != null) {
                    //如果订单状态是"under_review"审核中。
                    if (tuiKuanState.equals("under_review")) {
                        setUnderReviewData(detailDataBean);
                    } else if (tuiKuanState.equals("rejected")) {//如果订单状态是"rejected"已拒绝
                        setRejectedData(detailDataBean);
                    } else if (tuiKuanState.equals("waiting_for_shipping")) {//如果订单状态是"waiting_for_shipping"待买家发货,待填写物流信息
                        setWaitingForShippingData(detailDataBean);
                    } else if (tuiKuanState.equals("shipped")) {//如果订单状态是"shipped"已发货,待商家确认收货
                        setShippingData(detailDataBean);
                    } else if (tuiKuanState.equals("finished")) {//如果订单状态是"finished"已退款
                        setFinishedData(detailDataBean);
                    } else if (tuiKuanState.equals("canceled")) {//如果订单状态是"canceled"已取消申请
                        setCancelData(detailDataBean);

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 将字符串解析成TuiKuanDetailBean
     */
    private TuiKuanDetailBean parseOrderDetailData(String result) {
        // Gson maps JSON keys onto the bean's fields. A malformed string throws, and the catch in
        // processOrderDetailData absorbs that.
        Gson gson = new Gson();
        TuiKuanDetailBean orderDetailBean = gson.fromJson(result, TuiKuanDetailBean.class);
        return orderDetailBean;
    }

    /**
     * 请求撤销退款申请接口数据
     */
    private void patchCancelTuiKuanData() {
        // PATCH to the refund's cancel endpoint with a JSON content type. As in the detail
        // request, the id and a timestamp go along as parameters.
        String URL = "https://app.shop.example/api/v1/refunds/" + refundId + "/cancel";

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        params.put("id", refundId);
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.patch("撤销退款申请接口", getContext(), URL, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int taskId) {
                dismissLoadProcess();
                processCancelTuiKuanData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int taskId) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("订单不存在");
                    }
                }
            }
        });
    }


    /**
     * 解析请求撤销退款申请接口 返回的json数据
     */
    private void processCancelTuiKuanData(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // On success the detail activity is opened again with the same id, type and state, and
            // this one finishes, so the canceled state is loaded fresh.
            if (jsonObject.has("error")) {
                String error = jsonObject.optString("error", "");
                show(error);
            }else{
                show("已撤销");
                Intent intent = new Intent(_mActivity, TuiKuanDetailActivity.class);
                intent.putExtra("id", refundId);
                intent.putExtra("object_type", object_type);
                intent.putExtra("state", state);
                startActivity(intent);

                _mActivity.finish();
            }
        } catch (Exception e) {
            // A reply that is not a JSON object, such as an empty body, is treated as success and
            // takes the same path as the branch above.
            show("已撤销");
            Intent intent = new Intent(_mActivity, TuiKuanDetailActivity.class);
            intent.putExtra("id", refundId);
            intent.putExtra("object_type", object_type);
            intent.putExtra("state", state);
            startActivity(intent);

            _mActivity.finish();
        }
    }


    /**
     * 请求重新下单接口数据
     */
    private void postBuyAgainData() {
        // The URL uses the order id from detailDataBean, while the parameter uses the orderId
        // field. onClick calls this only when orderId is non-zero, and that happens only after a
        // reply has set detailDataBean.
        String URL = "https://app.shop.example/api/v1/orders/" + detailDataBean.getOrder_id() + "/reorder";

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        header.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));

        params.put("id", orderId + "");
        params.put("time", System.currentTimeMillis() + "");

        NetConnectionNew.post("重新下单接口", getContext(), URL, header, params, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String result, int taskId) {
                dismissLoadProcess();
                processBuyAgainData(result);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int taskId) {
                dismissLoadProcess();
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("Not Found");
                    }
                }
            }
        });
    }

    /**
     * 解析重新下单接口 返回的json数据
     */
    private void processBuyAgainData(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only reports the outcome in a message; the screen is neither reloaded nor left. A
            // reply that is not JSON is ignored silently.
            if (jsonObject.has("error")) {
                String error = jsonObject.optString("error", "");
                show(error);
            } else {
                show("下单成功");
            }
        } catch (Exception e) {

        }
    }
}
