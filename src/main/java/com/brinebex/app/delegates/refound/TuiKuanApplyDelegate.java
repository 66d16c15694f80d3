/*
 * Screen for applying for an order refund that so far only holds its inputs. newInstances packs
 * the order id, type, state and need-return flag into the arguments Bundle, onCreate copies them
 * into fields, and setLayout supplies the layout. onBindView binds no views, so nothing else in
 * the class reads these fields.
 */
package com.brinebex.app.delegates.refound;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;

/**
 * 订单退款申请
 */
public class TuiKuanApplyDelegate extends LatterSwipeBackDelegate {
    private static final String BUNDLE_ID = "id";
    private static final String BUNDLE_OBJECT_TYPE = "object_type";
    private static final String BUNDLE_STATE = "state";
    private static final String BUNDLE_NEED_RETURN = "need_return";

    private String object_type;
    private String orderId;
    private String state;
    private boolean need_return;

    /**
     * Pass true when the goods must be sent back as part of the refund; the keys match the ones
     * onCreate reads.
     */
    public static TuiKuanApplyDelegate newInstances(String orderId, String object_type, String state, boolean need_return) {
        TuiKuanApplyDelegate fragment = new TuiKuanApplyDelegate();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID, orderId);
        args.putString(BUNDLE_OBJECT_TYPE, object_type);
        args.putString(BUNDLE_STATE, state);
        args.putBoolean(BUNDLE_NEED_RETURN, need_return);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString(BUNDLE_ID);
            object_type = bundle.getString(BUNDLE_OBJECT_TYPE);
            state = bundle.getString(BUNDLE_STATE);
            // getBoolean yields false when the key is absent, so a missing flag means a refund
            // without return.
            need_return = bundle.getBoolean(BUNDLE_NEED_RETURN);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_tuikuan_apply;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View parent) {

    }

    @Override
    public boolean setIsDark() {
        return true;
    }
}
