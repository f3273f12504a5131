/*
 * Hosts a file list fragment and turns a typed or spoken keyword into a filter for it. loadData
 * places a new FRA_HnaFiles in the content container. search then hands the trimmed keyword to
 * that fragment as a FileOrgInfo whose type is "search" and whose id holds the keyword, so the
 * fragment does the querying.
 */
package com.drabera.file.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.drabera.file.fragment.FRA_HnaFiles;
import com.drabera.file.javabean.FileOrgInfo;

public class ACT_FileSearch extends ACT_Base implements View.OnClickListener {

    private FRA_HnaFiles fileFragment;
    private Button searchButton;
    private EditText searchInput;
    private ImageView voiceButton;

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.file_search));

        searchButton = (Button) contentView.findViewById(R.id.btn_search);
        searchInput = (EditText) contentView.findViewById(R.id.searchEditText);
        voiceButton = (ImageView) contentView.findViewById(R.id.img_voiceinput);

        VoiceInputHelper voiceHelper = new VoiceInputHelper(this);
        voiceHelper.attach(voiceButton, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String result) {
                // Without a selection these return -1, and they may come in either order, hence
                // the clamp to 0 and the min/max before the spoken text replaces the range.
                int selectionStart = Math.max(searchInput.getSelectionStart(), 0);
                int selectionEnd = Math.max(searchInput.getSelectionEnd(), 0);
                searchInput.getText().replace(Math.min(selectionStart, selectionEnd),
                        Math.max(selectionStart, selectionEnd), result, 0, result.length());
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void loadData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fileFragment = new FRA_HnaFiles();
        // The tag lets the fragment be found again by name. commitAllowingStateLoss lets the
        // commit go through even after the activity's state is saved, at the cost of losing this
        // transaction if that state is restored.
        ft.replace(R.id.layout_file_content, fileFragment, "fraHnaFiles");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false even after a search leaves the editor's default handling of the
                // action in place.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case org.apache.cordova.R.id.layout_title_left:
                onBackPressed();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    /**
     * An empty or whitespace-only entry is ignored. fileFragment is set in loadData, so a search
     * depends on that having run first.
     */
    private void search() {
        String keyword = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            KeyboardUtils.hideKeyboard(ACT_FileSearch.this);
            FileOrgInfo organInfo = new FileOrgInfo();
            organInfo.setOrgType("search");
            organInfo.setOrgId(keyword);
            organInfo.setOrgTypeName("搜索");
            fileFragment.setOrg(organInfo);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_file_search;
    }
}
