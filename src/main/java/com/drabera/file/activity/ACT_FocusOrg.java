/*
 * Screen for managing followed organizations. A header holds a tag container of followed organs,
 * and the list below shows grouped organs that can still be followed, or search results once
 * search mode is on. loadData fills the header from stored orgs and the groups from the local
 * store, or from the server when the store has none. Tapping an organ in the list adds it to the
 * header with a flying animation, and crossing out a header tag returns the organ to its group.
 * Leaving by back or by a tag tap compares the comma-joined non-static IDs with originalIds, saves
 * through FileLoader only when they differ, and returns the tapped organ's ID as the result.
 */
package com.drabera.file.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.highlight.HighLight;
import com.evdalix.ekinglink.widget.highlight.shape.HighLightShape;
import com.evdalix.ekinglink.widget.highlight.shape.TagHighLightShape;
import com.evdalix.ekinglink.widget.highlight.tip.EditTipOptions;
import com.evdalix.ekinglink.widget.highlight.tip.HighLightTipOptions;
import com.evdalix.ekinglink.widget.tagview.TagContainerLayout;
import com.evdalix.ekinglink.widget.tagview.TagView;
import com.drabera.file.adapter.OrgTagAdapter;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.javabean.OrganGroup;
import com.drabera.file.javabean.OrganInfo;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

public class ACT_FocusOrg extends ACT_Base implements View.OnClickListener {

    private ListView listView;
    private View headerView;
    private TextView editButton;
    private TagContainerLayout tagContainer;
    private TextView hintView;

    private LinearLayout searchLayout;
    private Button searchButton;
    private EditText searchEditText;

    private View emptyView;

    /**
     * Groups shown in the main list. The group whose id is "0" is placed first; performSearch and
     * restoreTag also read and change these groups.
     */
    private List<OrganGroup> groups;
    private OrgTagAdapter tagAdapter;
    /**
     * Organs shown as header tags, in load and add order. Drags do not reorder this list, so code
     * that maps a tag back to its organ matches by name.
     */
    private OrganGroup selectedGroup;

    /**
     * Comma-joined IDs of non-static followed organs as loaded; commitSelection compares against
     * it to decide whether anything must be saved.
     */
    private StringBuilder originalIds;

    /**
     * True while cross marks and dragging are on; plain tag taps are ignored in this state.
     */
    private boolean editing = false;
    /**
     * Set when a long press enlarges a tag in edit mode; the next scroll state change clears it
     * and re-applies the cross setting.
     */
    private boolean crossPending = false;

    /**
     * Backing list for searchAdapter, which is built with its flag set to true, unlike tagAdapter.
     */
    private List<OrganGroup> searchResults;
    private OrgTagAdapter searchAdapter;
    /**
     * Set by enterSearchMode; nothing in this class sets it back to false.
     */
    private boolean searchMode = false;

    /**
     * Count of static (fixed) organs among the header tags, counted by loadSelectedOrgs; the first
     * staticCount tag positions are treated as the fixed ones.
     */
    private int staticCount;
    /**
     * Guide overlay, created only on the first visit; onBackPressed closes it before doing
     * anything else.
     */
    private HighLight highLight;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_file_focus_org;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.file_focus_more));
        listView = (ListView) contentView.findViewById(R.id.list_tagview);
        titleRightImage.setImageResource(R.drawable.ic_menu_search_blue);
        int padding = DensityUtil2.dip2px(this, 2.0f);
        titleRightImage.setPadding(padding, padding, padding, padding);
        titleRightImage.setVisibility(View.VISIBLE);

        // The empty view is a list footer so it scrolls with the rows; it stays hidden until a
        // search finds nothing.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_file_search_org_empty, null);
        listView.addFooterView(emptyView);
        emptyView.setVisibility(View.GONE);

        headerView = LayoutInflater.from(this).inflate(R.layout.view_file_focus_org, null);
        editButton = (TextView) headerView.findViewById(R.id.text_tag_edit);
        hintView = (TextView) headerView.findViewById(R.id.text_tag_hint);
        tagContainer = (TagContainerLayout) headerView.findViewById(R.id.layout_tagview);

        // The header is added before loadData sets an adapter, which older Android versions
        // require for header views.
        listView.addHeaderView(headerView);

        searchLayout = (LinearLayout) contentView.findViewById(R.id.layout_search);
        searchButton = (Button) contentView.findViewById(R.id.btn_search);
        searchEditText = (EditText) contentView.findViewById(R.id.searchEditText);

        ImageView voiceImage = (ImageView) contentView.findViewById(R.id.img_voiceinput);
        VoiceInputHelper helper = new VoiceInputHelper(this);
        helper.attach(voiceImage, getBlurLayout(), new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String text) {
                // Recognized text replaces the current selection, or is inserted at the cursor
                // when the selection is collapsed. A negative selection is clamped to 0, and
                // min/max handles a reversed one: a selection from 5 back to 2 replaces characters
                // 2 to 5.
                int start = Math.max(searchEditText.getSelectionStart(), 0);
                int end = Math.max(searchEditText.getSelectionEnd(), 0);
                searchEditText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    protected void loadData() {
        // Both adapters are built here, but only tagAdapter is attached; searchAdapter is swapped
        // in by enterSearchMode.
        groups = new ArrayList<>();
        tagAdapter = new OrgTagAdapter(this, R.layout.item_file_org_tag, groups, false);
        listView.setAdapter(tagAdapter);

        searchResults = new ArrayList<>();
        searchAdapter = new OrgTagAdapter(this, R.layout.item_file_org_tag, searchResults, true);

        applyFilter("");
    }

    /**
     * With an empty keyword the header is reloaded first, so selectedGroup is ready when showOrgs
     * marks followed organs. tryLoadLocalOrgs returns true for any non-empty keyword, so the
     * server is asked only when the keyword is empty and the store has no groups.
     */
    private void applyFilter(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            loadSelectedOrgs();
        }
        if (!tryLoadLocalOrgs(keyword)) {
            fetchOrgsFromServer(keyword);
        }
    }

    private void fetchOrgsFromServer(final String keyword) {
        // The blocking dialog is dismissed in every callback, whether the load succeeds, comes
        // back empty or fails.
        LoadingDialog.showNow(this, "", false);
        FileLoader.loadFolderList(this, keyword, new FileLoader.FolderListCallback() {
            @Override
            public void onSuccess(List<OrganGroup> groups) {
                showOrgs(groups, keyword);
                LoadingDialog.dismiss();
            }

            @Override
            public void onEmpty() {
                LoadingDialog.dismiss();
                ToastHelper.getInstance().showToast(ACT_FocusOrg.this.getString(R.string.no_app_data_list));
            }

            @Override
            public void onFailure() {
                LoadingDialog.dismiss();
                ToastHelper.getInstance().showToast(ACT_FocusOrg.this.getString(R.string.file_error));
            }
        });
    }

    private boolean tryLoadLocalOrgs(String keyword) {
        // Non-empty keywords are reported as handled without loading anything.
        if (!TextUtils.isEmpty(keyword)) {
            return true;
        }
        List<OrganGroup> allTags = HnaFileDao.getTagGroups();
        // Keep only organs that are neither followed nor fixed
        for (int i = 0; i < allTags.size(); i++) {
            OrganGroup group = allTags.get(i);
            // Organs are copied out and the group's own list is refilled, so the same list object
            // holds the filtered result.
            List<OrganInfo> tempTags = new ArrayList<>();
            tempTags.addAll(group.organs);
            group.organs.clear();
            for (int j = 0; j < tempTags.size(); j++) {
                if (!tempTags.get(j).isAttent() && !tempTags.get(j).isStatic()) {
                    group.organs.add(tempTags.get(j));
                }
            }
        }
        // A group left with no organs after filtering still counts, so false comes back only when
        // the store has no groups at all.
        if (!allTags.isEmpty()) {
            showOrgs(allTags, keyword);
            return true;
        }
        return false;
    }

    private void showOrgs(List<OrganGroup> organGroups, String keyword) {
        headerView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(keyword)) {
            for (int i = 0; i < organGroups.size(); i++) {
                OrganGroup group = organGroups.get(i);
                // The group with id "0" goes first and starts selected.
                if (group.id.equals("0")) {
                    group.selected = true;
                    groups.add(0, group);
                    tagAdapter.add(0, group);
                } else {
                    groups.add(group);
                    tagAdapter.add(group);
                }
            }
            // Marks organs in the main groups that are already in selectedGroup.
            refreshAttentionState(groups, tagAdapter);
        } else {
            try {
                // A search result arrives as a single group at index 0. An empty list throws here,
                // and the catch leaves the views unchanged.
                if (organGroups.get(0).organs.isEmpty()) {
                    searchResults.clear();
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Results are appended, not replaced; performSearch clears them first, and
                    // restoreTag calls in only when they are empty.
                    searchResults.addAll(organGroups);
                    searchAdapter.addAll(organGroups);
                    refreshAttentionState(searchResults, searchAdapter);
                    emptyView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showHighlightGuide();
    }

    private void showHighlightGuide() {
        // The flag is cleared before scheduling, so the guide shows at most once across launches.
        // The 300 ms delay lets layout settle before isShown and the screen position are read, and
        // only targets that are visible get a highlight.
        if (AppSettings.isFirstFocusOrg(this)) {
            AppSettings.setFirstFocusOrg(this, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    highLight = new HighLight(ACT_FocusOrg.this);
                    if (editButton.isShown()) {
                        highLight.addHighLight(editButton, R.layout.view_org_case_edit, new HighLightShape(60.0f), new EditTipOptions());
                    }
                    if (isTagViewOnScreen()) {
                        TagView tagView = tagAdapter.getTagView();
                        highLight.addHighLight(tagView, R.layout.view_org_case_list, new TagHighLightShape(60.0f), new HighLightTipOptions());
                    }
                    highLight.show();
                }
            }, 300);
        }
    }

    /**
     * Builds selectedGroup and the header tags from stored orgs, skipping "care" entries. With no
     * stored rows, selectedGroup and originalIds start empty and nothing else is set.
     */
    private void loadSelectedOrgs() {
        List<FileOrgInfo> dbItems = HnaFileDao.getOrgs();
        selectedGroup = new OrganGroup();
        selectedGroup.organs = new ArrayList<>();
        originalIds = new StringBuilder();
        if (!dbItems.isEmpty()) {
            List<String> tags = new ArrayList<>();
            // staticCount is reset only when stored rows exist.
            staticCount = 0;

            for (int i = 0; i < dbItems.size(); i++) {
                FileOrgInfo dbItem = dbItems.get(i);
                if (dbItem.getOrgType().equals("care")) {
                    continue;
                }
                // The index passed is the row index, which also counts skipped "care" rows.
                OrganInfo org = OrganInfo.getOrg(dbItem, i);
                selectedGroup.organs.add(org);
                if (org.isStatic()) {
                    staticCount++;
                } else {
                    // A comma goes before every ID but the first, so IDs 12 and 34 give "12,34".
                    // Static organs get a tag but no entry here.
                    if (!TextUtils.isEmpty(originalIds.toString())) {
                        originalIds.append(",");
                    }
                    originalIds.append(org.getOrganID());
                }
                tags.add(org.getOrganName());
            }

            tagContainer.setTags(tags);
            // staticCount is passed as the count of tags that cannot be dragged.
            tagContainer.setCannotDragCount(staticCount);

            // The hint is for edit mode only, so it is hidden after loading.
            hintView.setVisibility(View.INVISIBLE);
            updateEditButton();
        }
    }

    /**
     * The edit button shows only while at least one non-static organ is followed: three organs
     * with two static show it, two organs with both static hide it.
     */
    private void updateEditButton() {
        if (selectedGroup.organs.size() > staticCount) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when the adapter's tag view is shown and its top edge lies above the bottom of the
     * screen; the tag may still be only partly visible.
     */
    private boolean isTagViewOnScreen() {
        TagView tagView = tagAdapter.getTagView();
        if (tagView != null && tagView.isShown()) {
            int[] location = new int[2];
            tagView.getLocationOnScreen(location);
            int screenHeight = DensityUtil2.getScreenHeight(this);
            if (location[1] < screenHeight) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor's default handling run after the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                return false;
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the search box hides the header while there are no results.
                if (searchResults.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text empties the results but leaves the empty view as it was.
                if (TextUtils.isEmpty(s.toString())) {
                    searchResults.clear();
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        // Drag order needs no handling here; commitSelection reads the order straight from the
        // container.
        tagContainer.setOnDragListener(new TagContainerLayout.OnTagDragListener() {
            @Override
            public void onDragEnd(List<String> list) {
            }
        });

        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Outside edit mode a tap commits and closes, passing the tapped name so its organ
                // ID becomes the result.
                if (!editing) {
                    commitSelection(text);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {
                // A long press enters edit mode; in edit mode it enlarges a non-static tag and
                // flags crossPending for the scroll listener.
                if (!editing) {
                    enterEditMode();
                } else if (position >= staticCount) {
                    TagView tagView = tagContainer.getTagView(position);
                    tagView.setScaleX(1.2f);
                    tagView.setScaleY(1.2f);
                    crossPending = true;
                }
            }

            @Override
            public void onTagCrossClick(int position) {
                // The text is read before removal. Drags can reorder tags, so the organ is
                // removed from selectedGroup.organs by name rather than by position.
                String text = tagContainer.getTagText(position);
                // The organ goes back into its list group before the tag is removed.
                restoreTag(text);
                tagContainer.removeTag(position);
                for (int i = 0; i < selectedGroup.organs.size(); i++) {
                    if (selectedGroup.organs.get(i).getOrganName().equals(text)) {
                        selectedGroup.organs.remove(i);
                        break;
                    }
                }
            }
        });

        // One listener serves both adapters, so following an organ from search behaves like
        // following it from the main list.
        tagAdapter.setListener(addTagListener);
        searchAdapter.setListener(addTagListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (crossPending) {
                    crossPending = false;
                    tagContainer.setEnableCross(editing);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Does nothing when every followed organ is static. Otherwise it turns on cross marks and
     * dragging and greys the first staticCount tags to show they are fixed.
     */
    private void enterEditMode() {
        if (selectedGroup.organs.size() <= staticCount) {
            return;
        }
        editing = true;
        tagContainer.setEnableCross(true);
        tagContainer.setDragEnable(true);
        hintView.setVisibility(View.VISIBLE);
        editButton.setText(getString(R.string.common_done));
        for (int i = 0; i < staticCount; i++) {
            tagContainer.getTagView(i).setTagTextColor(getResources().getColor(R.color.cp_middle_grey));
        }
    }

    /**
     * Restores the static tags' colour, and updateEditButton may hide the button if every
     * non-static organ was crossed out.
     */
    private void exitEditMode() {
        editing = false;
        tagContainer.setEnableCross(false);
        tagContainer.setDragEnable(false);
        hintView.setVisibility(View.INVISIBLE);
        editButton.setText(getString(R.string.common_edit));
        for (int i = 0; i < staticCount; i++) {
            tagContainer.getTagView(i).setTagTextColor(getResources().getColor(org.apache.cordova.R.color.black));
        }
        updateEditButton();
    }

    @Override
    public void onBackPressed() {
        if (highLight != null && highLight.isShowing()) {
            highLight.remove();
            return;
        }
        // Plain back carries no tapped organ, so the screen closes with no result unless the IDs
        // changed.
        commitSelection("");
    }

    // Saves the followed organs if their order or selection changed, then closes
    private void commitSelection(String position) {
        // Tags are walked in their current container order and each is matched to an organ by
        // name, so a drag alone changes the ID string. With originalIds "12,34", dragging the
        // second tag to the front gives "34,12" and triggers a save. Static organs add no ID.
        StringBuilder builder = new StringBuilder();
        List<String> tags = tagContainer.getTags();
        String selectedPos = "";
        int validCount = 0;
        for (int i = 0; i < tags.size(); i++) {
            for (int j = 0; j < selectedGroup.organs.size(); j++) {
                OrganInfo org = selectedGroup.organs.get(j);
                if (!TextUtils.isEmpty(position)) {
                    if (org.getOrganName().equals(position)) {
                        selectedPos = org.getOrganID();
                    }
                }
                if (tags.get(i).equals(org.getOrganName())) {
                    if (!org.isStatic()) {
                        if (validCount != 0) {
                            builder.append(",");
                        }
                        builder.append(selectedGroup.organs.get(j).getOrganID());
                        validCount++;
                    }
                    break;
                }
            }
        }
        // A change saves first and returns after the save succeeds; with no change, a tapped organ
        // is returned straight away, and otherwise the screen just closes.
        if (!originalIds.toString().equals(builder.toString())) {
            saveOrgSelection(builder.toString(), selectedPos);
        } else if (!TextUtils.isEmpty(selectedPos)) {
            returnResult(selectedPos);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On failure the dialog closes but the screen stays open, so the user can try again.
     */
    private void saveOrgSelection(String selectedIds, final String position) {
        LoadingDialog.showNow(this, "", false);
        LifecycleTracker.reportEvent("修改关注", "");
        FileLoader.checkStatus(this, selectedIds, 2, new FileLoader.StatusCallback() {
            @Override
            public void onSuccess() {
                ToastHelper.getInstance().showToast(ACT_FocusOrg.this.getString(R.string.common_action_succeed));
                LoadingDialog.dismiss();
                returnResult(position);
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().showToast(ACT_FocusOrg.this.getString(R.string.common_action_error));
                LoadingDialog.dismiss();
            }
        });
    }

    private void returnResult(String selectedStr) {
        Intent intent = new Intent();
        intent.putExtra("str_org_pos", selectedStr);
        // The superclass back handler is called directly so it does not re-enter this class's
        // commitSelection override.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private OrgTagAdapter.OnAttendListener addTagListener = new OrgTagAdapter.OnAttendListener() {
        @Override
        public void onAttend(OrganInfo organInfo, final TagView tagView) {
            // The organ is written to the store at once, while the order and the ID list are only
            // sent on commit.
            selectedGroup.organs.add(organInfo);
            tagContainer.addTag(organInfo.getOrganName());

            HnaFileDao.saveOrg(organInfo);
            updateEditButton();

            // In search mode the organ is also dropped from its group in the main list, matched by
            // tag ID against group id.
            if (searchMode) {
                for (int i = 0; i < groups.size(); i++) {
                    if (organInfo.getTagID().equals(groups.get(i).id)) {
                        groups.get(i).organs.remove(organInfo);
                        break;
                    }
                }
            }

            // Hide the new tag until the tapped tag has flown into its place
            final TagView targetTagView = tagContainer.getTagView(selectedGroup.organs.size() - 1);
            targetTagView.setVisibility(View.INVISIBLE);
            // The start rectangle is read now, before the tapped view is moved or the list
            // redraws.
            final Rect startRect = new Rect();
            tagView.getGlobalVisibleRect(startRect);
            tagView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTagToTarget(tagView, targetTagView, startRect);
                }
            }, 300);
        }
    };

    /**
     * Moves the tapped tag view into the root FrameLayout at its old screen position so it can fly
     * over every other view, then slides it to the target tag's position.
     */
    private void animateTagToTarget(final TagView sourceTag, final TagView targetTag, Rect sourceRect) {
        Rect targetRect = new Rect();
        targetTag.getGlobalVisibleRect(targetRect);

        // A top at or below 0 means the target is off screen, so it falls back to 56 dp from the
        // top.
        if (targetRect.top <= 0) {
            targetRect.top = DensityUtil2.dip2px(this, 56.0f);
        }

        if (sourceTag.getParent() != null) {
            ((ViewGroup) sourceTag.getParent()).removeView(sourceTag);
        }

        final FrameLayout rootView = (FrameLayout) getContentView().getRootView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sourceRect.width(), sourceRect.height());
        params.leftMargin = sourceRect.left;
        params.topMargin = sourceRect.top;
        rootView.addView(sourceTag, params);

        Logger2.debug("Tag Location: " + sourceRect + " --> " + targetRect);

        // The translation is the difference between the two positions: from (40, 600) to (120,
        // 200) it moves by (80, -400).
        TranslateAnimation animation = new TranslateAnimation(0, targetRect.left - sourceRect.left,
                0, targetRect.top - sourceRect.top);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reveals the real tag and drops the flying copy.
                targetTag.setVisibility(View.VISIBLE);
                rootView.removeView(sourceTag);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // setAnimation runs the animation once the newly added view is first drawn.
        sourceTag.setAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case org.apache.cordova.R.id.layout_title_left:
                onBackPressed();
                break;
            case org.apache.cordova.R.id.image_title_right:
                enterSearchMode();
                break;
            case R.id.btn_search:
                performSearch();
                break;
            case R.id.text_tag_edit:
                if (editing) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;
        }
    }

    /**
     * Swaps the list to the search adapter; the header stays because it belongs to the ListView.
     * The title icon is hidden, so search mode is entered once.
     */
    private void enterSearchMode() {
        searchLayout.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.INVISIBLE);
        setTitle(getString(R.string.file_search_org));
        searchEditText.setText("");
        searchResults.clear();
        searchAdapter.clear();
        listView.setAdapter(searchAdapter);
        searchMode = true;
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Clears every follow flag in the given groups, then sets it on each organ whose ID matches a
     * followed one. An empty list returns before notifying the adapter.
     */
    private void refreshAttentionState(List<OrganGroup> targetGroups, OrgTagAdapter adapter) {
        if (targetGroups.isEmpty()) {
            return;
        }
        for (int i = 0; i < targetGroups.size(); i++) {
            OrganGroup group = targetGroups.get(i);
            for (int j = 0; j < group.organs.size(); j++) {
                group.organs.get(j).setAttent(false);
            }
        }
        for (int i = 0; i < selectedGroup.organs.size(); i++) {
            OrganInfo org = selectedGroup.organs.get(i);
            for (int j = 0; j < targetGroups.size(); j++) {
                OrganGroup group = targetGroups.get(j);
                for (int k = 0; k < group.organs.size(); k++) {
                    OrganInfo groupOrg = group.organs.get(k);
                    if (groupOrg.getOrganID().equals(org.getOrganID())) {
                        groupOrg.setAttent(true);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void restoreTag(String organName) {
        // With no main groups, nothing is done, and the store record is not reset either.
        if (groups.isEmpty()) {
            return;
        }
        // The store record is reset to neither followed nor static and put back into its group,
        // matched by tag ID.
        OrganInfo org = HnaFileDao.findOrgByName(organName);
        org.setAttent(false);
        org.setStatic(false);
        HnaFileDao.saveOrg(org);
        Logger2.debug("TagID:" + org.getTagID() + " TagName:" + org.getOrganName());
        for (int i = 0; i < groups.size(); i++) {
            // Groups are matched by the organ's tag ID against group id.
            if (org.getTagID().equals(groups.get(i).id)) {
                groups.get(i).organs.add(org);
                break;
            }
        }
        tagAdapter.notifyDataSetChanged();

        // In search mode the organ also rejoins the results if its full or short name contains the
        // keyword. With no results yet, a one-group list is built so showOrgs shows it and hides
        // the empty view.
        if (searchMode) {
            String keyword = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                if (org.getOrganName().contains(keyword) || org.getShortOrganName().contains(keyword)) {
                    if (searchResults.isEmpty()) {
                        List<OrganGroup> emptySearchResult = new ArrayList<>();
                        OrganGroup adapterOrgGroup = new OrganGroup();
                        adapterOrgGroup.organs = new ArrayList<>();
                        adapterOrgGroup.organs.add(org);
                        emptySearchResult.add(adapterOrgGroup);
                        showOrgs(emptySearchResult, keyword);
                    } else {
                        searchResults.get(0).organs.add(org);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void performSearch() {
        // Searches only the groups already loaded, with no server call, matching the keyword as a
        // substring of the full or short name. Followed organs are not in these groups, so they
        // never appear in results.
        String keyword = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.getInstance().showToast(getString(R.string.file_search_hint));
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        searchResults.clear();
        searchAdapter.clear();

        LoadingDialog.showNow(this, "", false);
        OrganGroup searchGroup = new OrganGroup();
        searchGroup.organs = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            OrganGroup group = groups.get(i);
            for (int j = 0; j < group.organs.size(); j++) {
                OrganInfo org = group.organs.get(j);
                if (org.getOrganName().contains(keyword)) {
                    searchGroup.organs.add(org);
                } else if (org.getShortOrganName().contains(keyword)) {
                    searchGroup.organs.add(org);
                }
            }
        }
        // The result is always one group, which showOrgs checks at index 0; no match leaves it
        // empty and shows the empty view.
        List<OrganGroup> searchGroups = new ArrayList<>();
        searchGroups.add(searchGroup);
        showOrgs(searchGroups, keyword);
        LoadingDialog.dismiss();
    }
}
