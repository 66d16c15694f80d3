/*
 * Base for the app's dialog fragments. When attached it keeps the host activity in _mActivity, and
 * when created it drops the title bar. When its view is made it inflates the layout id from
 * setLayout, keeps the view in rootView and hands it to onBindView. A subclass supplies only those
 * two methods, and show puts up a short toast.
 */
package com.brinebex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinebex.app.utils.ToastUtil;

/**
 * 弹窗的基类：setLayout() 给出布局id，onBindView() 绑定控件。
 */
public abstract class BaseDialogDelegate extends DialogFragment {
    protected View rootView;
    protected FragmentActivity _mActivity;

    public abstract Object setLayout();

    public abstract void onBindView(@Nullable Bundle savedInstanceState, View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        _mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, so only the title area is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setLayout must return a layout resource id as an Integer; a null return means no view is
        // made and onCreateView returns null.
        Object layout = setLayout();
        if (layout == null) {
            return null;
        }
        // attachToRoot is false because the fragment machinery adds the view itself; container
        // only supplies layout params.
        rootView = inflater.inflate((Integer) layout, container, false);
        // Runs after rootView is set, so a subclass may read either the argument or the field.
        onBindView(savedInstanceState, rootView);
        return rootView;
    }

    public void show(String str) {
        ToastUtil.showShortToast(str);
    }
}
