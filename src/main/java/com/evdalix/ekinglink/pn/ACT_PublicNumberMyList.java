/*
 * Shows the user's own public numbers in a list fragment and filters them with a search box.
 * loadData adds the fragment, shows a loading dialog and asks MessageActions for the list. The
 * reply arrives as an EVENT_LIST event, whose items are sorted and kept in allNumbers. A keyword
 * change, whether typed, submitted from the keyboard or cleared with the clear button, stores a
 * lowercased keyword and calls refreshList, which hands the fragment a filtered list. The title
 * bar's right image opens the public number center.
 */
package com.evdalix.ekinglink.pn;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ACT_PublicNumberMyList extends ACT_Base implements TextWatcher, View.OnClickListener, FRA_PublicNumberList.ListCallback {
    EditText searchInput;
    ImageView clearButton;

    private FRA_PublicNumberList listFragment;
    private List<PublicNumberBean> allNumbers = null;
    private String keyword = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_mylist;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        this.setTitle(getString(R.string.pn_my_title));
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        // The add icon in the title bar is fixed at 24dp wide, converted to pixels for this
        // screen's density, and its height wraps the image.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 24.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRightImage.setLayoutParams(layoutParams);
        titleRightImage.setImageResource(R.drawable.ic_menu_add);
        titleRightImage.setVisibility(View.VISIBLE);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; returning false for other
                // actions leaves them to default handling. Unlike typing, a non-empty search also
                // hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Lowercased so that refreshList can compare it with lowercased names.
                    String keyword = searchInput.getText().toString().toLowerCase();
                    if (!TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.VISIBLE);
                        ACT_PublicNumberMyList.this.keyword = keyword;
                        KeyboardUtils.hideKeyboard(ACT_PublicNumberMyList.this);
                    } else {
                        clearButton.setVisibility(View.GONE);
                        ACT_PublicNumberMyList.this.keyword = "";
                    }
                    refreshList();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        listFragment = FRA_PublicNumberList.newInstance(true, true);
        // Paging is turned off in the fragment: the list is requested once through loadMyList, and
        // loadMore below does nothing.
        listFragment.setLoadDisabled(true);
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, listFragment).commit();
        MessageActions.getFlux(this).setKeepRegistered(true);
        // Stays up until the ACTION_LOAD_MY_LIST event dismisses it in onPublicNumberListEvent.
        LoadingDialog.show(this, "");
        MessageActions.loadMyList();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void loadMore(final int page, final int pageSize) {
    }

    @Override
    public void onItemSelected(PublicNumberBean publicNumber) {
        ACT_PublicNumberChat.launch(this, publicNumber);
        LifecycleTracker.reportEvent("点击服务号", "");
    }

    @Subscriber(tag = "EVENT_LIST")
    public void onPublicNumberListEvent(PublicNumberEvent event) {
        switch (event.getAction()) {
            case "ACTION_LOAD_MY_LIST":
                LoadingDialog.dismiss();

                // The event's own list is sorted in place and then kept as allNumbers, not copied.
                List<PublicNumberBean> all = event.getItems();

                if (all != null) {
                    Collections.sort(all, new Comparator<PublicNumberBean>() {
                        @Override
                        public int compare(PublicNumberBean bean1, PublicNumberBean bean2) {
                            // A null bean counts as smaller than any other bean, so null entries
                            // gather at the start of the list.
                            if (bean1 == null && bean2 == null) {
                                return 0;
                            }
                            if (bean1 == null) {
                                return -1;
                            }
                            if (bean2 == null) {
                                return 1;
                            }

                            // Beans with equal VNoState strings fall back to the bean's own
                            // compareTo ordering.
                            if (TextUtils.equals(bean1.getVNoState(), bean2.getVNoState())) {
                                return bean1.compareTo(bean2);
                            }

                            // The arguments are swapped to reverse String order, so states sort
                            // descending: a "1" bean comes before a "0" bean. The comparison is
                            // lexicographic, so "9" sorts ahead of "10".
                            return bean2.getVNoState().compareTo(bean1.getVNoState());
                        }
                    });
                }

                // A null reply replaces any earlier list, so the screen empties instead of keeping
                // the previous items.
                allNumbers = all;
                refreshList();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the empty text set by the clear button, so clearing
        // restores the full list and hides the button.
        String keyword = s.toString().toLowerCase();
        if (!TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.VISIBLE);
            this.keyword = keyword;
        } else {
            clearButton.setVisibility(View.GONE);
            this.keyword = "";
        }
        refreshList();
    }

    /**
     * Builds a new list on every call, so the fragment never holds allNumbers itself. The match is
     * a case-insensitive substring match on the name: keyword "bank" matches "Evdalix Bank". A null
     * allNumbers yields an empty list.
     */
    private void refreshList() {
        List<PublicNumberBean> results = new ArrayList<PublicNumberBean>();
        if (allNumbers != null) {
            if (TextUtils.isEmpty(keyword)) {
                results.addAll(allNumbers);
            } else {
                for (PublicNumberBean pn : allNumbers) {
                    // The keyword is already lowercased, so only the name is lowered here. Matches
                    // keep the order set by the sort in onPublicNumberListEvent.
                    if (pn.getPublicNumName().toLowerCase().contains(keyword)) {
                        results.add(pn);
                    }
                }
            }
        }

        listFragment.setData(results);
    }

    @Override
    public void onClick(View v) {
        if (titleLeftLayout == v) {
            this.onBackPressed();
        } else if (titleRightImage == v) {
            ActivityNavigator.startActivity(this, new Intent(this, ACT_PublicNumberCenter.class));
            LifecycleTracker.reportEvent("点击加号", "");
        } else if (v == clearButton) {
            // Setting empty text fires afterTextChanged, which does the actual reset and refresh.
            searchInput.setText("");
        }
    }
}
