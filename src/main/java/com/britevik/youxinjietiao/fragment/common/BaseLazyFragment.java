package com.britevik.youxinjietiao.fragment.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.britevik.common.ui.BaseActivity;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * A pager page that is told when the user first sees it (once its views exist), sees it again,
 * and leaves it, so that it loads only when shown.
 */
public abstract class BaseLazyFragment extends Fragment {

    protected int pageIndex = 1;
    protected int pageSize = 10;

    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isPrepared;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else if (isFirstInvisible) {
            isFirstInvisible = false;
            onFirstUserInvisible();
        } else {
            onUserInvisible();
        }
    }

    /**
     * Called twice: once the page is first shown and once its views exist; the second call starts
     * the first visit.
     */
    private void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public abstract void onFirstUserInvisible();

    public abstract void onUserInvisible();

    protected void initRefresh(TwinklingRefreshLayout refresh, boolean enableLoadmore, RefreshListenerAdapter listener) {
        refresh.setEnableLoadmore(enableLoadmore);
        refresh.setOnRefreshListener(listener);
    }

    public void showButtomToast(String message) {
        ((BaseActivity) getActivity()).showButtomToast(message);
    }

    public void showBlackLoading() {
        ((BaseActivity) getActivity()).showBlackLoading();
    }

    public void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }
}
