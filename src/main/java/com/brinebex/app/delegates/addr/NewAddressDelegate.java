/*
 * Lets the user create a delivery address or edit an existing one, depending on the arguments
 * passed through newInstance. onBindView fills the form from those arguments and sets the title.
 * onClick checks the three text fields in order and, when all are filled, shows the loading
 * indicator and calls saveAddress. saveAddress sends a POST when addressId is 0 and a PUT to the
 * record's own path otherwise, with the same form fields. On success it pops back, and the list
 * screen reloads itself when it becomes visible. A delegate built without arguments keeps
 * addressId at 0 and so acts as the create form.
 */
package com.brinebex.app.delegates.addr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterSwipeBackDelegate;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.Util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 新增 / 编辑收货地址：收货人、手机号、地址、是否默认。保存后返回列表，列表显示时重新加载。
 */
public class NewAddressDelegate extends LatterSwipeBackDelegate implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back by onBindView. Both sides must use the
     * same constants, or the edit form opens empty.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String MOBILE = "mobile";
    private static final String ADDRESS = "address";
    private static final String IS_DEFAULT = "is_default";
    /**
     * 编辑的地址 id；0 为新增
     */
    private int addressId;

    /**
     * View references are found once in onBindView. onClick tells the buttons apart by comparing
     * the clicked view by identity with iv_back and tv_save.
     */
    private View status_bar;
    private AppCompatImageView iv_back;
    private AppCompatTextView tv_title;
    private EditText et_name, et_mobile, et_address;
    private CheckBox cb_default;
    private TextView tv_save;

    /**
     * 编辑已有地址
     */
    public static NewAddressDelegate newInstance(int id, String name, String mobile, String address, boolean isDefault) {
        // The record travels in the arguments Bundle rather than in fields, so onBindView reads it
        // back from getArguments when it builds the view.
        NewAddressDelegate delegate = new NewAddressDelegate();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id);
        bundle.putString(NAME, name);
        bundle.putString(MOBILE, mobile);
        bundle.putString(ADDRESS, address);
        bundle.putBoolean(IS_DEFAULT, isDefault);
        delegate.setArguments(bundle);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_new_address;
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
        et_name = rootView.findViewById(R.id.et_name);
        et_mobile = rootView.findViewById(R.id.et_mobile);
        et_address = rootView.findViewById(R.id.et_address);
        cb_default = rootView.findViewById(R.id.cb_default);
        tv_save = rootView.findViewById(R.id.tv_save);

        // Sets the placeholder view's height to the status bar height, so the title row starts
        // just below the system bar.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = Util.getStatusBarHeight(_mActivity);
        status_bar.setLayoutParams(params);

        // With no arguments, addressId stays 0 and every field stays empty, which gives the create
        // form.
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressId = bundle.getInt(ID);
            et_name.setText(bundle.getString(NAME));
            et_mobile.setText(bundle.getString(MOBILE));
            et_address.setText(bundle.getString(ADDRESS));
            // 默认地址不能直接取消，只能把别的地址设为默认
            cb_default.setChecked(bundle.getBoolean(IS_DEFAULT));
            // Because the box is disabled when it arrives checked, the current default address is
            // always saved with is_default true.
            cb_default.setEnabled(!bundle.getBoolean(IS_DEFAULT));
        }
        // The same addressId == 0 test also picks POST or PUT in saveAddress, so the title and the
        // request always agree.
        tv_title.setText(addressId == 0 ? "新增收货地址" : "编辑收货地址");

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both buttons, before the screen may be popped.
        hideKey(et_name);
        if (v == iv_back) {
            pop();
        } else if (v == tv_save) {
            // Checks run in field order and return at the first empty field, so only one message
            // is shown per tap.
            if (TextUtils.isEmpty(et_name.getText())) {
                show("请输入收货人姓名");
                return;
            }
            if (TextUtils.isEmpty(et_mobile.getText())) {
                show(getResources().getString(R.string.please_phone));
                return;
            }
            if (TextUtils.isEmpty(et_address.getText())) {
                show("请输入收货地址");
                return;
            }
            // The indicator shown here is closed by dismissLoadProcess in both callbacks of
            // saveAddress.
            loadProcess();
            saveAddress();
        }
    }

    /**
     * 新增（POST）或修改（PUT）收货地址接口
     */
    private void saveAddress() {
        // The body is form-encoded. The Authorization header is the stored "Token" value as it is,
        // with nothing added in front of it.
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", SharedPreferencesUtil.getString(getContext(), "Token"));
        params.put("contact_name", et_name.getText().toString().trim());
        params.put("mobile", et_mobile.getText().toString().trim());
        params.put("address", et_address.getText().toString().trim());
        // Concatenating the boolean with an empty string sends the text "true" or "false".
        params.put("is_default", cb_default.isChecked() + "");
        // Each request carries the current time in milliseconds as a "time" field.
        params.put("time", System.currentTimeMillis() + "");
        NetConnectionNew.SuccessCallback ok = new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                dismissLoadProcess();
                // A JSON reply with an "error" key is shown and the form stays open. Any other
                // JSON, or a body that does not parse at all, counts as a successful save.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("error")) {
                        show(json.optString("error", ""));
                        return;
                    }
                } catch (Exception e) {
                    // 空响应也算保存成功
                }
                show("保存成功");
                pop();
            }
        };
        NetConnectionNew.FailCallback fail = new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                dismissLoadProcess();
                // Failures are sorted by the status code appearing in the exception message. 401
                // goes to showMsg401 and 404 shows "address not found". Any other failure, or one
                // with a null message, only closes the indicator.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("401")) {
                        showMsg401();
                    } else if (e.getMessage().contains("404")) {
                        show("地址不存在");
                    }
                }
            }
        };
        // Example: addressId 0 posts to the collection path. addressId 17 sends a PUT to the
        // collection path followed by "/17".
        if (addressId == 0) {
            NetConnectionNew.post("新增收货地址接口", getContext(), "https://app.mall.example/api/v1/addresses", headers, params, ok, fail);
        } else {
            NetConnectionNew.put("修改收货地址接口", getContext(), "https://app.mall.example/api/v1/addresses/" + addressId, headers, params, ok, fail);
        }
    }
}
