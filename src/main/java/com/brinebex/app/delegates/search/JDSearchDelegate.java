/*
 * Screen delegate whose layout is delegate_shequ; onBindView does nothing, so the screen shows
 * only what that layout declares.
 */
package com.brinebex.app.delegates.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterDelegate;

public class JDSearchDelegate extends LatterDelegate {

    @Override
    public Object setLayout() {
        return R.layout.delegate_shequ;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
    }

}
