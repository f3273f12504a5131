package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.NoteDocSync;
import com.evdalix.ekinglink.javabean.NoteDocBean;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/** 笔记待办列表页：支持分页加载、关键字搜索与语音输入，删除笔记后刷新列表。 */
public class ACT_NoteDocScheduleTodo extends ACT_BaseTodo {
    private View progressView;
    private View emptyTipView;
    private View searchView;
    private EditText searchInput;
    private Button searchButton;
    private ImageView voiceButton;
    private int pageIndex = 1;
    private String keyword = "";

    @Override
    protected void setupTitle() {
        titleText.setText(getString(R.string.notedoc_name));
    }

    @Override
    protected void onContentViewReady(View root) {
        super.onContentViewReady(root);
        progressView = root.findViewById(R.id.me_progress);
        emptyTipView = root.findViewById(R.id.me_text_nodata_tip);
        searchView = root.findViewById(R.id.view_search_edittext);
        searchButton = (Button) root.findViewById(R.id.btn_search);
        searchInput = (EditText) root.findViewById(R.id.searchEditText);
        voiceButton = (ImageView) root.findViewById(R.id.img_voiceinput);
        emptyText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        new VoiceInputHelper(this)
                .attach(voiceButton, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
                    @Override
                    public void onRecognized(String result) {
                        // Selection offsets can be -1 when the field has no cursor, so they are
                        // clamped to 0. Min and max then order them, so recognized text replaces a
                        // selection made in either direction or is inserted at the cursor.
                        int start = Math.max(searchInput.getSelectionStart(), 0);
                        int end = Math.max(searchInput.getSelectionEnd(), 0);
                        searchInput.getText().replace(Math.min(start, end), Math.max(start, end),
                                result, 0, result.length());
                    }

                    @Override
                    public void onError() {}
                });
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshSearch();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // pageIndex only tells the first page from later ones. The actual request offset
                // comes from the list size in loadNotes.
                pageIndex++;
                loadNotes(false);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the success callback clear the list before adding results,
                // so a refresh replaces the list rather than appending to it.
                pageIndex = 1;
                loadNotes(false);
            }
        });
    }

    private void refreshSearch() {
        pageIndex = 1;
        loadNotes(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == searchButton) {
            refreshSearch();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    @Override
    protected void reloadList() {
        // Unlike the gesture paths, this passes true, so the progress view is shown instead of
        // calling onSwipeEnabledChanged.
        pageIndex = 1;
        loadNotes(true);
    }

    private void loadNotes(final boolean showLoading) {
        if (showLoading) {
            showLoading();
        } else {
            onSwipeEnabledChanged(true);
        }
        // 按已加载条数计算本次请求的起止序号
        int startIndex = 1;
        // Example: with 40 notes already loaded, a later page requests 41 to 60. The first page
        // always requests 1 to 20, since endIndex is startIndex plus 19.
        if (pageIndex <= 1) {
            startIndex = 1;
        } else {
            startIndex = todoList.size() + 1;
        }
        int pageSize = 20;
        int endIndex = startIndex + pageSize - 1;
        // The query reads the live text of the search box, so load-more uses whatever is typed
        // now, even if it has changed since the first page.
        NoteDocSync.queryNoteDocPages(ACT_NoteDocScheduleTodo.this, searchInput.getText().toString(), startIndex, endIndex, new NoteDocSync.NoteListCallback() {
            @Override
            public void onSuccess(List<NoteDocBean> noteList, int totalCount) {
                if (showLoading) {
                    hideLoading();
                } else {
                    onSwipeEnabledChanged(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // pageIndex is read when the response arrives, not when the request was sent.
                if (pageIndex == 1) {
                    todoList.clear();
                }
                showNotes(noteList);
            }

            @Override
            public void onFailure() {
                // Failure leaves the current list untouched, while onError below clears a first
                // page and shows the empty tip.
                if (showLoading) {
                    hideLoading();
                } else {
                    onSwipeEnabledChanged(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError() {
                if (showLoading) {
                    hideLoading();
                } else {
                    onSwipeEnabledChanged(false);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageIndex == 1) {
                    todoList.clear();
                }
                // Passing null adds nothing but still recalculates the empty state and refreshes
                // the adapter.
                showNotes(null);
            }
        });

    }

    public void showNotes(List<NoteDocBean> result) {
        // Null or empty results add nothing. The empty tip appears only when the whole accumulated
        // list is empty, not when a single page returns nothing.
        if(result !=null && result.size()>0) {
            todoList.addAll(result);
        }
        if(todoList!=null && todoList.size()<=0 ) {
            emptyTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void showLoading(){
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this request code triggers the existence check. Other results reach only the base
        // class handling.
        if (requestCode == 20005) {
            removeNoteIfGone();
        }
    }

    private void removeNoteIfGone() {
        // selectedItem is cast to NoteDocBean, and its getStrArchID and getNoteId values identify
        // the note to check.
        if(selectedItem!=null) {
            NoteDocSync.checkNoteValid(ACT_NoteDocScheduleTodo.this, ((NoteDocBean)selectedItem).getStrArchID(), ((NoteDocBean)selectedItem).getNoteId(), new NoteDocSync.NoteCheckCallback() {
                @Override
                public void onResult(boolean exists) {
                    // The item is removed locally only when the note no longer exists; failure and
                    // error leave the list unchanged.
                    if(!exists) {
                        todoList.remove(selectedItem);
                        // showNotes(null) only re-evaluates the empty tip and refreshes the
                        // adapter after the removal.
                        showNotes(null);
                        NoteDocSync.refreshNoteDocsIfDue(ACT_NoteDocScheduleTodo.this, true);
                    }
                }
                @Override
                public void onFailure() {}
                @Override
                public void onError() {}
            });
        }
    }

}
