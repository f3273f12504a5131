/*
 * Lets the user walk a department tree one level at a time and mark departments as selected in the
 * host picker activity. The tree is made of DeptNode objects that start from a root with null
 * info. A level's children are either filled in advance from the intent's scope list or fetched
 * once with GroupListRequest and then kept in the node's children list. loadNode makes a node
 * current and shows its children in DeptAdapter, setting each row's selected flag from
 * pickerHost.isChecked. While the fragment is resumed it registers as a back-press interceptor, so
 * Back climbs to the parent level until the root or the close button is reached. When the intent
 * asks for member counts, DeptStaffLoader fetches them after a level loads and writes them into
 * the shown DepartmentNode objects.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.NameCount;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.request.GroupListRequest;
import com.evdalix.ekinglink.request.OrganRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>
 * Class description: 部门层级
 */
public class FRA_ContactsPicker_Dept extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener, ACT_ContactsPicker.BackPressInterceptor {
    private DeptAdapter deptAdapter;
    private ProgressBar progressBar;
    private CheckBox selectAllBox;
    /**
     * The root node has null info and no parent: loadNode then requests the top level with id "1",
     * setCurrentNode shows the generic title, and onBackIntercepted stops climbing here.
     */
    private DeptNode currentNode = DeptNode.create(null, null);
    private View selectAllLayout;
    private TextView rightTitle;
    /**
     * Assigned in onAttach only when the activity implements PickerSelection; loadNode and its
     * callback check it for null, while the other methods use it directly.
     */
    private PickerIntents.PickerSelection pickerHost;
    /**
     * Set by the close button just before onBackPressed, so onBackIntercepted returns false and
     * the activity handles Back instead of this fragment moving up one level.
     */
    private boolean closing = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            this.pickerHost = ((PickerIntents.PickerSelection) getActivity());
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        progressBar = contentView.findViewById(R.id.progress_loading);
        selectAllBox = contentView.findViewById(R.id.check_select_all);
        selectAllLayout = contentView.findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(this);
        ListView listView = contentView.findViewById(R.id.listview);
        deptAdapter = new DeptAdapter(context);
        listView.setAdapter(deptAdapter);
        listView.setOnItemClickListener(this);

        // In single-replace mode the select-all row is hidden, so onClick's select-all branch
        // cannot be reached from the UI.
        if (pickerHost.isSingleReplaceSelect()) {
            selectAllLayout.setVisibility(View.GONE);
        } else  {
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // 按限定范围设置数据源
        List<PickerIntents.ProfileUserItem> deptScopeList = PickerIntents.getDeptScopeList(getActivity().getIntent());
        // A non-empty scope list pre-fills the root's children, so the first loadNode(root) from
        // onResume takes the cached branch, shows only these departments and sends no top-level
        // request.
        if (deptScopeList != null && !deptScopeList.isEmpty()) {
            for (PickerIntents.ProfileUserItem item : deptScopeList) {
                DeptNode.create(item.getDepartmentNode(), currentNode);
            }
        }
    }

    @Override
    protected void initListeners() {
        // The right-hand title view belongs to the activity, so this fragment shows it in onResume
        // and hides it again in onPause.
        rightTitle = getActivity().findViewById(R.id.text_title_right);
        rightTitle.setTextColor(getResources().getColorStateList(R.color.main_action_color_selector));
        rightTitle.setText(getString(R.string.common_close));
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so Back is intercepted only while this
        // page is in front.
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).addBackPressInterceptor(this);
        }
        rightTitle.setVisibility(View.VISIBLE);
        // Reloads the current level on each resume; for a level already loaded, this only re-reads
        // each row's selected flag from the host.
        loadNode(currentNode);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).removeBackPressInterceptor(this);
        }
        rightTitle.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_dept;
    }

    @Override
    public boolean onBackIntercepted() {
        // Example: on a second-level department, Back loads the parent, which is already cached so
        // no request is sent, and returns true; at the root, parent is null and false lets the
        // activity handle Back.
        if (!closing && currentNode.parent != null) {
            loadNode(currentNode.parent);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == selectAllLayout) {
            // The box is flipped first and then read, so checked is the new state that every row
            // is pushed toward.
            selectAllBox.setChecked(!selectAllBox.isChecked());
            boolean checked = selectAllBox.isChecked();

            // 给当前列表显示的内容全选
            for (DeptNode node : deptAdapter.getNodes()) {
                // Rows whose host state already equals the target are skipped, because
                // toggleSelection would flip them the wrong way.
                if (checked == pickerHost.isChecked(node.info.getNodeId())) {
                    // 跳过已选中或未选中的项
                    continue;
                }

                // A row's flag changes only when pickerHost.toggleSelection returns true for it.
                if (pickerHost.toggleSelection(new PickerIntents.ProfileUserItem(node.info))) {
                    node.selected = checked;
                }
            }

            // Rows are re-bound, and bindItem clears the select-all box again if any row is still
            // unselected.
            deptAdapter.notifyDataSetChanged();
        } else if (view == rightTitle) {
            this.closing = true;
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap on the row toggles the department itself; drilling down goes through the
        // text_dept_tree button set up in bindItem.
        DeptNode node = (DeptNode) parent.getItemAtPosition(position);
        LifecycleTracker.reportEvent("通过机构选择", "");
        PickerIntents.ProfileUserItem profileUserItem = new PickerIntents.ProfileUserItem(node.info);
        // The flag toggles only when pickerHost.toggleSelection returns true for this department.
        if (pickerHost.toggleSelection(profileUserItem)) {
            node.selected = !node.selected;
        }

        // Only a department that has just become selected removes its members, leaving the
        // department itself as the selection.
        if (node.selected) {
            // Iterates over a copy because toggleSelection() is called inside the loop and can change the
            // host's included items.
            for (PickerIntents.PickerItem item : new ArrayList<>(pickerHost.getIncludedItems())) {
                if (PickerIntents.isProfileItem(item)) {
                    if (node.info.isAncestorOf(((PickerIntents.ProfileUserItem)item).getDepartmentNode())) {
                        // 选中机构时，取消选中已选中的机构成员
                        pickerHost.toggleSelection(item);
                    }
                }
            }
        }

        // The toggles above can change the host state of other visible rows, so every row is
        // re-read from the host rather than patched one by one.
        for (DeptNode deptNode : deptAdapter.getNodes()) {
            deptNode.selected = pickerHost.isChecked(deptNode.info.getNodeId());
        }

        deptAdapter.notifyDataSetChanged();
    }

    /**
     * Root uses the generic picker title; any other node shows its own department title.
     */
    private void setCurrentNode(DeptNode node) {
        this.currentNode = node;
        if (node.info != null) {
            getActivity().setTitle(node.info.getTitle());
        } else {
            getActivity().setTitle(getString(R.string.picker_dept));
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * Children already in the tree are reused without a request. An empty children list always
     * triggers GroupListRequest, so a department that returned no children is asked for again on
     * each visit.
     */
    private void loadNode(final DeptNode node) {
        if (!node.children.isEmpty()) {
            List<DeptNode> nodes = node.children;
            for (DeptNode deptNode : nodes) {
                deptNode.selected = false;
                // Flags are first reset to false so rows deselected elsewhere while this level was
                // hidden do not stay marked.
                if (pickerHost != null && pickerHost.isChecked(deptNode.info.getNodeId())) {
                    deptNode.selected = true;
                }
            }
            setCurrentNode(node);
            deptAdapter.replaceAll(nodes);
        } else {
            showProgress();
            GroupListRequest request;
            if (node.info == null) {
                // 加载顶级机构
                request = new GroupListRequest(getContext(), "1");
            } else {
                request = new GroupListRequest(getContext(), node.info.getNodeId());
            }

            new SoapRequestTask(getActivity(), new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest request) {
                    if (request instanceof GroupListRequest) {
                        List<DeptNode> tempList = new ArrayList<>();
                        for (DepartmentNode departmentNode : ((GroupListRequest) request).getList()) {
                            // DeptNode.create also appends the new node to node.children, which
                            // fills the cache that the next loadNode of this node will use.
                            DeptNode deptNode = DeptNode.create(departmentNode, node);
                            if (pickerHost != null && pickerHost.isChecked(departmentNode.getNodeId())) {
                                deptNode.selected = true;
                            }
                            tempList.add(deptNode);
                        }

                        // This branch runs only when node.children was empty, so node.children now
                        // holds exactly the nodes in tempList.
                        if (PickerIntents.isShowDeptMemberCount(getActivity().getIntent())) {
                            List<DepartmentNode> nodeInfoList = new ArrayList<>();
                            for (DeptNode deptNode : node.children) {
                                nodeInfoList.add(deptNode.info);
                            }

                            new DeptStaffLoader(nodeInfoList).loadMemberCounts(FRA_ContactsPicker_Dept.this);
                        }

                        setCurrentNode(node);
                        // The root has no info, so only real departments get their child count
                        // stored.
                        if (node.info != null) {
                            // The child count is stored. A department that returned 0
                            // children gets child count 0, and bindItem then hides the drill-down button
                            // on its row in the parent list.
                            node.info.setChildCount(tempList.size());
                        }
                        deptAdapter.replaceAll(tempList);
                        hideProgress();
                    }
                }

                @Override
                public void onFailure() {
                    // Failure and error only hide the spinner; the current node and list stay as
                    // they were, so the user can try again.
                    hideProgress();
                }

                @Override
                public void onError() {
                    hideProgress();
                }
            }).start(request);
        }
    }

    /**
     * Tree node for one department row. The constructor links the new node into its parent's
     * children, so building a child with a parent is enough to attach it to the tree.
     */
    private static class DeptNode {
        /**
         * Row copy of the host's checked state for this department, refreshed from pickerHost in
         * loadNode and onItemClick.
         */
        boolean selected;
        final DeptNode parent;
        final List<DeptNode> children;
        final DepartmentNode info;

        private DeptNode(DepartmentNode info, DeptNode parentNode) {
            this.info = info;
            this.parent = parentNode;
            this.children = new ArrayList<>();
            this.selected = false;
            if (parentNode != null) {
                parentNode.children.add(this);
            }
        }

        static DeptNode create(DepartmentNode info, DeptNode parentNode) {
            return new DeptNode(info, parentNode);
        }
    }

    private class DeptAdapter extends SimpleListAdapter<DeptNode> {
        public DeptAdapter(Context context) {
            super(context, R.layout.item_picker_dept);
        }

        /**
         * Returns the list the adapter currently displays, which is what select-all and
         * onItemClick walk through.
         */
        public List<DeptNode> getNodes() {
            return items;
        }

        @Override
        protected void bindItem(ViewHolder holder, final DeptNode node) {
            holder.setText(R.id.text_title, node.info.getTitle());
            holder.setChecked(R.id.check_select, node.selected);
            // A selected department cannot be opened, so the user cannot pick members inside a
            // department that is already selected as a whole.
            holder.findView(R.id.text_dept_tree).setEnabled(!node.selected);
            if (node.info != null) {
                // Locked or excluded departments keep their row but their checkbox is disabled.
                boolean disabled = pickerHost.isLocked(node.info.getNodeId())
                        || pickerHost.isExcluded(node.info.getNodeId());
                holder.findView(R.id.check_select).setEnabled(!disabled);
            }

            if (PickerIntents.isShowDeptMemberCount(getActivity().getIntent())) {
                // memberCount holds the member count. A negative value means no count is loaded yet,
                // so the number is hidden.
                holder.setVisible(R.id.text_count, node.info.getMemberCount() >= 0);
                holder.setText(R.id.text_count, "(" + node.info.getMemberCount() + ")");
            } else {
                holder.setVisible(R.id.text_count, false);
            }

            // The separator line is hidden under the last row only.
            if (holder.getPosition() == getCount() - 1) {
                holder.setVisible(R.id.view_line, false);
            } else {
                holder.setVisible(R.id.view_line, true);
            }

            // Binding any unselected row unchecks the select-all box; it is checked again only by
            // a tap on the select-all row.
            if (!node.selected) {
                selectAllBox.setChecked(false);
            }

            // A child count of 0 hides the drill-down button; this is set in loadNode's callback
            // once a department returned no children.
            holder.setVisible(R.id.text_dept_tree, node.info.getChildCount() != 0);
            holder.setOnClickListener(R.id.text_dept_tree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNode(node);
                }
            });
        }
    }

    /**
     * Fetches member counts for departments whose memberCount is negative and writes them into the
     * same DepartmentNode objects the adapter shows.
     */
    private static class DeptStaffLoader {
        /**
         * The same DepartmentNode objects held in the DeptNode.info fields, so setMemberCount
         * changes what the adapter shows without copying.
         */
        private List<DepartmentNode> departments;

        DeptStaffLoader(List<DepartmentNode> departments) {
            this.departments = departments;
        }

        /**
         * Only departments whose count is still negative are sent, identified by path; on success
         * each returned NameCount is matched to the first department whose path equals its name.
         */
        public void loadMemberCounts(final FRA_ContactsPicker_Dept dept) {
            List<String> pathList = new ArrayList<>();
            for (final DepartmentNode info : departments) {
                if (info.getMemberCount() < 0) {
                    pathList.add(info.getPath());
                }
            }

            new SoapRequestTask(dept.getContext(), new SoapRequestTask.RequestListener() {
                @Override
                public void onSuccess(ApiRequest request) {
                    if (request instanceof OrganRequest) {
                        for (NameCount nameCount : ((OrganRequest) request).getList()) {
                            for (DepartmentNode info : departments) {
                                if (info.getPath().equals(nameCount.getName())) {
                                    info.setMemberCount(nameCount.getCount());
                                    break;
                                }
                            }
                        }

                        // Failure and error are ignored, so unmatched counts stay negative and
                        // bindItem keeps the number hidden.
                        dept.deptAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onError() {
                }
            }).start(new OrganRequest(dept.getContext(), pathList));
        }
    }
}
