/*
 * Bottom-sheet dialog listing organisations whose type is "care", compared case-insensitively.
 * Opening it fills the list once, first from HnaFileDao's cached organisations and, if none
 * qualify, from FileLoader over the network. Tapping a row opens that organisation's file list,
 * and the focus button opens ACT_FocusOrg; both then dismiss the dialog. The orgs list is read by
 * list position on item click, so each organisation added to the adapter is also added to orgs.
 */
package com.drabera.file.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.fragment.FRA_BaseDialog;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.drabera.file.activity.ACT_FocusOrg;
import com.drabera.file.adapter.FileOrgAdapter;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

public class FRA_Catalog extends FRA_BaseDialog implements View.OnClickListener {

    private ListView listView;
    private TextView closeButton;
    private TextView focusButton;

    /**
     * Filled only with "care" organisations; an item click indexes into it by position, so it must
     * stay in the same order as the adapter.
     */
    private List<FileOrgInfo> orgs;
    private FileOrgAdapter orgAdapter;

    private int windowHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottom;
        // Uses half the screen height; a 1920 px tall screen gives a 960 px dialog.
        windowHeight = DensityUtil2.getScreenHeight(getActivity()) / 2;

        //点击dialog以外的区域时关闭dialog
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams mParams = window.getAttributes();
        // The window is pinned to the bottom at full width with the computed height, so it slides
        // up from the bottom edge.
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = windowHeight;
        mParams.alpha = 1.0f;
        window.setAttributes(mParams);
    }


    @Override
    protected void initViews(View target, Bundle savedInstanceState) {
        listView = (ListView) target.findViewById(R.id.list_data);
        closeButton = (TextView) target.findViewById(R.id.text_dialog_close);
        focusButton = (TextView) target.findViewById(R.id.text_dialog_focus);

        orgs = new ArrayList<>();
        orgAdapter = new FileOrgAdapter(getActivity(), R.layout.item_file_org, orgs);
        listView.setAdapter(orgAdapter);
    }


    @Override
    protected void loadData() {
        // Returns early once any organisation is loaded, so resuming or reshowing the dialog
        // neither reloads nor duplicates rows.
        if(orgs.size() > 0) return;
        if(!loadCachedOrgs()) {
            FileLoader.loadEntities(getActivity(), new FileLoader.EntityListCallback() {
                @Override
                public void onSuccess(List<FileOrgInfo> data) {
                    // Non-"care" entries from the server are dropped, and each kept one goes to
                    // both orgs and the adapter.
                    for (int i = 0; i < data.size(); i++) {
                        FileOrgInfo org = data.get(i);
                        if(org.getOrgType().equalsIgnoreCase("care")) {
                            orgs.add(org);
                            orgAdapter.add(org);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // On failure the list stays empty, and a later loadData call retries because
                    // orgs.size() is still 0.
                    ToastHelper.getInstance().show(getString(R.string.file_error));
                }
            });
        }
    }

    /**
     * Returns true only if at least one cached organisation passes the "care" filter, so a cache
     * holding only other types still triggers a network load.
     */
    private boolean loadCachedOrgs() {
        List<FileOrgInfo> cachedOrgs = HnaFileDao.getOrgs();
        if(!cachedOrgs.isEmpty()) {
            for (int i = 0; i < cachedOrgs.size(); i++) {
                FileOrgInfo org = cachedOrgs.get(i);
                if(org.getOrgType().equalsIgnoreCase("care")) {
                    orgs.add(org);
                    orgAdapter.add(org);
                }
            }
        }
        return !orgs.isEmpty();
    }


    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position maps directly onto orgs, so the chosen organisation is
                // passed before the dialog closes.
                ActivityNavigator.openHnaFileList(getActivity(), orgs.get(position));
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_dialog_close:
                dismiss();
                break;
            case R.id.text_dialog_focus:
                ActivityNavigator.openActivity(getActivity(), ACT_FocusOrg.class);
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_catalog;
    }

}
