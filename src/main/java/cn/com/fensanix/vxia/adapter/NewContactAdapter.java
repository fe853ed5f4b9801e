/*
 * Backs a contact list in which each row is a User: either a real contact or a placeholder row
 * picked out by a fixed username string, and getView gives each kind its own icon, label, colour
 * and click target. userList holds the rows on screen and copyUserList holds a full snapshot,
 * which notifyDataSetChanged copies from userList. MyFilter matches that snapshot by header or
 * pinyin initial and writes the matches back into userList, setting a flag so the snapshot is not
 * overwritten. getSections builds the two maps that the SectionIndexer getters read, so it must
 * run before them. In quick-look mode each row shows a selection button, capped at three
 * selections that are reported to OnSelectUserListener, and a red dot driven by timestamps stored
 * in preferences.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.SchpowActivity;
import cn.com.fensanix.vxia.activity.TeamListActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * adapter
 */
public class NewContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
    private static final String TAG = "cn.com.fensanix.vxia.adapter.NewContactAdapter";

    /**
     * Layout resource id that getView inflates for every new row.
     */
    private int res;
    private OnSelectUserListener onSelectUserListener;
    /**
     * getView reads this for each bound row, so setQuickLook alone changes only rows bound after
     * the call.
     */
    private boolean isQuickLook = false;    //判断是否是一键查看联系人模式
    /**
     * Created lazily on the first add or remove unless setSelectUser supplies a set; membership
     * uses User's equals and hashCode.
     */
    private Set<User> selectUser;   //选择联系人集合
    private LayoutInflater layoutInflater;
    /**
     * Synthetic row for the logged-in user, built in the constructor; it can be toggled through
     * selectOwnerImageButtonOnClick, but this adapter never inserts it into userList.
     */
    private User ownerUser; //自己本身
    private Context context;
    private MyFilter myFilter;
    /**
     * Full unfiltered snapshot that the filter searches; notifyDataSetChanged copies userList into
     * it except while a filter result is being published.
     */
    List<User> copyUserList;
    /**
     * Rows are read from this list; it is the same list object passed to the constructor, so
     * changes made here and by the caller affect each other.
     */
    List<User> userList;
    /**
     * Receives the add-friend message posted by the add button in getView.
     */
    private Handler handler;
    /**
     * True only around the notifyDataSetChanged call in publishResults, so filtered rows are not
     * copied into the snapshot.
     */
    private boolean notiyfyByFilter;

    /**
     * Copies the initial rows into the snapshot, then builds the owner row from stored
     * preferences: username "item_add_owner", header "own" (which getView treats as having no
     * header bar) and the stored name with a suffix appended.
     */
    public NewContactAdapter(Context context, int resource, List<User> objects, Handler handler) {
        super(context, resource, objects);
        res = resource;
        userList = objects;
        this.context = context;
        copyUserList = new ArrayList<User>();
        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
        this.handler = handler;

        User user = new User("item_add_owner");
        String ownUserHeader = "own";
        user.setHeader(ownUserHeader);
        user.setNick(MyPreference.getInstance().getName() + "(我)");
        user.setAvatar(MyPreference.getInstance().getUserImg());
        ownerUser = user;
    }

    /**
     * Replaces the contents in place, keeping the same list object unless it was null, then
     * notifies; the notify also rebuilds the snapshot, so an empty argument leaves both empty.
     */
    public void addAll(List<User> users) {
        if (userList == null) {
            userList = new ArrayList<User>();
        }
        userList.clear();
        userList.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so neither the view nor the snapshot sees the new rows until
     * notifyDataSetChanged next runs.
     */
    public void addNoticeBeans(List<User> noticeBeans) {
        userList.addAll(noticeBeans);
    }

    /**
     * Does not notify either; the snapshot keeps the old rows, so an empty-prefix filter
     * afterwards would bring them back.
     */
    public void clearList() {

        userList.clear();
    }

    /**
     * 获取好友数量
     *
     * @return
     */
    public int getAvaliableCount() {
        if (userList == null) {
            return 0;
        }
        // Works on a copy so the removals never touch userList; looping from the end keeps lower
        // indexes valid after each remove. Example: [null, contact A, the "item_groups" row,
        // contact B] gives 2.
        List<User> list = new ArrayList<User>();
        list.addAll(userList);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
                continue;
            }

            User u = (User) list.get(i);
            if (u.getUsername() == null) {
                list.remove(i);
            } else if (u.getUsername().equals("item_new_friends")) {
                list.remove(i);
            } else if (u.getUsername().equals("item_groups")) {
                list.remove(i);
            } else if (u.getUsername().equals("item_add_friends")) {
                list.remove(i);
            } else if (u.getUsername().equals("item_create_discussiongroups")) {
                list.remove(i);
            }
        }
        return list.size();
    }

    @Override
    public int getCount() {
        if (userList == null) {
            return 0;
        }
        return userList.size();
    }

    @Override
    public User getItem(int position) {
        // An out-of-range position gives null instead of throwing, so callers such as getView and
        // getSections must handle null rows.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return userList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Built once and reused; it keeps a reference to copyUserList itself, so later snapshot
        // refreshes reach the filter.
        if (myFilter == null) {
            myFilter = new MyFilter(copyUserList);
        }
        return myFilter;
    }

    public OnSelectUserListener getOnSelectUserListener() {
        return onSelectUserListener;
    }

    public void setOnSelectUserListener(OnSelectUserListener onSelectUserListener) {
        this.onSelectUserListener = onSelectUserListener;
    }

    @Override
    public int getPositionForSection(int arg0) {

        // Reads the map that getSections built, so getSections must have run since the last data
        // change; SparseIntArray.get returns 0 for a section it does not hold.
        return positionOfSection.get(arg0);
    }

    @Override
    public int getSectionForPosition(int arg0) {

        // A position whose row was null when getSections ran has no entry and maps to section 0.
        return sectionOfPosition.get(arg0);
    }

    @Override
    public Object[] getSections() {

        // Rebuilds the titles and both maps on every call. Section 0 is always the search header
        // string and owns position 0, whatever that row's header is; the scan then starts at
        // position 1.
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 1; i < count; i++) {

            if (getItem(i) != null) {
                String letter = getItem(i).getHeader();

                // A new section opens only when the row's header differs from the last title and
                // StringUtil.isNotNull accepts both. Example: headers A, A, B at positions 1 to 3
                // give titles [search, A, B], positionOfSection {0:0, 1:1, 2:3} and
                // sectionOfPosition {0:0, 1:1, 2:1, 3:2}.
                int section = list.size() - 1;
                if (StringUtil.isNotNull(list.get(section)) && !list.get(section).equals(letter)
                        && StringUtil.isNotNull(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);
                }
                // Each non-null row maps to the current section, including rows whose header did
                // not open a new one.
                sectionOfPosition.put(i, section);
            }
        }

        if (list != null && list.size() > 0) {
            return list.toArray(new String[list.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * Section titles from the last getSections call, plus the maps between sections and positions
     * that the indexer getters read.
     */
    List<String> list;
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;

    public Set<User> getSelectUser() {
        return selectUser;
    }

    public void setSelectUser(Set<User> selectUser) {
        this.selectUser = selectUser;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Finds each child view once per inflated row and caches it in the tag, so recycled rows
        // go straight to the binding below. For that reason every property the binding sets in one
        // case is reset in the other cases.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(res, null);
            holder.selectImageButton = (ImageButton) convertView.findViewById(R.id.new_contact_selectImageButton);    //选中按钮
            holder.leftEmptyView = convertView.findViewById(R.id.new_contact_left_emptyView);                           //左边空白间距，用于撑开布局

            holder.avatar = convertView.findViewById(R.id.new_contact_person);                                          //头像
            holder.large_avatar = convertView.findViewById(R.id.new_contact_large_person);                                  //大头像（群组，新好友等用到）
            holder.unreadMsgView = convertView.findViewById(R.id.new_contact_msg_number);                                 //消息计数
            holder.nameTextview = convertView.findViewById(R.id.new_contact_name);                                     //昵称
            holder.tvHeader = convertView.findViewById(R.id.new_contact_header);                                       //header字母或文字
            holder.button = convertView.findViewById(R.id.new_row_contact_add_fri);                                           //添加好友按钮
            holder.line = convertView.findViewById(R.id.new_contact_line);
            holder.header_lay = convertView.findViewById(R.id.new_contact_header_lay);
            holder.bottom_line = convertView.findViewById(R.id.new_contact_bottom_line);
            holder.padding_lay = convertView.findViewById(R.id.new_contact_padding_lay);
            holder.sch_op = (ImageView) convertView.findViewById(R.id.new_contact_sch_op);
            holder.sch_op2 = (ImageView) convertView.findViewById(R.id.new_contact_sch_op2);
            holder.sch_op_LinearLayout =  convertView.findViewById(R.id.new_contact_sch_op_LinearLayout);
            holder.redCircleImageView =  convertView.findViewById(R.id.new_contact_red_circle);
            // Header and name sizes are fixed at 14dp when the row is first inflated.
            holder.tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
            holder.nameTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);
            if (isQuickLook()) {
                holder.tvHeader.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                holder.nameTextview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
            }else{
                holder.tvHeader.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                holder.nameTextview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //判断是否正处于一键查看联系人模式
        if (isQuickLook) {
            holder.selectImageButton.setVisibility(View.VISIBLE);   //显示Checkbox选中框
            holder.leftEmptyView.setVisibility(View.GONE);          //隐藏左边空白布局
        } else {
            holder.selectImageButton.setVisibility(View.GONE);      //隐藏Checkbox选中框
            holder.leftEmptyView.setVisibility(View.VISIBLE);       //显示左边空白布局
        }
        final User user = getItem(position);
        String username = null;
        if (user != null) {
            username = user.getUsername();
        }

        if (isQuickLook) {
            //防止滑动时选中框混乱
            holder.selectImageButton.setImageResource(R.drawable.melvalor_new_main_unselect);
            //判断该联系人是否为已选中的
            if (user != null && selectUser != null && selectUser.contains(user)) {
                holder.selectImageButton.setImageResource(R.drawable.melvalor_new_main_select);
            }
        }

        // 获取header初始字母
        String header = user != null ? user.getHeader() : null;
        // 设置标题栏隐藏显示
        if (position == 0 || (header != null && getItem(position - 1) != null
                && !header.equals(getItem(position - 1).getHeader()))) {

            // Null headers and the owner row's "own" header get no bar; the divider line is hidden
            // only on the very first row.
            if (StringUtil.isNull(header) || StringUtil.equalsIgnoreCase(header, "own")) {
                holder.header_lay.setVisibility(View.GONE);
                if (position == 0) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            } else {
                holder.header_lay.setVisibility(View.VISIBLE);

                holder.line.setVisibility(View.GONE);
                // The two symbol headers get fixed titles, the two placeholder headers hide both
                // the bar and the divider, and any other header is shown as its own text.
                if (header.equalsIgnoreCase("*")) {
                    holder.tvHeader.setText("常用联系人");
                } else if (header.equalsIgnoreCase("$")) {
                    holder.tvHeader.setText("你可能认识的好友");
                } else if (header.equalsIgnoreCase("item_create_discussiongroups")) {
                    holder.header_lay.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                } else if (header.equalsIgnoreCase("item_create_newfri")) {
                    holder.header_lay.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.tvHeader.setText(header);
                }
            }

        } else {
            // Rows that continue the previous header show the divider instead of a bar.
            holder.header_lay.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);

        }

        // 最后一个
        int count = getCount();
        // The bottom line shows only on the last row; the zero check keeps count - 1 from matching
        // when the list is empty.
        if (count != 0 && position == count - 1) {
            holder.bottom_line.setVisibility(View.VISIBLE);

        } else {
            holder.bottom_line.setVisibility(View.GONE);
        }
        // Hidden first because rows are recycled; only the branches below that need them turn them
        // back on.
        holder.sch_op_LinearLayout.setVisibility(View.GONE);
        holder.sch_op2.setVisibility(View.GONE);
        holder.sch_op.setVisibility(View.GONE);
        // One branch per username. The first five values are placeholder rows with their own
        // icons, labels and colours, and any other username is a normal contact. A null username,
        // from a null row or a user without one, only hides the unread count.
        if (username != null) {

            if (username.equals("item_add_owner")) {
                holder.large_avatar.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.color_4a4a4a));
                holder.nameTextview.setText(user.getNick());
                holder.unreadMsgView.setVisibility(View.GONE);
                // Loads the owner avatar at 100 by 100, using the default avatar both while
                // loading and on failure.
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl( user.getAvatar(), 100, 100), holder.avatar, R.drawable.default_avatar, R.drawable.default_avatar);
            } else if (username.equals("item_new_friends")) {
                //头像显示 更换为新的好友icon
                holder.large_avatar.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.addfri_text_color));
                holder.nameTextview.setText(context.getResources().getString(R.string.Application_and_notify));
                holder.large_avatar.setImageResource(R.drawable.new_friends_icon);

                // The badge follows the "has_new_friend_invite" preference, which defaults to
                // false.
                if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false)) {
                    holder.unreadMsgView.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }

            } else if (username.equals("item_groups")) {

                if (holder.unreadMsgView != null) {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }
                holder.large_avatar.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.group_text_color));
                holder.nameTextview.setText(context.getResources().getString(R.string.group_chat));
                holder.large_avatar.setImageResource(R.drawable.groups_icon);
            } else if (username.equals("item_add_friends")) {
                if (holder.unreadMsgView != null) {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }
                holder.large_avatar.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
                holder.nameTextview.setText(user.getNick());
                holder.avatar.setImageResource(R.drawable.default_avatar);
            } else if (username.equals("item_create_discussiongroups")) {
                if (holder.unreadMsgView != null) {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }

                holder.large_avatar.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);

                holder.nameTextview.setText(user.getNick());
                holder.avatar.setImageResource(R.drawable.melvalor_new_fenzu);

                holder.sch_op_LinearLayout.setVisibility(View.VISIBLE);
                holder.sch_op.setImageResource(R.drawable.contactlist_fenzu_arrow);
                holder.sch_op.setVisibility(View.VISIBLE);

            } else if (username.equals("item_create_newfri")) {
                if (holder.unreadMsgView != null) {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }

                holder.large_avatar.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);

                holder.nameTextview.setText(user.getNick());
                holder.avatar.setImageResource(R.drawable.melvalor_new_fri);
                holder.sch_op_LinearLayout.setVisibility(View.VISIBLE);
                holder.sch_op.setImageResource(R.drawable.contactlist_fenzu_arrow);
                holder.sch_op.setVisibility(View.VISIBLE);
            } else {
                // 普通联系人
                holder.large_avatar.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
                holder.nameTextview.setText(user.getNick());
                holder.sch_op_LinearLayout.setVisibility(View.VISIBLE);
                // The permission value comes from the User, except for two specific usernames,
                // where it is read from preferences keyed by the logged-in user id with defaults
                // "2" and "1".
                String sch_op = user.getSch_op();
                if (username.equalsIgnoreCase("hx_9999")) {
                    sch_op = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
                } else if (username.equalsIgnoreCase("hx_1111")) {
                    sch_op = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
                }
                // Null or empty becomes "2", and 2 is also passed as the parse fallback. 4 is
                // rewritten to 103, and values of 100 or more turn on the second icon and drop by
                // 100. Example: "4" gives 103, so the second icon shows and sch is 3. "101" gives
                // the second icon and sch 1. "0" or "5" get the same icon as 2.
                int sch = IntegerUtil.parseInt(StringUtil.isNull(sch_op) ? "2" : sch_op, 2);
                if (sch == 4) {
                    sch = 103;
                }
                int dwsch = 0;

                if (sch >= 100) {
                    dwsch = 100;
                    sch = sch - 100;
                }
                if (dwsch == 100) {
                    holder.sch_op2.setImageResource(R.drawable.schedule_all_right_do);
                    holder.sch_op2.setVisibility(View.VISIBLE);
                }

                holder.sch_op.setVisibility(View.VISIBLE);
                if (sch == 1) {
                    holder.sch_op.setImageResource(R.drawable.quanxian_bukechakan);
                } else if (sch == 2) {
                    holder.sch_op.setImageResource(R.drawable.quanxin_chakanyiban);
                } else if (sch == 3) {
                    holder.sch_op.setImageResource(R.drawable.quanxian_chakan);
                } else {
                    holder.sch_op.setImageResource(R.drawable.quanxin_chakanyiban);
                }

                // Normal contacts get their avatar through UserUtils, looked up by username.
                UserUtils.setUserAvatar(getContext(), username, holder.avatar);

                if (holder.unreadMsgView != null) {
                    holder.unreadMsgView.setVisibility(View.INVISIBLE);
                }

            }

            // Only the add-friends row shows this button. A visitor login gets the login dialog;
            // otherwise message 18 goes to the handler with the row position in arg1 and the User
            // in obj, both captured when the row was bound.
            if (username.equals("item_add_friends")) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            DialogUtil.goLoginDialog(context, 0, true);
                        } else {
                            Message msg = new Message();
                            msg.what = 18;
                            msg.arg1 = position;
                            msg.obj = user;
                            handler.sendMessage(msg);
                        }
                    }
                });
            } else {

                holder.button.setVisibility(View.GONE);

            }
        } else {
            if (holder.unreadMsgView != null) {
                holder.unreadMsgView.setVisibility(View.INVISIBLE);
            }
        }
        // The dot is reset on every bind and shown only in quick-look mode, for rows other than
        // the four listed placeholders.
        holder.redCircleImageView.setVisibility(View.GONE);
        if (isQuickLook && username != null) {
            try {
                if (!username.equals("item_new_friends")
                        && !username.equals("item_groups")
                        && !username.equals("item_add_friends")
                        && !username.equals("item_create_discussiongroups")) {//此联系人不会更新日程
                    // Compares two per-login preference JSON objects keyed by the contact's vx id;
                    // the dot appears when the "new" value is greater. Missing keys read as 0, so
                    // a contact with 1500 in the new object and no entry in the old one gets the
                    // dot, while 1200 against 1200 does not.
                    String vxId = StringUtil.getVXId(username);
                    String new_get_users_sch_last_ms = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "new_get_users_sch_last_ms");
                    if (StringUtil.isNotNull(new_get_users_sch_last_ms)) {
                        JSONObject new_get_users_sch_last_ms_json = JSON.parseObject(new_get_users_sch_last_ms);
                        if (new_get_users_sch_last_ms_json != null) {
                            String old_get_users_sch_last_ms = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "old_get_users_sch_last_ms");
                            // A missing old object is treated as empty, so each contact is
                            // compared against 0.
                            JSONObject old_get_users_sch_last_ms_json = JSON.parseObject(old_get_users_sch_last_ms);
                            if (old_get_users_sch_last_ms_json == null) {
                                old_get_users_sch_last_ms_json = new JSONObject();
                            }
                            long l2 = new_get_users_sch_last_ms_json.getLongValue(vxId);
                            long l = old_get_users_sch_last_ms_json.getLongValue(vxId);
                            if (l2 > l) {
                                holder.redCircleImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure is reported through BuglyManager and leaves the dot
                // hidden for that row.
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }

        }
        // Clicks on the permission area are wired only while it is visible. A normal contact opens
        // SchpowActivity with its permission string and vx id, and the two placeholder rows open
        // TeamListActivity.
        if (holder.sch_op_LinearLayout != null && holder.sch_op_LinearLayout.getVisibility() == View.VISIBLE && user != null && !"item_create_discussiongroups".equalsIgnoreCase(user.getUsername()) && !"item_create_newfri".equalsIgnoreCase(user.getUsername())) {
            holder.sch_op_LinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user == null) {
                        return;
                    }
                    if (StringUtil.isNull(user.getUsername())) {
                        return;
                    }
                    // Repeats the display's lookup and its "2" default at click time, so a
                    // preference changed after binding is the one passed on.
                    String sch_op = user.getSch_op();
                    if ("hx_9999".equals(user.getUsername())) {
                        sch_op = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
                    } else if ("hx_1111".equals(user.getUsername())) {
                        sch_op = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
                    }
                    String newSchOp = "2";
                    if (!StringUtil.isNull(sch_op)) {
                        newSchOp = sch_op;
                    }

                    Intent intent_send = new Intent(context, SchpowActivity.class);
                    intent_send.putExtra("sch_pow", newSchOp);
                    intent_send.putExtra("fid", StringUtil.getVXId(user.getUsername()));
                    context.startActivity(intent_send);
                }
            });
        } else if (holder.sch_op_LinearLayout != null && holder.sch_op_LinearLayout.getVisibility() == View.VISIBLE && user != null && "item_create_discussiongroups".equalsIgnoreCase(user.getUsername())) {
            holder.sch_op_LinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (context != null) {

                        Intent intent_send = new Intent(context, TeamListActivity.class);


                        context.startActivity(intent_send);
                    }

                }
            });

        } else if (holder.sch_op_LinearLayout != null && holder.sch_op_LinearLayout.getVisibility() == View.VISIBLE && user != null && "item_create_newfri".equalsIgnoreCase(user.getUsername())) {
            holder.sch_op_LinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (context != null) {

                        Intent intent_send = new Intent(context, TeamListActivity.class);


                        context.startActivity(intent_send);
                    }

                }
            });
        } else {

            // Clears any listener that an earlier binding left on this recycled row.
            holder.sch_op_LinearLayout.setOnClickListener(null);

        }
        //判断是否显示选中Checkbox，并添加监听事件
        if (holder.selectImageButton.getVisibility() == View.VISIBLE) {
            holder.selectImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImageButtonOnClick(user, holder.selectImageButton);
                }
            });
        }
        return convertView;
    }

    /**
     * 选中按钮事件
     *
     * @param user
     * @param imageButton
     */
    private void selectImageButtonOnClick(User user, ImageButton imageButton) {
        // Toggles the user's selection; a null user does nothing. Once three users are selected,
        // clicking a fourth shows a toast and leaves both the set and the icon unchanged, while
        // clicking one of the three removes it.
        if (user != null) {
            if (selectUser != null && selectUser.contains(user)) {
                removeSelectUser(user);
                imageButton.setImageResource(R.drawable.melvalor_new_main_unselect);

            } else {
                //选中数量超过3个toast提示
                if (selectUser != null && selectUser.size() >= 3) {
                    ToastUtil.showLengthLong("最多支持3个");
                    return;
                }
                addToSelectUser(user);
                imageButton.setImageResource(R.drawable.melvalor_new_main_select);
            }
        }
    }

    /**
     * 自己图片事件
     *
     * @param imageButton
     */
    public void selectOwnerImageButtonOnClick(ImageButton imageButton) {

        // Lets a button outside the list toggle the owner row under the same three-user cap.
        selectImageButtonOnClick(ownerUser, imageButton);
    }


    /**
     * Creates the set lazily, then hands the listener the adapter's own set object, so the
     * listener also sees later changes to it.
     */
    private void addToSelectUser(User user) {
        if (user == null) {
            return;
        }
        if (selectUser == null) {
            selectUser = new HashSet<>();
        }
        if (!selectUser.contains(user)) {
            selectUser.add(user);
        }
        if (onSelectUserListener != null) {
            onSelectUserListener.OnSelectUserClick(selectUser);
        }
    }

    /**
     * Creates the set lazily as well, so the listener never receives null, and notifies even when
     * the user was not selected.
     */
    private void removeSelectUser(User user) {
        if (user == null) {
            return;
        }
        if (selectUser == null) {
            selectUser = new HashSet<>();
        }
        if (selectUser.contains(user)) {
            selectUser.remove(user);
        }
        if (onSelectUserListener != null) {
            onSelectUserListener.OnSelectUserClick(selectUser);

        }
    }

    public boolean isQuickLook() {
        return isQuickLook;
    }

    public void setQuickLook(boolean quickLook) {
        isQuickLook = quickLook;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (!notiyfyByFilter) {
            copyUserList.clear();
            copyUserList.addAll(userList);
        }
    }

    // 过滤器类
    private class MyFilter extends Filter {
        /**
         * Starts as the copyUserList reference passed in and is replaced by an empty list only if
         * that reference was null.
         */
        List<User> mOriginalList;

        /**
         * This holds the full copyUserList snapshot, not userList. A non-empty prefix therefore
         * is matched against every row, and an empty prefix goes back to the full copyUserList.
         */
        public MyFilter(List<User> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            // Runs on Filter's worker thread; synchronized on the filter instance together with
            // publishResults.
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<User>();
            }

            // An empty or null prefix returns the snapshot object itself, and publishResults
            // refills userList from it.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();
            } else {
                String preStr = prefix.toString();

                // A prefix containing Chinese is reduced to the upper-case pinyin initial of its
                // first character only; any other prefix is upper-cased, so "ab" becomes "AB". If
                // toPinyin returns nothing, the prefix becomes an empty string, and every
                // non-empty header starts with that.
                if (StringUtil.containsChinese(preStr)) {
                    String str = "";
                    String prestr = prefix.toString().substring(0, 1);
                    for (int k = 0; k < prestr.length(); k++) {
                        String pinyin = PingYinUtil.toPinyin(prestr.charAt(k));
                        if (!TextUtils.isEmpty(pinyin)) {
                            str = str + pinyin.toUpperCase().substring(0, 1);
                        }
                    }
                    prefix = str;
                } else {
                    prefix = prefix.toString().toUpperCase();
                }

                final int count = mOriginalList.size();
                final ArrayList<User> newValues = new ArrayList<User>();

                for (int i = 0; i < count; i++) {
                    final User value = mOriginalList.get(i);
                    // Matching uses each row's header, not its username; rows with a null or empty
                    // header are never returned.
                    String username = value.getHeader();
                    if (username == null || username.equalsIgnoreCase("")) {
                        continue;
                    }

                    if (username.startsWith((String) prefix)) {
                        newValues.add(value);
                    } else {

                        // Rows headed "*" are matched by nick instead: by the pinyin initial of
                        // its first character when it contains Chinese, otherwise by the whole
                        // nick upper-cased. Example: nick "bob" becomes "BOB" and matches the
                        // prefix "B".
                        if (username.equalsIgnoreCase("*")) {
                            String newUserName = value.getNick();
                            if (StringUtil.containsChinese(newUserName)) {

                                String str = "";
                                String prestr = newUserName.substring(0, 1);
                                for (int k = 0; k < prestr.length(); k++) {
                                    String pinyin = PingYinUtil.toPinyin(prestr.charAt(k));
                                    if (!TextUtils.isEmpty(pinyin)) {
                                        str = str + pinyin.toUpperCase().substring(0, 1);
                                    }
                                }
                                newUserName = str;
                            } else {
                                newUserName = newUserName == null ? "" : newUserName.toUpperCase();
                            }
                            if (newUserName.startsWith((String) prefix)
                                    || ((String) prefix).equalsIgnoreCase("*")) {
                                newValues.add(value);
                            }
                            continue;
                        }
                        // Any other header matches when one of its space-separated words starts
                        // with the prefix; the break keeps a row from being added twice.
                        final String[] words = username.split(" ");

                        for (String word : words) {
                            if (word.startsWith((String) prefix)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }

                }

                // Matches keep the order they have in the snapshot.
                results.values = newValues;
                results.count = newValues.size();

            }

            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the rows on screen with the result. With matches, the flag stops
            // notifyDataSetChanged from overwriting the snapshot; with none, userList is left
            // empty and notifyDataSetInvalidated is called, which does not touch the snapshot.
            userList.clear();
            userList.addAll((List<User>) results.values);

            if (results.count > 0) {
                setNotifyByFilter(true);
                notifyDataSetChanged();
                setNotifyByFilter(false);

            } else {
                notifyDataSetInvalidated();
            }

        }

    }

    private void setNotifyByFilter(boolean b) {
        notiyfyByFilter = b;
    }

    /**
     * Child views cached once per inflated row and reused on every rebind.
     */
    private static class ViewHolder {
        ImageButton selectImageButton;
        LinearLayout header_lay;
        Button button;
        TextView unreadMsgView;
        LinearLayout sch_op_LinearLayout;
        ImageView sch_op;
        ImageView sch_op2;
        ImageView redCircleImageView;
        CircularImage avatar, large_avatar;
        View leftEmptyView;
        View bottom_line;
        View line;
        View padding_lay;
        TextView nameTextview, tvHeader;
    }

    /**
     * Removes by index, which throws for a position outside 0 to count - 1, then notifies, so the
     * row is dropped from the snapshot as well.
     */
    public void updateItem(int position) {
        userList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Called after each add or remove with the adapter's live selection set.
     */
    public interface OnSelectUserListener {
        void OnSelectUserClick(Set<User> selectUser);
    }
}
