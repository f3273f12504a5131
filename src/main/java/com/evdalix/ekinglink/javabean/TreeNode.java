package com.evdalix.ekinglink.javabean;

import java.util.List;

/**
 * Node of the department tree: its data (a DepartmentNode), depth, parent, children
 * and state. enabled = children loaded, leaf = has no children, collapsed = children hidden.
 */
public class TreeNode {
    private Object data;
    private TreeNode parent;
    private List<TreeNode> children;
    private int depth;
    private boolean enabled;
    private boolean leaf;
    private boolean collapsed;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
