/*
 * Makes a search bar act as a button: its search button and hint are hidden. A touch on the text
 * field then calls the listener or, when none is set, opens ACT_Work_SearchUser for a result with
 * request code 508. The constructor binds the views and then installs the touch handler. The
 * handler reads the listener at touch time, so setListener works at any point.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

public class SearchBarHelper {
    private OnSearchClickListener listener;
    private Context context;
    private View rootView;
    private EditText searchEditText;
    private Button searchButton;
    private TextView hintText;

    public SearchBarHelper(Context context, View view) {
        this.context = context;
        this.rootView = view;
        this.bindViews();
        this.init();
    }

    /**
     * Views are looked up in rootView; an exception here is only printed, and the button is hidden
     * only when it exists.
     */
    private void bindViews() {
        try {
            this.searchButton = (Button)this.rootView.findViewById(R.id.btn_search);
            this.searchEditText = (EditText)this.rootView.findViewById(R.id.searchEditText);
            this.hintText = (TextView)this.rootView.findViewById(R.id.text_sreach_down);
            this.hintText.setVisibility(View.GONE);
            if (this.searchButton != null) {
                this.searchButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        this.setTouchListener();
    }

    private void setTouchListener() {
        this.searchEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Action 0 is MotionEvent.ACTION_DOWN, and returning true consumes that press;
                // other actions return false.
                if (event.getAction() == 0) {
                    if (SearchBarHelper.this.listener != null) {
                        SearchBarHelper.this.listener.onSearchTouched();
                    } else {
                        Intent card = new Intent(SearchBarHelper.this.context, ACT_Work_SearchUser.class);
                        // The context must be an Activity for this cast; the result comes back to
                        // that activity's onActivityResult with request code 508.
                        ActivityNavigator.startActivityForResult((Activity)SearchBarHelper.this.context, card, 508);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    public interface OnSearchClickListener {
        void onSearchTouched();
    }
}
