// Stand-in for AndroidTreeView's TreeNode (com.unnamed.b.atv): a node with a value, children, expanded state, click listener and view holder.
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;
    private TreeNodeClickListener clickListener;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top of a tree. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** 0 for the root's children. */
    public int getLevel() {
        // Counts the ancestors below the root, so a child of root() is level 0 and its child is
        // level 1. The public AndroidTreeView TreeNode counts every parent, the root included, so
        // it gives 1 and 2 for the same nodes.
        int level = 0;
        for (TreeNode n = parent; n != null && n.parent != null; n = n.parent) level++;
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) viewHolder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /** Makes the row view of one node; the tree view puts the node's children below it. */
    public abstract static class BaseNodeViewHolder<E> {
        protected Context context;
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        private LinearLayout nodeView;
        private LinearLayout nodeItemsView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** Called after the node was expanded or collapsed. */
        public View onToggle(TreeNode node) {
            return null;
        }

        public void setTreeViev(AndroidTreeView treeView) {
            this.tView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        /** The node's row followed by the container for its children. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (nodeView == null) {
                nodeView = new LinearLayout(context);
                nodeView.setOrientation(LinearLayout.VERTICAL);
                View row = createNodeView(mNode, (E) mNode.getValue());
                nodeView.addView(row);
                nodeItemsView = tView != null ? tView.newContainer() : new LinearLayout(context);
                nodeItemsView.setOrientation(LinearLayout.VERTICAL);
                nodeItemsView.setVisibility(View.GONE);
                nodeView.addView(nodeItemsView);
                row.setOnClickListener(v -> {
                    if (tView != null) tView.toggleNode(mNode);
                    if (mNode.getClickListener() != null) mNode.getClickListener().onClick(mNode, mNode.getValue());
                });
            }
            return nodeView;
        }

        public LinearLayout getNodeItemsView() {
            getView();
            return nodeItemsView;
        }
    }

    /** Used for nodes given no holder: the value's text. */
    public static class SimpleViewHolder extends BaseNodeViewHolder<Object> {
        public SimpleViewHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, Object value) {
            TextView tv = new TextView(context);
            tv.setText(String.valueOf(value));
            return tv;
        }
    }
}
