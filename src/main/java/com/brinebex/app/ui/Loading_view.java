package com.brinebex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brinebex.app.R;

/**
 * 加载中弹窗：a dialog in the given theme that shows a spinning ProgressBar.
 */
public class Loading_view extends Dialog {

    public Loading_view(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_loading);
        setCanceledOnTouchOutside(false);
    }
}
