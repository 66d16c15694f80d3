// Stand-in for the Fragmentation library 1.x (me.yokeyword.fragmentation): the AppCompatActivity
// that holds the root page and hands the back key to the visible page first.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment).commitNowAllowingStateLoss();
    }

    /**
     * 最里层的可见页面及其父页面依次先处理返回键；都不处理时关闭离它最近的打开的页面（同 pop()），
     * 只剩根页面时交给 onBackPressedSupport()。
     */
    @Override
    public void onBackPressed() {
        SupportFragment active = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        while (true) {
            SupportFragment visible = null;
            for (Fragment f : fragments) {
                if (f instanceof SupportFragment && ((SupportFragment) f).mSupportVisible) {
                    visible = (SupportFragment) f;
                }
            }
            if (visible == null) {
                break;
            }
            active = visible;
            fragments = visible.getChildFragmentManager().getFragments();
        }
        for (Fragment f = active; f != null; f = f.getParentFragment()) {
            if (f instanceof SupportFragment && ((SupportFragment) f).onBackPressedSupport()) {
                return;
            }
        }
        boolean popped = active != null ? SupportFragmentDelegate.popFrom(active)
                : SupportFragmentDelegate.popTop(getSupportFragmentManager());
        if (!popped) {
            onBackPressedSupport();
        }
    }

    public void onBackPressedSupport() {
        finish();
    }
}
