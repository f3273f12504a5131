package com.evdalix.ekinglink.filemanage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabera.doudou.bimworks.module.filemanage.FileItemViewBinder;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.util.FileOpenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Browses a folder (e.g. an unpacked archive) under the given title: folders first, then files,
 * each by name. A folder opens inside the screen, a file in the app that handles its type; back
 * goes up one folder until the starting one.
 */
public class ACT_FileManager extends ACT_Base implements View.OnClickListener {

    private static final String EXTRA_PATH = "EXTRA_FILE_MANAGER_PATH";
    private static final String EXTRA_TITLE = "EXTRA_FILE_MANAGER_TITLE";

    public static final ACT_FileManager.Companion Companion = new ACT_FileManager.Companion();

    public static final class Companion {
        public Intent createIntent(Context context, String path, String title) {
            Intent intent = new Intent(context, ACT_FileManager.class);
            intent.putExtra(EXTRA_PATH, path);
            intent.putExtra(EXTRA_TITLE, title);
            return intent;
        }
    }

    private RecyclerView recyclerView;
    private final List<File> files = new ArrayList<>();
    private final MultiTypeAdapter adapter = new MultiTypeAdapter();
    private File rootDir;
    private File currentDir;

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.register(File.class, new FileItemViewBinder(this));
        adapter.setItems(files);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(ACT_FileManager.this);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        ((ViewGroup) contentView).addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void loadData() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            finish();
            return;
        }
        rootDir = new File(path);
        showDir(rootDir);
    }

    @Override
    protected void bindListeners() {
        if (titleLeftLayout != null) {
            titleLeftLayout.setOnClickListener(this);
        }
    }

    private void showDir(File dir) {
        currentDir = dir;
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            files.addAll(Arrays.asList(children));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
            return;
        }
        int position = recyclerView.getChildAdapterPosition(v);
        if (position < 0 || position >= files.size()) {
            return;
        }
        File file = files.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            FileOpenUtil.openFile(this, file.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && rootDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
