// Stand-in for AndroidTreeView (com.unnamed.b.atv): shows a TreeNode tree as nested vertical layouts in a ScrollView; tapping a node expands or collapses it.
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unnamed.b.atv.model.TreeNode;

public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private boolean animate;
    private int containerStyle;
    private boolean zeroPadding;
    private ScrollView view;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setDefaultAnimation(boolean animate) {
        this.animate = animate;
    }

    public void setDefaultContainerStyle(int style, boolean zeroPadding) {
        this.containerStyle = style;
        this.zeroPadding = zeroPadding;
    }

    /** A children container in the default container style. */
    public LinearLayout newContainer() {
        LinearLayout container = containerStyle == 0 ? new LinearLayout(context)
                : new LinearLayout(new ContextThemeWrapper(context, containerStyle), null, 0, containerStyle);
        if (zeroPadding) container.setPadding(0, 0, 0, 0);
        return container;
    }

    public View getView() {
        if (view == null) {
            view = new ScrollView(context);
            LinearLayout top = newContainer();
            top.setOrientation(LinearLayout.VERTICAL);
            view.addView(top);
            for (TreeNode child : root.getChildren()) {
                top.addView(holder(child).getView());
                if (child.isExpanded()) expandNode(child);
            }
        }
        return view;
    }

    private TreeNode.BaseNodeViewHolder holder(TreeNode node) {
        if (node.getViewHolder() == null) node.setViewHolder(new TreeNode.SimpleViewHolder(context));
        node.getViewHolder().setTreeViev(this);
        return node.getViewHolder();
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) collapseNode(node);
        else expandNode(node);
    }

    /** Shows the node's current children, rebuilt from its child list. */
    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        LinearLayout items = holder(node).getNodeItemsView();
        items.removeAllViews();
        for (TreeNode child : node.getChildren()) {
            items.addView(holder(child).getView());
            if (child.isExpanded()) expandNode(child);
        }
        items.setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            items.startAnimation(fade);
        }
        holder(node).onToggle(node);
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        // Hides the children at once even when animation is on. The public library animates
        // collapsing as well as expanding when its default animation is set, and it expands by
        // growing the height rather than by the fade used above.
        holder(node).getNodeItemsView().setVisibility(View.GONE);
        holder(node).onToggle(node);
    }
}
