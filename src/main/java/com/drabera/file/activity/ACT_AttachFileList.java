/*
 * Shows the attachments of one document in a pull-to-refresh list. The list comes either from the
 * launching intent or, when only a document id is given, from FileLoader. start packs both values
 * into the intent. The base activity's hooks then bind the views, read the extras and decide
 * whether to fetch, and wire up refresh, load-more and item taps. The adapter drives what is
 * drawn, and the attachments field mirrors its order so that a tapped position can be mapped back
 * to a bean. Every fetch ends in finishRefresh, which stops the refresh indicators and switches
 * between the list and the empty view.
 */
package com.drabera.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.evdalix.ekinglink.widget.touch.GestureTouchListener;
import com.drabera.file.adapter.FileAttachAdapter;
import com.drabera.file.javabean.FileAttachmtBean;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ACT_AttachFileList extends ACT_Base {

    MaterialRefreshLayout refreshLayout;
    ProgressBar progressBar;
    LinearLayout emptyView;
    RecyclerView recyclerView;

    private FileAttachAdapter adapter;
    private String docId;
    private List<FileAttachmtBean> attachments;

    /**
     * Either argument may be null. loadData closes the screen only when the list is null and the
     * id is empty. A non-null list is shown as it is, with no fetch, even if an id is also given.
     */
    public static void start(Activity activity, String docId, List<FileAttachmtBean> attachments) {
        Intent starter = new Intent(activity, ACT_AttachFileList.class);
        starter.putExtra("Doc_Id", docId);
        starter.putExtra("File_Attach", Parcels.wrap(attachments));
        activity.startActivity(starter);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.layout_refresh);
        progressBar = (ProgressBar) findViewById(R.id.progress_file);
        emptyView = (LinearLayout) findViewById(R.id.no_file);
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        setTitle(R.string.file_attach);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new FileAttachAdapter();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        docId = intent.getStringExtra("Doc_Id");
        // A missing extra leaves attachments null, which the branches below treat as "fetch by
        // id".
        attachments = Parcels.unwrap(intent.getParcelableExtra("File_Attach"));
        if (attachments == null && TextUtils.isEmpty(docId)) {
            finish();
        } else {
            if (attachments == null && !TextUtils.isEmpty(docId)) {
                loadFiles(true);
            } else if (attachments != null) {
                // The adapter gets a new ArrayList copy while attachments keeps the list from the
                // intent; both hold the same order, which item taps rely on.
                adapter.addAttachments(new ArrayList<FileAttachmtBean>(attachments));
                updateEmptyView();
            }
        }
    }

    @Override
    protected void bindListeners() {
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadFiles(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadFiles(false);
            }
        });
        recyclerView.addOnItemTouchListener(new GestureTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int adapterPosition = vh.getAdapterPosition();
                // RecyclerView reports NO_POSITION while a holder's item is being removed or the
                // layout has not caught up with an adapter change, so the tap is dropped rather
                // than calling get(-1).
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position indexes attachments, not the adapter, so the two must stay in the
                // same order. loadFiles keeps them aligned by replacing both on refresh and
                // appending to both on load-more.
                FileAttachmtBean attachmtBean = attachments.get(adapterPosition);
                ACT_FileShow.start(ACT_AttachFileList.this, attachmtBean);
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {

            }
        });
    }

    /**
     * Refresh and load-more make the same request for docId; the refresh flag only decides whether
     * the result replaces the shown list or is appended to it. Without a docId nothing is fetched
     * and the refresh indicators are simply stopped, so the pull gesture does not keep spinning.
     */
    private void loadFiles(final boolean refresh) {
        if (!TextUtils.isEmpty(docId)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            FileLoader.loadAttachmentList(this, docId, new FileLoader.AttachmentListCallback() {
                @Override
                public void onSuccess(List<FileAttachmtBean> list) {
                    if (refresh) {
                        adapter.setAttachments(list);
                        // attachments is rebuilt as a fresh copy so that it mirrors the adapter's
                        // new contents; a null list leaves it empty rather than null.
                        attachments = new ArrayList<FileAttachmtBean>();
                        if (list != null) {
                            attachments.addAll(list);
                        }
                    } else {
                        // A false return from addAttachments is taken to mean the server had
                        // nothing further. On return the list holds just the items it appended.
                        boolean added = adapter.addAttachments(list);
                        // attachments is still null here if the first fetch from loadData failed,
                        // so it is created before appending.
                        if (attachments == null) {
                            attachments = new ArrayList<FileAttachmtBean>();
                        }
                        attachments.addAll(list);
                        if (!added) {
                            ToastHelper.getInstance().show(getString(R.string.file_no_more));
                        }
                    }
                    finishRefresh();
                }

                @Override
                public void onFailure() {
                    ToastHelper.getInstance().show(getString(R.string.get_file_attach_fail));
                    finishRefresh();
                }
            });
        } else {
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
        updateEmptyView();
    }

    /**
     * Visibility follows the adapter's count, not attachments. The progress bar shown by loadFiles
     * is hidden here on every outcome, including the loadData path that never showed it.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_file_attach;
    }
}
