/*
 * Renders each row of an organization tree as an Android view, for a tree-view library whose nodes
 * carry MyCustomTreeItem values. createNodeView inflates the row, indents it by depth and shows
 * either a folder icon for organizations (is_org of 1) or an avatar for contacts. In normal mode
 * it shows permission icons decoded from pow; in selection mode it hides them and gives
 * organization rows an "add" text that reports the node to OnItemClickListener. The view fields
 * are overwritten on every createNodeView call, so onToggle updates the icon of the row this
 * holder inflated last.
 */
package cn.com.fensanix.vxia.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.unnamed.b.atv.model.TreeNode;

public class MyCustomTreeItemHolder extends TreeNode.BaseNodeViewHolder<MyCustomTreeItemHolder.MyCustomTreeItem> {
    private Context mContext;
    /**
     * Set by createNodeView and read again by onToggle, which skips the icon swap while it is
     * still null.
     */
    private ImageView smallImageView;
    private CircularImage bigImageView;
    private TextView nameTextView;
    private LinearLayout powLinearLayout;
    private ImageView pow1ImageView;
    private ImageView pow2ImageView;
    private View left_emptyview;
    private TextView select_contanct_textview;


    /**
     * Read at click time rather than when the row is built, so a listener set after createNodeView
     * still gets clicks.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * 是否选人用
     */
    private boolean isSelectOrganization;

    /**
     * Leaves isSelectOrganization false, so rows built by this holder show permission icons
     * instead of the add action.
     */
    public MyCustomTreeItemHolder(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Only organization rows react, by swapping the small icon to match node.isExpanded(). Nothing is
     * returned.
     */
    @Override
    public View onToggle(TreeNode node) {
        if (node.getValue() != null && ((MyCustomTreeItem) node.getValue()).getIs_org() == 1) {
            if (smallImageView != null) {
                if (!node.isExpanded()) {
                    smallImageView.setImageResource(R.drawable.origanization_unselected);
                } else {
                    smallImageView.setImageResource(R.drawable.origanization_selected);
                }
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    @Override
    public View createNodeView(final TreeNode node, final MyCustomTreeItem value) {
        // Inflating with a null root leaves the row without layout params, which is why they are
        // set on the next lines.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(50f)));
        smallImageView = (ImageView) view.findViewById(R.id.layout_icon_node_smallImageView);
        bigImageView = (CircularImage) view.findViewById(R.id.layout_icon_node_bigImageView);
        nameTextView = (TextView) view.findViewById(R.id.layout_icon_node_nameTextView);
        powLinearLayout = (LinearLayout) view.findViewById(R.id.layout_icon_node_powerLinearLayout);
        pow1ImageView = (ImageView) view.findViewById(R.id.layout_icon_node_power1ImageView);
        pow2ImageView = (ImageView) view.findViewById(R.id.layout_icon_node_power2ImageView);
        left_emptyview = (View) view.findViewById(R.id.layout_icon_node_left_emptyview);
        select_contanct_textview = (TextView) view.findViewById(R.id.layout_icon_node_select_contanct_textview);

        // Each indentation part is converted to pixels separately, so depth 2 gives dip2px(30)
        // times 2 plus dip2px(20), about 80dp.
        final int margin = DensityUtil.dip2px(30f) * value.getDepth() + DensityUtil.dip2px(20f);
        // The cast needs the spacer's parent in layout_icon_node to be a LinearLayout; any other
        // parent throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) left_emptyview.getLayoutParams();
        params.width = margin;
        left_emptyview.setLayoutParams(params);


        if (value.getIs_org() == 1) {//组织结构
            bigImageView.setVisibility(View.GONE);
            smallImageView.setVisibility(View.VISIBLE);
            // Picks the same icon as onToggle, so a row created while its node is already expanded
            // starts in the expanded look.
            if (!node.isExpanded()) {
                smallImageView.setImageResource(R.drawable.origanization_unselected);
            } else {
                smallImageView.setImageResource(R.drawable.origanization_selected);
            }
        } else {//联系人
            bigImageView.setVisibility(View.VISIBLE);
            smallImageView.setVisibility(View.GONE);

            // 头像
            if (StringUtil.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId(), value.getUserid())) {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100), bigImageView, R.drawable.default_person_av_big, R.drawable.default_person_av_big);
            } else {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(value.getImg(), 100, 100), bigImageView, R.drawable.default_person_av_big, R.drawable.default_person_av_big);
            }
        }

        // 姓名
        nameTextView.setText(value.getName());

        // Selection mode hides permissions; the add text is shown only on organization rows but
        // gets a click handler on every row.
        if (isSelectOrganization) {
            powLinearLayout.setVisibility(View.GONE);
            select_contanct_textview.setVisibility(value.getIs_org() == 1 ? View.VISIBLE : View.GONE);
            select_contanct_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // 点了添加
                        onItemClickListener.OnClick(node, value);
                    }
                }
            });
        } else {
            // 选人的时候 不需要权限
            select_contanct_textview.setVisibility(View.GONE);
            // 权限
            {
                // pow packs two values: adding 100 sets the all-rights flag, and the remainder
                // from 1 to 3 picks the viewing level. A raw 4 is first treated as 103.
                int pow = value.getPow();
                if (pow == 4) {
                    pow = 103;
                }
                int allTop = 0;
                // Example: 103 gives allTop 100 and level 3, so both icons show; 2 gives no
                // all-rights icon and level 2. The remap of 4 happens only before the subtraction,
                // so 104 leaves level 4.
                if (pow >= 100) {
                    allTop = 100;
                    pow = pow - 100;
                }

                pow1ImageView.setVisibility(View.GONE);
                if (allTop == 100) {
                    pow1ImageView.setImageResource(R.drawable.schedule_all_right_do);
                    pow1ImageView.setVisibility(View.VISIBLE);
                }

                // pow2 stays visible for every value; any level other than 1, 2 or 3 just clears
                // its image with resource 0.
                pow2ImageView.setVisibility(View.VISIBLE);
                if (pow == 1) {
                    pow2ImageView.setImageResource(R.drawable.quanxian_bukechakan);
                } else if (pow == 2) {
                    pow2ImageView.setImageResource(R.drawable.quanxin_chakanyiban);
                } else if (pow == 3) {
                    pow2ImageView.setImageResource(R.drawable.quanxian_chakan);
                } else {
                    pow2ImageView.setImageResource(0);
                }
            }
        }

        return view;
    }

    /**
     * Value object for one tree row. is_org of 1 marks an organization, otherwise a contact; depth
     * sets the indentation. The holder reads node.isExpanded() rather than expand.
     */
    public static class MyCustomTreeItem {
        private String parentId;
        private String nodeId;
        private String name;
        private int depth;
        private boolean expand;
        /**
         * 角色
         */
        private int admin;
        // 用户id
        private String userid;
        // 是否组织
        private int is_org;
        // 权限
        private int pow;
        // 头像
        private String img;

        public MyCustomTreeItem(String parentId, String nodeId, String name, int depth, boolean expand, int admin,
                                String userid, int is_org, int pow, String img) {
            this.parentId = parentId;
            this.nodeId = nodeId;
            this.name = name;
            this.depth = depth;
            this.expand = expand;
            this.admin = admin;
            this.userid = userid;
            this.is_org = is_org;
            this.pow = pow;
            this.img = img;
        }

        public int getDepth() {
            return depth;
        }

        public String getImg() {
            return img;
        }

        public int getIs_org() {
            return is_org;
        }

        public String getName() {
            return name;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getParentId() {
            return parentId;
        }

        public int getPow() {
            return pow;
        }

        public String getUserid() {
            return userid;
        }

        /**
         * Returns the int role value, not a boolean, despite the is prefix.
         */
        public int isAdmin() {
            return admin;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setAdmin(int admin) {
            this.admin = admin;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIs_org(int is_org) {
            this.is_org = is_org;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setPow(int pow) {
            this.pow = pow;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }

    /**
     * Passing true switches rows to selection mode, with the add action and without permission
     * icons.
     */
    public MyCustomTreeItemHolder(Context context, boolean isSelectOrganization) {
        super(context);
        this.mContext = context;
        this.isSelectOrganization = isSelectOrganization;
    }

    /**
     * Called when the add text on an organization row is tapped in selection mode, with that row's
     * node and value.
     */
    public interface OnItemClickListener {
        public void OnClick(TreeNode node, MyCustomTreeItem value);
    }

}
