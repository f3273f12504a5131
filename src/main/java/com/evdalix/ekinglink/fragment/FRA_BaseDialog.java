/*
 * Keeps one inflated layout across view recreations and returns it from onCreateView, first
 * detaching it from any previous parent. Subclasses supply the layout id and view setup through
 * initViews. Only after a fresh inflate does the next onResume run loadData and then
 * bindListeners, once.
 */
package com.evdalix.ekinglink.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FRA_BaseDialog extends DialogFragment {

    protected View rootView;
    protected Context context;
    protected LayoutInflater layoutInflater;

    /**
     * Set only when the layout is newly inflated and cleared after the first onResume, so data
     * loading and listener binding do not repeat when the fragment resumes again with the same
     * cached view.
     */
    protected boolean initPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        layoutInflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView, savedInstanceState);
            initPending = true;
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initPending) {
            loadData();
            bindListeners();
            // Clearing after bindListeners means a reused rootView skips both calls on later
            // resumes.
            initPending = false;
        }
    }

    /*子类需要实现的方法*/
    protected abstract int getLayoutId();

    /**
     * 子类必须实现此方法，完成initView逻辑
     */
    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    /*
     * 子类加载数据
     */
    protected abstract void loadData();


    /**
     * 绑定事件监听器
     */
    protected abstract void bindListeners();

}
