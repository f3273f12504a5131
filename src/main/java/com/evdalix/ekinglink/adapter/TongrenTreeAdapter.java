/*
 * Flattens a tree of TreeNode objects into ListView rows, indenting each row by depth and letting
 * taps expand or collapse branches. allNodes holds every supplied node. rebuildVisible starts from
 * each node with no parent and fills visibleNodes depth-first, skipping the children of collapsed
 * nodes. getCount, getNode and getView all read visibleNodes, so any change to collapse state or
 * to allNodes must be followed by rebuildVisible and notifyDataSetChanged, as toggleExpanded and
 * setNodes do. Clicks enter through onNodeClicked, either directly or via clickNodeAt with a
 * visible row index.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.TreeNode;
import com.evdalix.ekinglink.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TongrenTreeAdapter extends BaseAdapter implements OnClickListener {
    /**
     * The current row order, refilled in place by rebuildVisible.
     */
    private ArrayList<TreeNode> visibleNodes = new ArrayList();
    /**
     * Non-root entries never start a walk, and children are reached through getChildren instead. A
     * child can therefore appear even if it is absent from this list.
     */
    private ArrayList<TreeNode> allNodes = new ArrayList();
    private int closedIcon;
    private Context context;
    /**
     * The pixel width of one indent level, fixed at construction from the closed icon's intrinsic
     * width, so each level shifts a row by one icon width.
     */
    private final int indentWidth;
    private int leafIcon;
    private OnNodeClickListener listener;
    private int openedIcon;

    public interface OnNodeClickListener {
        void onDisabledClicked(TreeNode treeNode);

        void onParentClicked(TreeNode treeNode);

        void onLeafClicked(TreeNode treeNode);
    }

    public long getItemId(int position) {
        return this.visibleNodes == null ? -1 : (long) position;
    }

    public Object getItem(int position) {
        return getNode(position);
    }

    /**
     * The given list object becomes allNodes, so later setNodes calls clear and append to the
     * caller's list. It must not be null, because rebuildVisible iterates it at once and leaves
     * the adapter ready to show rows.
     */
    public TongrenTreeAdapter(Context context, ArrayList<TreeNode> nodes) {
        this.context = context;
        this.allNodes = nodes;
        this.closedIcon = R.drawable.icon_tongren_treenode_closed;
        this.openedIcon = R.drawable.icon_tongren_treenode_opened;
        this.leafIcon = R.drawable.icon_tongren_treenode_leaf;
        this.indentWidth = BitmapUtils.getDrawableSafe(context, this.closedIcon).getIntrinsicWidth();
        rebuildVisible();
    }

    private int getIndentWidth() {
        return this.indentWidth;
    }

    public void setListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return this.visibleNodes == null ? 0 : this.visibleNodes.size();
    }

    public TreeNode getNode(int position) {
        return this.visibleNodes == null ? null : this.visibleNodes.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.visibleNodes == null) {
            return null;
        }
        TreeNode node = this.visibleNodes.get(position);
        if (convertView == null) {
            // A new row is inflated with no parent, and the padding set next is applied on every
            // call, so a recycled row takes the new node's indent.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tongren_tree, null);
        }
        // getDepth() sets the indent. For example, depth 2 with a 40px icon gives 80px of
        // left padding. Depth 0 gets none.
        convertView.setPadding(node.getDepth() * getIndentWidth(), 0, 0, 0);
        bindView(convertView, node);
        return convertView;
    }

    private void bindView(View convertView, TreeNode node) {
        ImageView icon = ViewHolderUtils.findViewCached(convertView, R.id.imageview_tongren_tree_icon);
        // Disabled nodes always show the closed icon, whatever their leaf or collapsed state.
        if (!node.isEnabled()) {
            icon.setImageResource(this.closedIcon);
        } else if (node.isLeaf()) {
            icon.setImageResource(this.leafIcon);
        } else {
            // The opened icon shows while isCollapsed() is false, which matches addVisible listing
            // children only in that state.
            icon.setImageResource(node.isCollapsed() ? this.closedIcon : this.openedIcon);
        }
        ((TextView) ViewHolderUtils.findViewCached(convertView, R.id.textview_tongren_tree_label)).setText(((DepartmentNode) node.getData()).getTitle());
    }

    /**
     * index is a visible row position, not an index into allNodes, and must be below getCount.
     */
    public void clickNodeAt(int index) {
        onNodeClicked(this.visibleNodes.get(index));
    }

    public void onNodeClicked(TreeNode node) {
        // Leaf nodes report onLeafClicked and never toggle. Other enabled nodes toggle
        // and then report onParentClicked.
        if (node.isEnabled()) {
            if (node.isLeaf()) {
                if (this.listener != null) {
                    this.listener.onLeafClicked(node);
                }
            } else {
                toggleExpanded(node);
                if (this.listener != null) {
                    this.listener.onParentClicked(node);
                }
            }
            // Runs for every enabled click, leaf or parent. A disabled click only reaches the
            // listener and causes no refresh.
            notifyDataSetChanged();
        } else if (this.listener != null) {
            this.listener.onDisabledClicked(node);
        }
    }

    /**
     * Only this node's flag flips, and its descendants keep their own flags, so reopening a branch
     * shows its subtree as it was left.
     */
    private void toggleExpanded(TreeNode node) {
        node.setCollapsed(!node.isCollapsed());
        rebuildVisible();
        notifyDataSetChanged();
    }

    /**
     * With clearOld false the nodes are appended, so adding the same root twice lists it and its
     * visible subtree twice.
     */
    public void setNodes(List<TreeNode> nodes, boolean clearOld) {
        if (clearOld) {
            this.allNodes.clear();
        }
        this.allNodes.addAll(nodes);
        rebuildVisible();
        notifyDataSetChanged();
    }

    public void rebuildVisible() {
        if (this.visibleNodes == null) {
            this.visibleNodes = new ArrayList();
        }
        // Clearing in place keeps the same list object that getNode and getView read.
        this.visibleNodes.clear();
        Iterator it = this.allNodes.iterator();
        while (it.hasNext()) {
            TreeNode node = (TreeNode) it.next();
            if (node.getParent() == null) {
                addVisible(node);
            }
        }
    }

    private void addVisible(TreeNode node) {
        this.visibleNodes.add(node);
        // Children are listed only while isCollapsed() returns false. The walk recurses to any
        // depth.
        if (!node.isCollapsed()) {
            List<TreeNode> children = node.getChildren();
            if (children != null && children.size() > 0) {
                Iterator it = children.iterator();
                while (it.hasNext()) {
                    addVisible((TreeNode) it.next());
                }
            }
        }
    }

    public void onClick(View v) {
        v.getTag();
    }
}
