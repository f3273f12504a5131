/*
 * Paged list of one organisation's files with pull-to-refresh and load-more. setOrg selects the
 * organisation and resets paging; once attached, loads go through FileLoader with pageIndex and
 * PAGE_SIZE. A refresh replaces the list, while a load-more appends to it. For the "all" type,
 * cached rows from HnaFileDao are shown first and skip the initial network load. Opening a file
 * launches its download, marks it read in the DAO and the row, and posts a "setFileRead" event so
 * other views can call markFileRead.
 */
package com.drabera.file.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.drabera.file.adapter.FileDocAdapter;
import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.launch.FileLauncher;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FRA_HnaFiles extends FRA_Base {

    /**
     * Sent as the page-count string for every request, so each load-more asks for up to 20 items.
     */
    private static final int PAGE_SIZE = 20;

    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyView;

    private FileDocAdapter fileAdapter;
    private List<FileInfo> files;
    private FileOrgInfo org;
    /**
     * Zero-based page number; refresh resets it to 0, load-more increments it, and a failed
     * load-more rolls it back.
     */
    private int pageIndex = 0;

    private boolean isRefreshing = false;

    /**
     * When called before the fragment has a context, only the org and page are stored, and
     * initData performs the first load later.
     */
    public void setOrg(FileOrgInfo org) {
        this.org = org;
        pageIndex = 0;
        if (context != null) {
            loadFiles(true);
        }
    }

    @Override
    protected void initView(View target, Bundle savedInstanceState) {
        refreshLayout = (MaterialRefreshLayout) target.findViewById(R.id.layout_refresh);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.BOTH);
        listView = (ListView) target.findViewById(R.id.list_data);
        emptyView = (TextView) target.findViewById(R.id.text_no_data);
        progressBar = (ProgressBar) target.findViewById(R.id.progress_file);
    }

    @Override
    protected void initData() {
        files = new ArrayList<>();
        fileAdapter = new FileDocAdapter(context, R.layout.item_hna_file, files);
        listView.setAdapter(fileAdapter);

        // Goes to the network only when the cache gives nothing; loadFiles returns at once if no
        // org has been set yet.
        if (!loadCachedFiles()) {
            loadFiles(true);
        }
    }

    @Override
    protected void initListeners() {
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 0;
                isRefreshing = true;
                loadFiles(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page is advanced before the request; onFailure undoes this so the same page
                // is requested again next time.
                pageIndex = pageIndex + 1;
                loadFiles(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The read state is updated in the DAO, in the row object and through an EventBus
                // post tagged "setFileRead" carrying the paper id.
                FileInfo file = (FileInfo) fileAdapter.getItem(position);
                FileLauncher.launchFileDownload(context, file.PaperId, file.Title, "file", file.getResid());
                HnaFileDao.markAsRead(file.PaperId, file.type);

                file.setIsRead("true");
                fileAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(file.getPaperId(), "setFileRead");
            }
        });
    }

    /**
     * Updates only the first file with a matching PaperId; it does nothing before initData has
     * created the adapter.
     */
    public void markFileRead(String paperId) {
        if (fileAdapter == null) return;
        for (int i = 0; i < files.size(); i++) {
            FileInfo file = files.get(i);
            if(file.getPaperId().equals(paperId)) {
                file.setIsRead("true");
                break;
            }
        }
        fileAdapter.notifyDataSetChanged();
    }


    private boolean loadCachedFiles() {
        // Only the "all" organisation type reads from the cache; other types always load from the
        // server.
        if (org != null && org.getOrgType().equalsIgnoreCase("all")) {
            ArrayList<FileInfo> cachedFiles = new ArrayList<>();
            cachedFiles.addAll(HnaFileDao.getFilesByType(org.getOrgType()));
            if (cachedFiles.size() > 0) {
                files.clear();
                fileAdapter.clear();
                files.addAll(cachedFiles);
                fileAdapter.addAll(cachedFiles);
                return true;
            }
        }
        return false;
    }


    private void loadFiles(final boolean refresh) {
        if (org == null) return;
        // Captures the page this request asked for so a late failure can tell whether pageIndex
        // has moved on since.
        final int requestedPage = pageIndex;
        // The spinner appears only for a first-page load not started by pull-to-refresh, where the
        // layout shows its own indicator.
        if (progressBar != null && pageIndex == 0 && !isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        FileLoader.loadFileItems(context, org.getOrgType(), org.getOrgId(), "" + pageIndex, PAGE_SIZE + "", new FileLoader.FileItemArrayCallback() {
            @Override
            public void onSuccess(ArrayList<FileInfo> data) {
                // A refresh clears the old rows before adding new ones, while load-more appends,
                // so page 0 replaces and later pages extend.
                if (refresh) {
                    files.clear();
                    fileAdapter.clear();
                }
                files.addAll(data);
                fileAdapter.addAll(data);
                fileAdapter.notifyDataSetChanged();
                finishRefresh();

                // An empty load-more result means the list has ended, so a "no more" toast is
                // shown and the rows are left unchanged.
                if (!refresh && data.size() == 0) {
                    ToastHelper.getInstance().show(context.getString(R.string.file_no_more));
                }
            }

            @Override
            public void onFailure() {
                // For example, if load-more asked for page 3 and failed, pageIndex goes back to 2
                // so the next pull asks for 3 again; the rollback is skipped if pageIndex changed
                // meanwhile or the request was for page 0.
                if (!refresh && pageIndex == requestedPage && requestedPage > 0) {
                    pageIndex = requestedPage - 1;
                }
                ToastHelper.getInstance().show(context.getString(R.string.file_error));
                finishRefresh();
            }
        });
    }

    /**
     * Runs after both success and failure, so both refresh indicators stop and the empty state
     * matches the adapter.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
        updateEmptyView();
    }

    /**
     * With zero rows the refresh layout is hidden and the no-data text shown instead; the spinner
     * is hidden in either case.
     */
    private void updateEmptyView() {
        if (fileAdapter.getCount() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_hna_files;
    }

}
