// Stand-in for the Fragmentation library 1.x (me.yokeyword.fragmentation): a support Fragment with
// page navigation (start/pop and fragment results, via SupportFragmentDelegate), child pages
// (loadMultipleRootFragment/showHideFragment/findChildFragment) and visibility callbacks
// (onLazyInitView, onSupportVisible/onSupportInvisible). As in the library, a page is first
// visible once it is shown: after its view has been laid out, so a ViewPager in it has created
// its child pages by then.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected SupportActivity _mActivity;
    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    private Bundle mSavedInstanceState;
    private boolean mLazyInitDone;
    private boolean mWaitingForLayout;
    boolean mSupportVisible;
    // 打开本页面时被盖住的页面（根页面为 null），pop 时重新显示
    Fragment mBelow;
    // startForResult 的发起页面、请求码，以及 setFragmentResult 设的结果
    SupportFragment mResultTarget;
    int mRequestCode;
    int mResultCode = RESULT_CANCELED;
    Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        mDelegate.startForResult(toFragment, requestCode);
    }

    public void pop() {
        mDelegate.pop();
    }

    /**
     * 本页面 pop 时交给 startForResult 发起页面的结果。
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * 把几个子页面加进同一个容器，只显示 showPosition 那个，之后用 showHideFragment 切换。
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, (Fragment) toFragments[i]);
            if (i != showPosition) {
                ft.hide((Fragment) toFragments[i]);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        Fragment show = (Fragment) showFragment;
        show.getFragmentManager().beginTransaction()
                .hide((Fragment) hideFragment).show(show).commitNowAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * 第一次可见时调用一次（视图已创建）。
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    /**
     * 返回 true 表示本页面已处理返回键。
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    // ========== 可见性：resumed、未隐藏、用户可见（ViewPager）并且父页面可见 ==========

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    private void updateSupportVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (parent == null || (parent instanceof SupportFragment
                ? ((SupportFragment) parent).mSupportVisible : parent.isVisible()));
        if (visible == mSupportVisible) {
            return;
        }
        // 第一次可见：视图还没排版（还没显示出来）时等它排版完再分发
        if (visible && !mLazyInitDone && getView() != null && !ViewCompat.isLaidOut(getView())) {
            waitForLayout(getView());
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // 子页面跟随本页面的可见性
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateSupportVisible();
            }
        }
    }

    private void waitForLayout(final View view) {
        if (mWaitingForLayout) {
            return;
        }
        mWaitingForLayout = true;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ViewCompat.isLaidOut(view)) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mWaitingForLayout = false;
                    if (getView() == view) {
                        updateSupportVisible();
                    }
                }
            }
        });
    }
}
