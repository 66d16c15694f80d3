/*
 * Shows a centred dialog asking for an invite code and passes a non-empty code back to its target
 * fragment. onBindView wires the edit field and both buttons. onClick either closes the dialog or
 * validates the field. A valid code goes through setResultData, which calls the target fragment's
 * onActivityResult directly with MyTeamDelegate.REUEST_CODDE, RESULT_OK and the text under the
 * REQUESE extra.
 */
package com.brinebex.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brinebex.app.R;
import com.brinebex.app.delegates.main.my.MyTeamDelegate;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.Util;

public class SetInviteDialog extends BaseDialogDelegate implements View.OnClickListener {

    public static final String REQUESE = "REQUESE";
    AppCompatEditText et_name;
    Button btn_cancel;
    Button btn_ok;

    public static SetInviteDialog newInstance() {
        return new SetInviteDialog();
    }

    @Override
    public Object setLayout() {
        return R.layout.pop_invite_code;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 取得 Window 设定
        Window window = getDialog().getWindow();
        // 取得 Window LayoutParams
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity 设定为置中
        lp.gravity = Gravity.CENTER;
        // 宽度为萤幕宽度减去 40dp
        lp.width = Util.getScreenWidth(_mActivity) - DensityUtil.dp2px(_mActivity, 40);
        // Edits to lp only apply once written back to the window; for example, a 1080px screen at
        // density 3 gives 1080 - 120 = 960px width.
        window.setAttributes(lp);
        // 将 Dialog 背景设定为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View v) {
        initViews(v);
    }

    private void initViews(View v) {
        et_name = (AppCompatEditText) v.findViewById(R.id.et_name);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==btn_cancel){

        }else if(view==btn_ok){
            if(TextUtils.isEmpty(et_name.getText())){
                show("\u9080\u8bf7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                // An empty field shows the message and returns before the cancel below, so the
                // dialog stays open for another try.
                return;
            }else{
                setResultData();
            }
        }
        // Reached by cancel, and by ok once a code was sent, so both close the dialog.
        getDialog().cancel();
    }

    public void setResultData() {
        // Without a target fragment the code is dropped, yet onClick still closes the dialog.
        if (getTargetFragment()==null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(REQUESE, et_name.getText().toString());
        getTargetFragment().onActivityResult(MyTeamDelegate.REUEST_CODDE, Activity.RESULT_OK, data);
    }
}
