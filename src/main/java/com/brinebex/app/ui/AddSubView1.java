package com.brinebex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinebex.app.R;

/**
 * 数量加减控件："-" 值 "+"。A tap moves the value by one inside [minValue, maxValue] and tells
 * the listener; setValue only shows a value and tells nobody (rows set it on every bind).
 */
public class AddSubView1 extends LinearLayout implements View.OnClickListener {
    private TextView tv_sub;
    private TextView tv_value;
    private TextView tv_add;
    private int value = 1;
    private int minValue = 1;
    private int maxValue = Integer.MAX_VALUE;
    private OnNumberChangeListener onNumberChangeListener;

    public AddSubView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.view_add_sub, this);
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_sub.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_value.setText(String.valueOf(value));
    }

    public void setValue(int value) {
        this.value = value;
        tv_value.setText(String.valueOf(value));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnNumberChangeListener(OnNumberChangeListener onNumberChangeListener) {
        this.onNumberChangeListener = onNumberChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (v == tv_sub && value > minValue) {
            setValue(value - 1);
        } else if (v == tv_add && value < maxValue) {
            setValue(value + 1);
        } else {
            // 已到边界
            return;
        }
        if (onNumberChangeListener != null) {
            onNumberChangeListener.onNumberChange(value);
        }
    }

    public interface OnNumberChangeListener {
        void onNumberChange(int value);
    }
}
