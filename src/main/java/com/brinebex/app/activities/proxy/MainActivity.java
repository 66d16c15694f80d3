/*
 * Hosts the main page as the root delegate. After the base class has built the container, it
 * passes itself to Latte's configurator through withActivity.
 */
package com.brinebex.app.activities.proxy;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brinebex.app.delegates.LatterDelegate;
import com.brinebex.app.delegates.main.MainDelegate;
import com.brinebex.app.latte.Latte;

public class MainActivity extends ProxyActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Latte.getConfigurator().withActivity(this);
    }

    @Override
    public LatterDelegate setRootDelegate() {
        return MainDelegate.newInstance();
    }
}
