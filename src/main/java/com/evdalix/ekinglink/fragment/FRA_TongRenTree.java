/*
 * Shows a department tree in a ListView, starting from one disabled root built from string
 * resources and loading each level on demand. initData clicks the root through the adapter. A
 * click on a disabled node calls loadChildren, which sends a GroupListRequest through
 * SoapRequestTask for the parent's path and passes the returned departments to buildTree.
 * buildTree attaches them as collapsed, disabled children one level deeper, enables the parent or
 * marks it a leaf, and hands the parent back to the adapter as clicked. Node events are forwarded
 * to treeListener when it is set.
 */
package com.evdalix.ekinglink.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.TongrenTreeAdapter;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.TreeNode;
import com.evdalix.ekinglink.request.GroupListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 生成通仁树
 */
public class FRA_TongRenTree extends FRA_Base
        implements AdapterView.OnItemClickListener, TongrenTreeAdapter.OnNodeClickListener {

    private ListView listView;
    private View loadingView;
    private TongrenTreeAdapter treeAdapter;
    /**
     * When non-null, receives each parent, leaf and disabled click after this fragment has handled
     * it.
     */
    private TongrenTreeAdapter.OnNodeClickListener treeListener;
    /**
     * Set only for the click made from initData, and reset by the first onParentClicked or
     * onLeafClicked, so that a parent click is not passed to treeListener.
     */
    private boolean suppressExpand = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_fra_tongrentree;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        listView = (ListView) contentView.findViewById(R.id.listview_tongren_tree);
        loadingView = contentView.findViewById(R.id.tree_progress_loading);
    }

    @Override
    protected void initData() {
        ArrayList<TreeNode> treeNodes = new ArrayList<>();
        DepartmentNode departmentNode = new DepartmentNode();
        departmentNode.setNodeId(context.getString(R.string.contact_default_nodeid));
        departmentNode.setTitle(context.getString(R.string.contact_default_nodename));

        // A single disabled root at depth 1, built from string resources; disabled nodes get
        // their children loaded in onDisabledClicked.
        TreeNode rootNode = new TreeNode();
        rootNode.setData(departmentNode);
        rootNode.setEnabled(false);
        rootNode.setDepth(1);
        rootNode.setCollapsed(true);
        rootNode.setParent(null);
        treeNodes.add(rootNode);

        treeAdapter = new TongrenTreeAdapter(getActivity(), treeNodes);
        treeAdapter.setListener(this);
        listView.setAdapter(treeAdapter);

        // The spinner starts hidden; the root click below shows it again through loadChildren.
        hideLoading();
        setLoadingState(false);
        suppressExpand = true;
        // Clicks the root from code to load the first level. suppressExpand is set just before so
        // a parent callback from this click is not passed on.
        treeAdapter.clickNodeAt(0);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 根据parent去加载子节点
     *
     * @param parent        父节点
     * @param showLoading   显示加载动画
     */
    public void loadChildren(final TreeNode parent, final boolean showLoading) {
        // Each callback undoes the same showLoading choice, so the view shown here is the one
        // hidden there.
        if(showLoading){
            showLoading();
        }else{
            setLoadingState(true);
        }

        // Only a successful GroupListRequest builds the tree; failure and error just stop loading,
        // so the node stays disabled with no children.
        SoapRequestTask taskSoap = new SoapRequestTask(getActivity(), new SoapRequestTask.RequestListener() {

            @Override
            public void onSuccess(ApiRequest apiRequest) {
                if(showLoading){
                    hideLoading();
                }else{
                    setLoadingState(false);
                }

                if(apiRequest instanceof GroupListRequest){
                    GroupListRequest request = (GroupListRequest)apiRequest;
                    ArrayList<DepartmentNode> nodeList = request.getList();
                    FRA_TongRenTree.this.buildTree(parent, nodeList);
                }
            }

            @Override
            public void onFailure() {
                if(showLoading){
                    hideLoading();
                }else{
                    setLoadingState(false);
                }
            }

            @Override
            public void onError() {
                if(showLoading){
                    hideLoading();
                }else{
                    setLoadingState(false);
                }
            }

        });
        // A null parent uses the fixed id "1"; otherwise the parent's DepartmentNode path is sent,
        // not its node id.
        String parentNodeid = "1";
        if((parent != null)){
            // Every node this class builds holds a DepartmentNode, so the cast holds for them.
            parentNodeid = ((DepartmentNode)parent.getData()).getPath();
        }
        taskSoap.start(new GroupListRequest(getActivity(), parentNodeid));
    }

    /**
     * 根据parent及nodes 生成出树
     * @param parent   父节点
     * @param nodes    子节点，为null或为空时表示为叶子
     */
    public void buildTree(TreeNode parent, List<DepartmentNode> nodes){
        // With no parent, the returned departments become depth-0 nodes in the adapter. An
        // empty or null list leaves the adapter's nodes untouched.
        if(parent == null){//  设置root
            if(nodes != null && nodes.size() > 0){
				List<TreeNode> treeNodes = new ArrayList<>();
				for(DepartmentNode nodeData : nodes){
					TreeNode node = new TreeNode();
                    node.setData(nodeData);
                    node.setEnabled(false);
                    node.setDepth(0);
                    node.setCollapsed(true);
                    node.setParent(null);
                    treeNodes.add(node);
                }
				treeAdapter.setNodes(treeNodes, false);
			}
        }else{
            // The child list is created once and emptied on reload, so loading a node twice does
            // not duplicate its children.
            if (parent.getChildren() == null) {
                parent.setChildren(new ArrayList<TreeNode>());
            } else{
                //清空原有子列表
                parent.getChildren().clear();
            }
            // Once enabled, the parent no longer goes down the disabled path that loads children.
            parent.setEnabled(true);
            if (nodes != null && nodes.size() > 0) {
                List<TreeNode> treeNodes = new ArrayList<>();
                for(DepartmentNode nodeData : nodes){
                    TreeNode node = new TreeNode();
                    node.setData(nodeData);
                    node.setEnabled(false);
                    // A child is one level deeper than its parent; e.g. children of the root at 1
                    // get depth 2.
                    node.setDepth(parent.getDepth() + 1);
                    node.setCollapsed(true);
                    node.setParent(parent);
                    parent.getChildren().add(node);
                    treeNodes.add(node);
                }

                treeAdapter.setNodes(treeNodes, false);
            }else{
				//没有子节点时，标记为叶子节点
				 parent.setLeaf(true);
            }
            // Runs after the children or the leaf flag are set, so the adapter sees the parent as
            // it now is.
            treeAdapter.onNodeClicked(parent);
        }
        treeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        treeAdapter.clickNodeAt(position);
    }

    @Override
    public void onParentClicked(TreeNode node) {
        // The click made from initData is not passed on; the flag is then reset so later parent
        // clicks are.
        if (!suppressExpand) {
            if (treeListener != null) {
                treeListener.onParentClicked(node);
            }
        } else {
            suppressExpand = false;
        }
    }

    @Override
    public void onLeafClicked(TreeNode node) {
        // A leaf click also clears suppressExpand, so no later parent click is swallowed.
        suppressExpand = false;
        if (treeListener != null) {
            treeListener.onLeafClicked(node);
        }
    }

    @Override
    public void onDisabledClicked(TreeNode node) {
        // Disabled clicks load children with the full loading view before forwarding.
        loadChildren(node, true);
        if (treeListener != null) {
            treeListener.onDisabledClicked(node);
        }
    }

    public void setLoadingState(boolean loading) {

    }

}
