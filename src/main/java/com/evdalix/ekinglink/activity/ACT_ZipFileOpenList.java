/*
 * Lists the plain files directly inside a given directory and opens a tapped file with an intent
 * chosen for its path. open() starts the screen only for a non-empty path, and loadData reads that
 * path back from the "FILEPATH" extra. loadFiles fills the list the adapter shares. It closes the
 * screen when the path is empty, is not a directory, or cannot be listed.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdalix.cordova.util.FileIntentUtil;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.FileListAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ACT_ZipFileOpenList extends ACT_Base implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView fileListView;
    private SwipeRefreshLayout refreshLayout;
    private FileListAdapter fileAdapter;
    private List<File> files = new ArrayList<>();
    /**
     * Replaced in loadData by the "FILEPATH" extra, which can be null if the screen is started
     * without open().
     */
    private String filePath = "";

    public static void open(Context context, String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            Intent intent = new Intent(context, ACT_ZipFileOpenList.class);
            intent.putExtra("FILEPATH", filepath);
            ActivityNavigator.startActivity(context, intent);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_notifymsglist;
    }

    @Override
    protected void onContentViewReady(View view) {
        titleText.setText(getString(R.string.filelist));

        fileListView = (ListView) view.findViewById(R.id.list_notify);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_notify);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh is disabled, so the swipe layout only hosts the list.
        refreshLayout.setEnabled(false);
        fileAdapter = new FileListAdapter(this, files);
        fileListView.setAdapter(fileAdapter);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        fileListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        filePath = getIntent().getStringExtra("FILEPATH");
        loadFiles();
    }

    private void loadFiles() {
        // The list is cleared first, so a screen that closes below is left with no rows.
        files.clear();

        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.isDirectory()) {
                File[] listFile = file.listFiles();
                if(listFile != null) {
                    for (File f : listFile) {
                        // Subdirectories are skipped, so files nested deeper are not shown; the
                        // order is whatever listFiles returns.
                        if(!f.isDirectory()) {
                            files.add(f);
                        }
                    }
                } else {
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        File file = fileAdapter.getFileAt(position);
        // FileIntentUtil builds an intent from the absolute path; a null result shows the
        // not-found toast and starts nothing.
        Intent intent = FileIntentUtil.getOpenIntent(file.getAbsolutePath());
        if(intent != null) {
            ToastHelper.getInstance().show(getString(R.string.file_opening));
            startActivity(intent);
        } else {
            ToastHelper.getInstance().show(getString(R.string.file_open_no_found));
        }
    }
}
