/*
 * Hosts the file list fragment for the organization passed in the launch intent under
 * "STR_FILE_ORG", and titles the screen with that organization's type name.
 */
package com.drabera.file.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.drabera.file.fragment.FRA_HnaFiles;
import com.drabera.file.javabean.FileOrgInfo;

public class ACT_HnaFileList extends ACT_Base {

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_file_list;
    }

    @Override
    protected void onContentViewReady(View contentView) {
    }

    @Override
    protected void loadData() {
        FileOrgInfo org = (FileOrgInfo) getIntent().getSerializableExtra("STR_FILE_ORG");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FRA_HnaFiles fraHnaFiles = new FRA_HnaFiles();
        ft.replace(R.id.layout_file_content, fraHnaFiles, "fraHnaFiles");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();

        // The commit is asynchronous, so the fragment gets its organization before it attaches.
        fraHnaFiles.setOrg(org);

        setTitle(org.getOrgTypeName());
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
