// Stand-in for the Fragmentation library 1.x (me.yokeyword.fragmentation): page navigation of a
// SupportFragment, done with synchronous transactions on the support FragmentManager (pop() runs
// them after the current call returns, as the library does).
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportFragmentDelegate {
    private final SupportFragment mFragment;

    SupportFragmentDelegate(SupportFragment fragment) {
        mFragment = fragment;
    }

    /**
     * 在本页面所在的容器里打开新页面，盖住当前最上面的页面，pop() 时再移除。
     */
    public void start(ISupportFragment toFragment) {
        SupportFragment to = (SupportFragment) toFragment;
        FragmentManager fm = mFragment.getFragmentManager();
        Fragment top = mFragment;
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f.getId() == mFragment.getId() && !f.isHidden()) {
                top = f;
                break;
            }
        }
        to.mBelow = top;
        fm.beginTransaction().add(mFragment.getId(), to).hide(top).commitNowAllowingStateLoss();
    }

    /**
     * 同 start，新页面 pop 时把 setFragmentResult 的结果交给本页面的 onFragmentResult。
     */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragment to = (SupportFragment) toFragment;
        to.mResultTarget = mFragment;
        to.mRequestCode = requestCode;
        start(to);
    }

    /**
     * 打开新页面并关闭本页面：新页面占本页面在栈中的位置。
     */
    public void startWithPop(ISupportFragment toFragment) {
        SupportFragment to = (SupportFragment) toFragment;
        to.mBelow = mFragment.mBelow;
        mFragment.getFragmentManager().beginTransaction()
                .add(mFragment.getId(), to).remove(mFragment).commitNowAllowingStateLoss();
    }

    /**
     * 关闭最上面的页面；本页面的 FragmentManager 里没有打开的页面时，交给父页面的。
     * 同原库，在当前调用返回后才执行，调用方此后仍可用本页面的 Context。
     */
    public void pop() {
        new Handler(Looper.getMainLooper()).post(() -> popFrom(mFragment));
    }

    static boolean popFrom(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (popTop(f.getFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除 fm 里最后打开的页面，显示它下面的页面，再交付结果。没有打开的页面时返回 false。
     */
    static boolean popTop(FragmentManager fm) {
        SupportFragment top = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && ((SupportFragment) f).mBelow != null) {
                top = (SupportFragment) f;
            }
        }
        if (top == null) {
            return false;
        }
        fm.beginTransaction().remove(top).show(top.mBelow).commitNowAllowingStateLoss();
        if (top.mResultTarget != null) {
            top.mResultTarget.onFragmentResult(top.mRequestCode, top.mResultCode, top.mResultData);
        }
        return true;
    }
}
