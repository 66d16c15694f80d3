/*
 * Hosts RefoundDetailDelegate as its root screen, built from an id, object type and state that
 * default to "1", "order" and "paid" and are replaced by any non-empty intent extras of the same
 * names.
 */
package com.brinebex.app.delegates.refound;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brinebex.app.activities.proxy.ProxyActivity;
import com.brinebex.app.delegates.LatterDelegate;

public class TuiKuanDetailActivity extends ProxyActivity {
    private String id = "1";
    private String object_type = "order";
    private String state = "paid";

    @Override
    public LatterDelegate setRootDelegate() {
        return RefoundDetailDelegate.newInstances(id, object_type, state);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are applied before super.onCreate, so any use of setRootDelegate during the
        // superclass's onCreate sees the intent values; empty or missing extras keep the defaults.
        if (! TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            id = getIntent().getStringExtra("id");
        }
        if (! TextUtils.isEmpty(getIntent().getStringExtra("object_type"))) {
            object_type = getIntent().getStringExtra("object_type");
        }
        if (! TextUtils.isEmpty(getIntent().getStringExtra("state"))) {
            state = getIntent().getStringExtra("state");
        }
        super.onCreate(savedInstanceState);
    }
}
