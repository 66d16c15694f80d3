/*
 * Base activity whose whole content is one FrameLayout with a fixed id; the delegate returned by
 * setRootDelegate is loaded into it.
 */
package com.brinebex.app.activities.proxy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brinebex.app.R;
import com.brinebex.app.delegates.LatterDelegate;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 只有一个容器的Activity，页面都是容器里的delegate；根页面由 setRootDelegate() 给出。
 */
public abstract class ProxyActivity extends SupportActivity {

    public abstract LatterDelegate setRootDelegate();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.delegate_container);
        setContentView(container);
        // The root is loaded only on a fresh start. After recreation, the saved fragments are
        // restored instead of a second root being added.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.delegate_container, setRootDelegate());
        }
    }
}
