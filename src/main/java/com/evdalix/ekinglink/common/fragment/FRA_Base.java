/*
 * Fragment base that inflates its layout once, keeps that view across view recreations, and defers
 * initData and initListeners until the fragment has a view and is visible. needsLazyLoad is raised
 * when the view is first built, visibleToUser follows setUserVisibleHint or the hint read in
 * onResume, and lazyLoad runs the two hooks when both are true, then clears both so they run once
 * per built view.
 */
package com.evdalix.ekinglink.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class FRA_Base extends Fragment {

    protected Context        context;
    protected LayoutInflater inflater;

    private View rootView;

    protected boolean dataLoaded = false;

    // 是否需要懒加载
    private boolean needsLazyLoad = false;

    // 是否在显示
    private boolean visibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        // A reused root is detached from its old parent before being returned, because a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView, savedInstanceState);
            needsLazyLoad=true;
            // Runs the hooks at once only if a visible hint already arrived; otherwise
            // setUserVisibleHint or onResume triggers them later.
            lazyLoad();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListeners();

    //fragment展现时回调
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visibleToUser = true;
            lazyLoad();
        } else {
            visibleToUser = false;
        }
    }

    //fragment从有到无恢复显示时回调
    @Override
    public void onResume() {
        super.onResume();
        // Fragments outside a pager never receive setUserVisibleHint(true), so resume relies on
        // the default visible hint, which is true.
        if (!dataLoaded && needsLazyLoad) {
            visibleToUser = getUserVisibleHint();
            lazyLoad();
        }
    }

    protected void lazyLoad() {
        if (needsLazyLoad && visibleToUser) {
            initData();
            initListeners();
            // Both flags are reset, so the hooks run again only if a fresh view raises
            // needsLazyLoad.
            visibleToUser = false;
            needsLazyLoad=false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
