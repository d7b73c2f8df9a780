/*
 * Base for fragments hosted by a BaseActivity: it keeps a reference to that activity while
 * attached and wires optional scroll-to-top and pull-to-refresh views that subclasses assign
 * before this class's onActivityCreated runs. It triggers refreshData once on creation and again
 * on every later resume. A load counter lets several loads share one progress dialog and refresh
 * spinner, which close when hideRefreshing brings the count to zero.
 */
package com.nordemex.bangbang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.bangbang.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mBaseActivity;

    /**
     * Outstanding loads; reset to zero by refreshData and decremented by hideRefreshing.
     */
    protected int mLoadFinishCount;

    protected View mScrollView;
    protected Button mGoTopBtn;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mJustCreate = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity fails fast here, so the rest of the class can use mBaseActivity
        // without casting.
        if (context instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must extend BaseActivity");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views must be set by the subclass before it calls super.onActivityCreated, or no
        // scroll handling is installed.
        if (mScrollView != null && mGoTopBtn != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                // Any downward offset, even one pixel, shows the button; it hides again only at
                // the very top.
                if (mScrollView.getScrollY() > 0) {
                    mGoTopBtn.setVisibility(View.VISIBLE);
                } else {
                    mGoTopBtn.setVisibility(View.GONE);
                }
            });
            // The 100 ms delay posts the jump to the top after the click has been handled.
            mGoTopBtn.setOnClickListener(v -> mScrollView.postDelayed(() -> mScrollView.scrollTo(0, 0), 100));
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(() -> refreshData());
        }
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次处于前台的时候刷新数据，除了第一次create的时候
        if (mJustCreate) {
            // Skipped once because onActivityCreated has just called refreshData.
            mJustCreate = false;
        } else {
            refreshData();
        }
    }

    public void onClick(View v) {
        if (mBaseActivity != null) {
            mBaseActivity.onClick(v);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that finish after detach see null and skip the activity work.
        mBaseActivity = null;
    }

    public abstract void loadData();

    protected void hideRefreshing() {
        // Example: with the count at 2, the first call leaves 1 and closes nothing; the second
        // reaches 0 and closes the dialog and spinner, and further calls stay at or below 0 and
        // close them again.
        if (--mLoadFinishCount <= 0) {
            if (mBaseActivity != null) {
                BaseActivity.dismissDialog();
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public BaseActivity getBaseActivity() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity());
        }
        return null;
    }

    protected void refreshData() {
        // Does nothing while detached.
        if (mBaseActivity == null) {
            return;
        }
        mLoadFinishCount = 0;
    }
}
