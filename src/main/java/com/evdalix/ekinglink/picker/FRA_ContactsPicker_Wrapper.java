/*
 * Drives a search bar above a child container that holds either the main picker page or the search
 * page. The searchMode field is the shared state: showSearchFragment and showMainFragment set it
 * and swap the child fragment, the text watcher acts only while it is true, and back presses clear
 * it. Touching the field enters search mode and shows records when the field is empty, and typing
 * searches as the text changes. The search button calls searchNetwork, and voice results are
 * written into the field, so the same watcher handles them. The listeners use both child
 * fragments, which initData creates.
 */
package com.evdalix.ekinglink.picker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;

/**
 * 容纳人员选择器主页的父容器，也包含搜索框，与主页FRA_ContactsPicker_Main、搜索页面FRA_ContactsPicker_Search切换显示。
 *
 * @see ACT_ContactsPicker
 */
public class FRA_ContactsPicker_Wrapper extends FRA_Base implements ACT_ContactsPicker.BackPressInterceptor {

    private FRA_ContactsPicker_Main mainFragment;
    private FRA_ContactsPicker_Search searchFragment;

    /**
     * This is true while the search page is in the container. The text watcher ignores edits while
     * it is false.
     */
    private boolean searchMode = false;

    private EditText searchEditText;
    private View voiceInputView;
    private Button searchButton;
    private View searchLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_wrapper;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        searchLayout = rootView.findViewById(R.id.layout_search);
        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        voiceInputView = rootView.findViewById(R.id.img_voiceinput);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);

        // The button starts hidden and is shown only by the watcher, while in search mode with
        // non-empty text.
        searchButton.setVisibility(View.GONE);
    }

    /**
     * 初始化数据内容
     */
    @Override
    protected void initData() {
        // The null checks keep an existing instance if initData runs again, so the child fragments
        // are never duplicated.
        if (mainFragment == null) {
            mainFragment = new FRA_ContactsPicker_Main();
        }
        if (searchFragment == null) {
            searchFragment = new FRA_ContactsPicker_Search();
        }

        // The main page is shown first, which leaves searchMode false until the field is touched.
        showMainFragment();
    }

    /**
     * 初始控件事件
     */
    @Override
    protected void initListeners() {
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).addBackPressInterceptor(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).removeBackPressInterceptor(this);
        }
    }

    /**
     * 添加搜索事件监听器
     */
    private void setupListeners() {
        // When the host is not an ACT_Base, rootLayout is null and is still passed to the voice
        // helper.
        ACT_Base activity = (context instanceof ACT_Base) ? (ACT_Base) context : null;
        MyBlurLayout rootLayout = activity != null ? activity.getBlurLayout() : null;
        VoiceInputHelper listener = new VoiceInputHelper(getActivity());
        // Recognized speech goes into the EditText instead of straight to the search, so the text
        // watcher runs the search in the same way as typed text.
        listener.attach(voiceInputView, rootLayout,
                new VoiceInputHelper.RecognitionListener() {
                    @Override
                    public void onRecognized(String text) {
                        // getSelectionStart and getSelectionEnd return -1 when there is no
                        // selection; clamping to 0 makes the text insert at the start. Ordering
                        // with min and max handles a backwards selection: a start of 5 and an end
                        // of 2 replace the range 2 to 5.
                        int start = Math.max(searchEditText.getSelectionStart(), 0);
                        int end = Math.max(searchEditText.getSelectionEnd(), 0);
                        searchEditText.getText().replace(Math.min(start, end), Math.max(start, end), text,
                                0, text.length());
                    }

                    @Override
                    public void onError() {

                    }
                });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while on the main page, such as the clear in onBackIntercepted after
                // the flag resets, triggers no search.
                if (searchMode) {
                    if (s.length() > 0) {
                        searchButton.setVisibility(View.VISIBLE);
                        searchFragment.search(s.toString());
                    } else {
                        searchButton.setVisibility(View.GONE);
                        // An empty field shows the records list again instead of running an empty
                        // search.
                        searchFragment.showRecords(searchEditText);
                    }
                }
            }
        });

        // This fires for every touch event (down, move and up), but the swap happens only once
        // because showSearchFragment checks isAdded.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchFragment();
                if (searchEditText.getText().length() == 0) {
                    searchFragment.showRecords(searchEditText);
                }
                // Returning false lets the EditText still handle the touch, so it gets focus and
                // places the cursor.
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchFragment();
                // The button runs the network search on the full current text, while typing only
                // calls search.
                searchFragment.searchNetwork(searchEditText.getText().toString());
            }
        });

        // The search bar is shown only when the show-search flag is set on the launching intent,
        // which the builder sets by default.
        if (searchLayout != null) {
            Intent intent = getActivity().getIntent();
            boolean shouldShow = PickerIntents.isShowSearch(intent);
            searchLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }

    }

    private void showMainFragment() {
        searchMode = false;
        // The isAdded check stops a repeat replace when already on this page; only searchMode
        // changes then.
        if (!mainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, mainFragment).commit();
        }
    }

    private void showSearchFragment() {
        searchMode = true;
        // The same guard applies here, so repeated touches on the field do not stack transactions.
        if (!searchFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, searchFragment).commit();
        }
    }

    /* 搜索状态下按返回键回到主页 */
    @Override
    public boolean onBackIntercepted() {
        // The field is cleared while searchMode is still true, so the watcher hides the search
        // button and calls showRecords before the main page returns. The method returns false when
        // not searching.
        if (searchMode) {
            // 从搜索页返回到主页
            searchEditText.setText("");
            searchMode = false;
            showMainFragment();
            return true;
        }
        return false;
    }

    public void showKeyboard() {
        KeyboardUtils.setKeyboardHidden(getContext(), searchEditText, false);
    }

}
