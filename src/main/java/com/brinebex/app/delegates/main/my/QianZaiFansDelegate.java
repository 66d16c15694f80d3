/*
 * Binds the shared R.layout.delegate_my layout and leaves onBindView empty, so no views are looked
 * up and no listeners or data are attached.
 */
package com.brinebex.app.delegates.main.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterDelegate;

public class QianZaiFansDelegate extends LatterDelegate {
    @Nullable
    @Override
    public Object setLayout() {
        return R.layout.delegate_my;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

    }
}
