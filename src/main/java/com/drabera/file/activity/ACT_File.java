/*
 * Shows the files of one module as pages of six in a flip view, filled first from the local cache
 * and then from server requests as the user nears the last page. loadData picks the module from
 * the "moduleflag" extra, starts the category request, and either restores cached files or loads
 * the first batch. loadPages, getPageIndex and paginate work as a chain: getPageIndex sets
 * pageOffset from the current page count, and paginate, run when the response arrives, uses that
 * offset to drop and rebuild the tail of pages. The search box, voice input and category menu each
 * change keyword or orgType/orgId, reset the pages and load again, and requestSerial lets only the
 * newest response touch the pages.
 */
package com.drabera.file.activity;

import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.MenuListAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.javabean.MenuItem2;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.drabera.file.adapter.FileListAdapter;
import com.drabera.file.javabean.FileInfo;
import com.drabera.file.javabean.FileItemBinder;
import com.drabera.file.javabean.OrganNode;
import com.drabera.file.launch.FileCountSyncer;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

public class ACT_File extends ACT_Base implements View.OnClickListener {

    private FlipViewController flipView;

    //加载更多页面时，是否在loading？
    private boolean loading;
    private EditText searchInput;
    private Button searchButton;
    //搜索关键字
    private String keyword;
    //搜索条件在入参中的名称
    private String orgType;
    /**
     * orgType and orgId start as "Organ" and "1" in loadData and are replaced by the type and
     * organId of the category picked in the menu; both go into every file-list request.
     */
    private String orgId;

    private String moduleName;
    private String moduleFlag;

    /**
     * pages holds one FileItemBinder per flip page, each with at most six files. The adapter is
     * created with this list and is notified after paginate edits it.
     */
    private FileListAdapter pageAdapter;
    private ArrayList<FileItemBinder> pages;

    /**
     * Filled by loadCategories when its request succeeds. It stays null until then, and
     * showCategoryMenu does nothing while it is null or empty.
     */
    private ArrayList<OrganNode> categories;

    /**
     * 用于服务端分页
     */
    private int pageOffset = 0;

    private ListPopupWindow categoryMenu;
    private List<MenuItem2> categoryMenuItems;
    private MenuListAdapter categoryMenuAdapter;
    private ImageView voiceButton;
    /**
     * Incremented by each loadPages call; a response whose captured serial no longer matches
     * belongs to an older request and is ignored.
     */
    private int requestSerial;

    public ACT_File() {
        keyword = "";
        pageOffset = 0;
        loading = false;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        flipView = (FlipViewController) contentView.findViewById(R.id.flip_file);
        searchButton = (Button) contentView.findViewById(R.id.btn_search);
        searchInput = (EditText) contentView.findViewById(R.id.searchEditText);

        titleRightImage.setImageResource(R.drawable.ic_menu_more);
        titleRightImage.setVisibility(View.VISIBLE);

        voiceButton = (ImageView) contentView.findViewById(R.id.img_voiceinput);
    }

    @Override
    protected void loadData() {
        // 创建首次显示列表时的原始数据

        pages = new ArrayList<FileItemBinder>();
        pageAdapter = new FileListAdapter(this, pages);
        flipView.setAdapter(pageAdapter);

        moduleFlag = getIntent().getStringExtra("moduleflag");
        // "0", "1" and "2" each choose the module name passed to every page binder, the title, and
        // the count category refreshed through FileCountSyncer; any other value leaves moduleName
        // null.
        if (moduleFlag.equals("0")) {
            moduleName = "Paper";
            titleText.setText(getString(R.string.file_name));
            FileCountSyncer.refreshFileCounts(this, "File");
        } else if (moduleFlag.equals("1")) {
            moduleName = "Notice";
            titleText.setText(getString(R.string.file_notice_name));
            FileCountSyncer.refreshFileCounts(this, "Organ");
        } else if (moduleFlag.equals("2")) {
            moduleName = "TodayHna";
            titleText.setText(getString(R.string.file_today_name));
            FileCountSyncer.refreshFileCounts(this, "Today");
        }

        orgType = "Organ";
        orgId = "1";

        // Categories load independently of the pages, and the menu stays closed until they arrive.
        // The cache is tried next, and a first server page is requested only when the cache holds
        // no files for this module.
        loadCategories();

        if (!restoreCachedPages()) {
            loadPages();
        }
    }

    private void loadCategories() {
        FileLoader.loadAttachmentsByType(this, FileLoader.parseTypeCode(moduleFlag), new FileLoader.AttachmentArrayCallback() {
            @Override
            public void onSuccess(ArrayList<OrganNode> list) {
                // categories is the callback's own list, so the two extra entries are appended to
                // it; titlearray and typearray are paired by index. Their organCode "0" keeps
                // showCategoryMenu from adding a suffix, and their empty organId becomes orgId
                // when one of them is chosen.
                categories = list;

                String[] titlearray = {"未读", "大家最关心的"};
                String[] typearray = {"Unread", "Care"};
                for (int i = 0; i < titlearray.length; i++) {
                    OrganNode option = new OrganNode();
                    option.type = typearray[i];
                    option.organName = titlearray[i];
                    option.organCode = "0";
                    option.organId = "";
                    categories.add(option);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private boolean restoreCachedPages() {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        // 尝试从缓存中提取文档
        list.addAll(HnaFileDao.getFilesByType(moduleFlag));
        if (list.size() > 0) {
            // pageOffset is still 0 here, because no loadPages call has recomputed it yet, so
            // cached files fill pages numbered from 1.
            paginate(list);
            pageAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    private void loadPages() {
        // Flips can trigger loadPages repeatedly. The flag keeps only one current request in
        // flight, and both callbacks of that request clear it.
        if (loading) {
            return;
        }

        // The dialog only covers the first load. Later loads run behind the pages already shown,
        // and onViewFlipped shows the dialog only if the user reaches the last page while waiting.
        if (pages.size() == 0) {
            LoadingDialog.show(this, "");
        }

        loading = true;
        // getPageIndex runs here, before the response, and sets pageOffset as a side effect.
        // paginate in onSuccess relies on that value, so this order must hold.
        final int serial = ++requestSerial;
        FileLoader.loadFileList(
                this,
                FileLoader.parseTypeCode(moduleFlag),
                orgType, orgId,
                keyword,
                getPageIndex(),
                new FileLoader.FileItemArrayCallback() {
                    @Override
                    public void onSuccess(ArrayList<FileInfo> list) {
                        // A stale response returns without clearing loading; the newer request
                        // that made it stale clears the flag in its own callback.
                        if (serial != requestSerial) {
                            return;
                        }
                        LoadingDialog.dismiss();
                        paginate(list);
                        pageAdapter.notifyDataSetChanged();

                        loading = false;
                    }

                    @Override
                    public void onFailure() {
                        if (serial != requestSerial) {
                            return;
                        }
                        LoadingDialog.dismiss();
                        // On failure the pages are left as they were and only the dialog and the
                        // flag are cleared, so the next flip near the end retries.
                        pageAdapter.notifyDataSetChanged();

                        loading = false;
                    }
                }
        );
    }

    /**
     * 上一页的结果是否已满6条
     *
     * @return true的时候已满或者为空，false的时候未满
     */
    private boolean isLastPageFull() {
        // An empty list counts as full, so removeLastPartialPage does nothing and getPageIndex
        // starts from offset 0.
        int size = pages.size();
        return size <= 0 || pages.get(size - 1).getFiles().size() >= 6;
    }

    /**
     * 计算当前起始位置offset，并返回页码，参考{@link FileLoader#loadFileList}
     */
    private int getPageIndex() {
        // pageOffset counts flip pages and is rounded down to a multiple of 6; the returned index
        // is that multiple divided by 6. With 8 pages whose last holds 6 files, 8 becomes 6 and
        // the index is 1. If that last page holds only 2 files, 7 becomes 6, still index 1. With
        // 12 full pages the index is 2.
        int size = pages.size();
        if (isLastPageFull()) {
            pageOffset = size;
        } else {
            pageOffset = size - 1;
        }
        pageOffset = pageOffset / 6 * 6;

        return pageOffset / 6;
    }

    /**
     * Pages from pageOffset on are dropped first so that refetched files replace them instead of
     * being duplicated. Files are grouped 6 per page. Page numbers start at pageOffset + 1: with
     * pageOffset 6 and 14 files, the pages are 7, 8 and 9, holding 6, 6 and 2 files.
     */
    private void paginate(ArrayList<FileInfo> list) {
        // 移除未满的最后一页
        removeLastPartialPage();
        // With pageOffset 6 and 8 pages whose last is full, pages 7 and 8 are removed here and the
        // response then rebuilds them.
        while (pages.size() > pageOffset) {
            pages.remove(pages.size() - 1);
        }

        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        // pageOffsetIndex counts the pages opened in this call, so the first new page is numbered
        // pageOffset + 1.
        int pageOffsetIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            int mod = i % 6;
            if (mod == 0) {
                files = new ArrayList<FileInfo>();
                pageOffsetIndex++;
            }
            files.add(list.get(i));
            // A page is closed after its sixth file or at the last file of list, so only the final
            // page can hold fewer than six; an empty list adds no pages.
            if (mod == 5 || i == list.size() - 1) {
                FileItemBinder pageBinder = new FileItemBinder(files, moduleName, pageOffset + pageOffsetIndex);
                pages.add(pageBinder);
            }
        }
    }

    /**
     * An empty pages list is skipped, because isLastPageFull reports it as full.
     */
    private void removeLastPartialPage() {
        if (!isLastPageFull()) {
            int size = pages.size();
            pages.remove(size - 1);
        }
    }

    @Override
    protected void bindListeners() {
        flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
            @Override
            public void onViewFlipped(View view, int position) {
                // remain counts the current page and those after it. With 9 pages, flipping to
                // position 6 gives 3 and starts the next request; loadPages ignores repeat calls
                // while one is running.
                int remain = pages.size() - position;
                // 分页前预加载
                if (remain <= 3) {
                    loadPages();
                }

                // On the last page, with a request still out, the dialog holds the user until the
                // callback dismisses it.
                if (remain == 1 && loading) {
                    LoadingDialog.show(ACT_File.this, "");
                }
            }
        });

        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action with a non-empty trimmed keyword is consumed. Other
                // actions, or an empty box, return false and leave the current pages in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        KeyboardUtils.hideKeyboard(ACT_File.this);
                        resetPages();
                        loadPages();
                        return true;
                    }
                }
                return false;
            }
        });

        VoiceInputHelper voiceHelper = new VoiceInputHelper(this);
        voiceHelper.attach(voiceButton, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String result) {
                // getSelectionStart and getSelectionEnd return -1 when there is no selection and
                // may come in either order. They are clamped to 0 and sorted, and the recognized
                // text then replaces the selected range, or is inserted at the cursor when the
                // range is empty.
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
    protected int getContentLayoutId() {
        return R.layout.act_file;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case org.apache.cordova.R.id.layout_title_left:
                onBackPressed();
                break;
            case org.apache.cordova.R.id.layout_title_right:
                showCategoryMenu();
                break;
            case R.id.btn_search:
                // Same rule as the editor action: an empty trimmed keyword leaves the current
                // pages untouched.
                keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    KeyboardUtils.hideKeyboard(ACT_File.this);
                    resetPages();
                    loadPages();
                }

                break;
        }
    }

    /**
     * A new list and adapter replace the old ones and the flip view returns to the first page.
     * loading is cleared so the following loadPages is not blocked by a request still out, whose
     * response the new serial then discards. That loadPages also sees zero pages, so getPageIndex
     * resets pageOffset to 0.
     */
    private void resetPages() {
        pages = new ArrayList<FileItemBinder>();
        pageAdapter = new FileListAdapter(this, pages);
        flipView.setAdapter(pageAdapter);
        flipView.setSelection(0);
        loading = false;
    }


    private void showCategoryMenu() {
        if (categories != null && categories.size() > 0) {
            // The menu is built once, on first open, from the categories present then; later opens
            // reuse it unchanged.
            if (categoryMenu == null) {
                categoryMenu = new ListPopupWindow(ACT_File.this);

                categoryMenuItems = new ArrayList<MenuItem2>();
                if (categories != null && categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        OrganNode option = categories.get(i);
                        String label = option.organName;
                        // A non-empty organCode other than "0" is shown in parentheses after the
                        // name. The item id is the index into categories that selectCategory reads
                        // back.
                        if (!TextUtils.isEmpty(option.organCode) && !option.organCode.equals("0")) {
                            label += "(最新" + option.organCode + ")";
                        }
                        categoryMenuItems.add(new MenuItem2(i, label, 0, false));
                    }
                }
                categoryMenuAdapter = new MenuListAdapter(ACT_File.this, categoryMenuItems);
                categoryMenu.setAdapter(categoryMenuAdapter);
                categoryMenu.setAnchorView(titleRoot);

                float menuWidth = ACT_File.this.getResources().getDimension(R.dimen.menu_width);
                float offset = ACT_File.this.getResources().getDimension(R.dimen.menu_horizontaloffset);
                int verticalOffset = -(int) ACT_File.this.getResources().getDimension(R.dimen.menu_verticaloffset);
                // Places the menu's right edge offset away from the screen's right edge. With a
                // 1080px screen, a 480px menu and a 24px offset, the menu starts at 576px. The
                // vertical dimension is applied negated.
                int horizontalOffset = (int) (DensityUtil2.getScreenWidth(ACT_File.this) - menuWidth - offset);
                categoryMenu.setWidth((int) menuWidth);
                categoryMenu.setHorizontalOffset(horizontalOffset);
                categoryMenu.setVerticalOffset(verticalOffset);
                categoryMenu.setModal(true);
                categoryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (categoryMenu != null) {
                            categoryMenu.dismiss();
                        }
                        if (categoryMenuAdapter != null) {
                            MenuItem2 item = categoryMenuAdapter.getItemAt(i);
                            if (item != null) {
                                selectCategory(item.getId());
                            }
                        }
                    }
                });
            }
            categoryMenu.show();
        }
    }

    private void selectCategory(int i) {
        OrganNode option = categories.get(i);
        // Picking the category already active does nothing. Any other choice makes its name the
        // title, clears the keyword and reloads from the first page under the new condition.
        if (option.type.equals(orgType)
                && option.organId.equals(orgId)) {

        } else {
            orgType = option.type;
            orgId = option.organId;
            titleText.setText(option.organName);
            keyword = "";

            resetPages();
            loadPages();
        }
    }
}
