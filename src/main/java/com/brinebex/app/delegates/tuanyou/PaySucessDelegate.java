/*
 * Shows a payment-success page. newInstance stores the amount in the fragment arguments, onCreate
 * reads it back, and onBindView shows it on the price line or hides that line when it is empty.
 * Both the back arrow and the bottom button close the page with pop.
 */
package com.brinebex.app.delegates.tuanyou;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.Util;

/**
 * 支付成功：显示支付的金额，完成或返回都关闭本页
 */
public class PaySucessDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String BUNDLE_AMOUNT = "BUNDLE_AMOUNT";
    /**
     * Null when the page was created without arguments, which hides the price line.
     */
    private String amount;

    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private TextView tv_price;
    private TextView tv_back;

    /**
     * @param amount 支付的金额（不带货币符号）
     */
    public static PaySucessDelegate newInstance(String amount) {
        PaySucessDelegate delegate = new PaySucessDelegate();
        Bundle args = new Bundle();
        // Passing the amount through the arguments lets it come back when the system recreates the
        // fragment.
        args.putString(BUNDLE_AMOUNT, amount);
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            amount = args.getString(BUNDLE_AMOUNT);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_pay_sucess;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        status_bar = rootView.findViewById(R.id.status_bar);
        iv_back = rootView.findViewById(R.id.iv_back);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_back = rootView.findViewById(R.id.tv_back);

        tv_title.setText("支付成功");
        // 金额为空时（例如没填写）不显示这一行
        if (TextUtils.isEmpty(amount)) {
            tv_price.setVisibility(View.GONE);
        } else {
            // Example: amount "99.00" gives "实付：" followed by the rmb string resource and then
            // "99.00".
            tv_price.setText("实付：" + getResources().getString(R.string.rmb) + amount);
        }
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // Sizes the spacer view to the status bar so the title bar sits below it.
        lp.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(lp);

        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back || v == tv_back) {
            pop();
        }
    }
}
