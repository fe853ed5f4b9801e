/*
 * Shows the signed-in user's friends as a searchable, letter-indexed list, and alternatively as an
 * organization tree fetched from the server. The list comes from the app-wide contact map. When
 * there are few friends, it is padded with suggestion rows built from phone-contact and
 * pending-request tables. Server replies come back through onDataSucess and onDataError and are
 * routed by the request tag given to each ServerUtil call. Fields such as phone, position,
 * addUser, id and load_org_tree_seqnum carry state from the request to its reply. onCreate
 * registers the data listener, onActivityCreated builds the views and registers with EventBus, and
 * onDestroyView undoes both registrations.
 */
package cn.com.fensanix.vxia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.GroupsActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewFriendsActivity;
import cn.com.fensanix.vxia.activity.TeamListActivity;
import cn.com.fensanix.vxia.adapter.NewContactAdapter;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.MeetFrisBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.db.MeetFrisDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.treeview.MyCustomTreeItemHolder;
import cn.com.fensanix.vxia.treeview.MyCustomTreeItemHolder.MyCustomTreeItem;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.FriendUtils;
import cn.com.fensanix.vxia.util.GuideDialogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.Sidebar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import org.greenrobot.eventbus.EventBus;

import cn.com.fensanix.vxia.util.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for the friend/organization tab switch. It also receives
 * server callbacks because onCreate registers it with MyApp.
 */
public class ContactListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The three DAOs are created lazily, on first use, with the Context captured in onCreate;
     * MeetFrisDao needs no Context.
     */
    private ContactDao contactDao;
    private UserDao userDao;
    private MeetFrisDao meetFrisDao;
    @SuppressWarnings("FieldCanBeLocal")
    private EditText search_edittext;
    @SuppressWarnings("FieldCanBeLocal")
    private View search_bar_view, search_input_lay, newFriendTagView;
    private TextView contact_count_TextView, input_cancel;
    private NewContactAdapter adapter;
    private Sidebar sidebar;
    private ListView listView;
    /**
     * Keys in this list are skipped when getContactList copies the contact map. It starts empty in
     * onActivityCreated.
     */
    private List<String> blackList;
    /**
     * getContactList rebuilds this list (friends plus suggestion rows) on every call, and refresh
     * and onActivityCreated then hand it to adapter.addAll.
     */
    private List<User> contactList;
    private Context context;
    /**
     * Mirrors the last onHiddenChanged value, so onResume skips its refresh while the fragment is
     * hidden behind another one.
     */
    private boolean hidden;
    /**
     * Holds the user id from a "contactlist_loaduserinfo" reply; it is the target of the
     * friApprove request sent from onDataSucess.
     */
    private String id;
    private LinearLayout contact_default_lay;
    //侧边切换
    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout left_drawer_layout_changLayout_friendLinearLayout, left_drawer_layout_changLayout_organizationLinearLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView left_drawer_layout_changLayout_friendTextView, left_drawer_layout_changLayout_organizationTextView;
    @SuppressWarnings("FieldCanBeLocal")
    private View left_drawer_layout_changLayout_friendLineView, left_drawer_layout_changLayout_organizationLineView;
    //组织架构树容器
    @SuppressWarnings("FieldCanBeLocal")
    private ViewGroup left_drawer_layout_organizationContainer;
    //树
    private AndroidTreeView androidTreeView;

    //邀请条目位置
    private int position = 0;
    //邀请的用户账号
    private String phone = "";
    //要添加或查看的用户
    private User addUser = null;

    /**
     * Receives messages that the adapter posts (the handler is given to NewContactAdapter).
     * Message code 18 carries the row index in arg1 and the User in obj. These are saved into
     * position and phone, so later "contactlist_invite" and "contactlist_friapprove" replies know
     * which row and invite record to update. The message then starts the add-friend chain by
     * loading that user's info under the tag "contactlist_loaduserinfo".
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 18:
                    position = msg.arg1;
                    User user = (User) msg.obj;
                    phone = user.getUserMd5();
                    if (MainActivity.instance != null) {
                        MainActivity.instance.showDialog(getActivity());
                    }
                    ServerUtil.loadUserinfo("contactlist_loaduserinfo", phone, "addfri");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Builds every view and listener in one pass and then fills the list. The adapter must
        // exist before the item-click listener and the initial getContactList call use it.
        // EventBus registration comes last, so any sticky event is delivered only after
        // newFriendTagView exists.
        super.onActivityCreated(savedInstanceState);

        //侧边
        left_drawer_layout_changLayout_friendLinearLayout = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_friendLinearLayout);
        left_drawer_layout_changLayout_organizationLinearLayout = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_organizationLinearLayout);
        left_drawer_layout_changLayout_friendTextView = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_friendTextView);
        left_drawer_layout_changLayout_organizationTextView = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_organizationTextView);
        left_drawer_layout_changLayout_friendLineView = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_friendLineView);
        left_drawer_layout_changLayout_organizationLineView = getView().findViewById(R.id.main_left_drawer_layout_changeLayout_organizationLineView);

        left_drawer_layout_organizationContainer = getView().findViewById(R.id.main_left_drawer_layout_organization_contrainlayout);

        left_drawer_layout_changLayout_friendLinearLayout.setOnClickListener(this);
        left_drawer_layout_changLayout_organizationLinearLayout.setOnClickListener(this);

        listView = getView().findViewById(R.id.list);
        search_bar_view = getView().findViewById(R.id.search_bar_view);
        search_edittext = getView().findViewById(R.id.search_query);
        search_input_lay = getView().findViewById(R.id.search_input_lay);
        input_cancel = getView().findViewById(R.id.search_cancel);
        contact_default_lay = getView().findViewById(R.id.contact_default_lay);

        // The search icon is sized to 12dp square. setCompoundDrawables draws with the drawable's
        // own bounds, so setBounds must be called first or the icon would not show at the intended
        // size.
        int leftWidth = AppUtils.dip2px(getActivity(), 12);

        Drawable drawableLeft = getResources().getDrawable(R.drawable.input_search);

        drawableLeft.setBounds(0, 0, leftWidth, leftWidth);

        search_edittext.setCompoundDrawables(drawableLeft, null, null, null);

        final ImageView del = getView().findViewById(R.id.search_bar_del);

        blackList = new ArrayList<>();

        contactList = new ArrayList<>();

        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering works only while the organization tree container is hidden; typing has
                // no effect on the list when the tree tab is shown. When the box is emptied,
                // refresh reloads the full contact list in place of the filtered results.
                if (left_drawer_layout_organizationContainer == null
                        || left_drawer_layout_organizationContainer.getVisibility() == View.GONE) {
                    filter(s);
                    if (s.length() > 0) {
                        del.setVisibility(View.VISIBLE);
                    } else {
                        del.setVisibility(View.GONE);
                        refresh();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // delete button and triggers refresh.
                search_edittext.setText("");

            }
        });

        // The footer is built only once per fragment instance, so a second onActivityCreated
        // cannot stack two count footers. The layout params are MATCH_PARENT wide (-1) and 50dp
        // tall.
        if (contact_count_TextView == null && getActivity() != null) {
            contact_count_TextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.contact_count_textview, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, DensityUtil.dip2px(getActivity(), 50));
            contact_count_TextView.setLayoutParams(layoutParams);
            contact_count_TextView.setClickable(true);
            listView.addFooterView(contact_count_TextView);
        }

        // The adapter starts empty and receives the handler, so rows can post message 18 back to
        // this fragment.
        adapter = new NewContactAdapter(getActivity(), R.layout.row_contact_new, new ArrayList<User>(), handler);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 列表有一个头部视图，位置需减一
                int newPosition = i - 1;

                // Taps on the footer land past the last adapter row and are ignored. For example,
                // with 10 rows the footer is i = 11, so newPosition = 10, which is greater than 9.
                if (adapter == null || newPosition > (adapter.getCount() - 1)) {
                    return;
                }

                if (adapter.getItem(newPosition) == null) {
                    return;
                }

                String username = adapter.getItem(newPosition).getUsername();
                // The username doubles as a row-type marker. The special values item_new_friends,
                // item_groups, item_add_friends (the suggestion rows made in getContactList) and
                // item_create_discussiongroups each open a different screen. Any other username is
                // a real friend, whose detail page is requested.
                if ("item_new_friends".equals(username)) {
                    // 进入申请与通知页面
                    startActivity(new Intent(getActivity(), AddContactActivity.class));
                    // The invite flag is cleared once the user opens the invitation screen, and
                    // the adapter is told to redraw.
                    if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false)) {
                        MyPreference.getInstance().setBooleanValue("has_new_friend_invite", false);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if ("item_groups".equals(username)) {
                    // 进入群聊列表页面
                    startActivity(new Intent(getActivity(), GroupsActivity.class));
                } else if ("item_add_friends".equals(username)) {
                    // The tapped suggestion is kept in addUser, because both reply handlers for
                    // "contactlist_loaduserinfo_look" read its nick and userMd5.
                    addUser = adapter.getItem(newPosition);
                    if ((getActivity() != null) || (MainActivity.instance != null)) {
                        MainActivity.instance.showDialog(getActivity());
                    }
                    ServerUtil.loadUserinfo("contactlist_loaduserinfo_look", addUser.getUserMd5(), "addfri");
                } else if ("item_create_discussiongroups".equals(username)) {
                    Intent intent = new Intent(getActivity(), TeamListActivity.class);
                    startActivity(intent);
                } else if (getActivity() != null) {
                    // The friend's username is converted with StringUtil.getVXId before the
                    // user-info request that goToUserDetail sends.
                    String id = StringUtil.getVXId(adapter.getItem(newPosition).getUsername());

                    goToUserDetail(id);

                }


            }
        });
        listView.setAdapter(adapter);
        // The count is set here from the still-empty adapter and set again after the data loads at
        // the end of this method.
        setContactCount();
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.contactlist_head_layout, null);
        newFriendTagView = headView.findViewById(R.id.contact_head_addfri_layout_newFriendTagView);
        // The red dot is shown or hidden from the stored invite flag before the header is
        // attached.
        setNewFriendTagView();
        listView.addHeaderView(headView);
        headView.findViewById(R.id.contact_head_addfri_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewFriendsActivity.class);
                startActivity(intent);

            }
        });
        // 群聊
        headView.findViewById(R.id.contact_head_group_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TeamListActivity.class);
                startActivity(intent);

            }
        });
        sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
        sidebar.setListView(listView, 3);
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // deliver item clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.hideInputMode(search_edittext);
                }
                return false;
            }
        });

        // Tapping the collapsed search bar swaps it for the input row, focuses the EditText and
        // opens the keyboard.
        search_bar_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (search_bar_view != null) {
                    search_bar_view.setVisibility(View.GONE);
                }

                if (search_input_lay != null) {
                    search_input_lay.setVisibility(View.VISIBLE);
                }
                if (search_edittext != null) {
                    search_edittext.requestFocus();
                }
                if (MainActivity.instance != null) {
                    MainActivity.instance.showInputMode(search_edittext);
                }


            }
        });

        // Cancel restores the collapsed bar. Clearing the text triggers the watcher, which reloads
        // the full list.
        input_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (search_bar_view != null) {
                    search_bar_view.setVisibility(View.VISIBLE);
                }

                if (search_input_lay != null) {
                    search_input_lay.setVisibility(View.GONE);
                }
                if (search_edittext != null) {
                    search_edittext.setText("");
                }
                if (MainActivity.instance != null) {
                    MainActivity.instance.hideInputMode(search_edittext);
                }

            }
        });


        getView().findViewById(R.id.contact_list_addfri_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.hideInputMode(search_edittext);
                }
                // 进入申请与通知页面
                startActivity(new Intent(getActivity(), AddContactActivity.class));
                // Same flow as the item_new_friends row: open the invitation screen, then clear
                // the stored invite flag so the adapter redraws without it.
                if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false)) {
                    MyPreference.getInstance().setBooleanValue("has_new_friend_invite", false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        getView().findViewById(R.id.contact_list_group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.hideInputMode(search_edittext);
                }
                // 进入群聊列表页面
                startActivity(new Intent(getActivity(), GroupsActivity.class));
            }
        });

        // The context-menu overrides below only delegate to the superclass, so long-pressing a row
        // has no action of its own here.
        registerForContextMenu(listView);

        // The initial fill; it uses the same getContactList, addAll and count sequence that
        // refresh repeats later.
        if (adapter != null) {
            getContactList();
            adapter.addAll(contactList);
            setContactCount();
        }

        // Registration is paired with unregister in onDestroyView. Because onMessageEvent is
        // sticky, a pending EventBusModel is delivered right away on registration.
        EventBus.getDefault().register(this);


    }

    /**
     * 切换好友列表与组织树
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.main_left_drawer_layout_changeLayout_friendLinearLayout) {//好友列表

            left_drawer_layout_organizationContainer.setVisibility(View.GONE);

            this.left_drawer_layout_changLayout_friendTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_32afff));
            this.left_drawer_layout_changLayout_organizationTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_4a4a4a));

            left_drawer_layout_changLayout_friendLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_32afff));
            left_drawer_layout_changLayout_organizationLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.clear));
        } else if (viewId == R.id.main_left_drawer_layout_changeLayout_organizationLinearLayout) {//组织树

            left_drawer_layout_organizationContainer.setVisibility(View.VISIBLE);
            this.left_drawer_layout_changLayout_friendTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_4a4a4a));
            this.left_drawer_layout_changLayout_organizationTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_32afff));

            left_drawer_layout_changLayout_friendLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.clear));
            left_drawer_layout_changLayout_organizationLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_32afff));

            if (left_drawer_layout_organizationContainer != null && left_drawer_layout_organizationContainer.getChildCount() <= 0) {
                load_org_tree("0");
            }

        }

    }

    /**
     * 根据数据设置展示的小红点
     */
    private void setNewFriendTagView() {
        if (newFriendTagView != null) {
            boolean num = MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false);
            if (num) {
                newFriendTagView.setVisibility(View.VISIBLE);
            } else {
                newFriendTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getMyApp().addDataListener(this);
        context = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("DefaultLocale")
    private void filter(CharSequence str) {
        if (StringUtil.isNotNull(str.toString())) {
            String for_filter_text = str.toString();
            String pinyinStr = "";
            for (int i = 0; i < for_filter_text.length(); i++) {
                String p = PingYinUtil.toPinyin(for_filter_text.charAt(i));
                if (!TextUtils.isEmpty(p)) {
                    pinyinStr += p.toLowerCase();
                }
            }
            //无法得到拼音则return
            if (pinyinStr.equalsIgnoreCase("")) {
                return;
            }

            if (userDao == null) {
                userDao = new UserDao(context);
            }
            List<User> filterList = userDao.getUserlistByFitler(pinyinStr, str.toString());
            Collections.sort(filterList, new Comparator<User>() {
                public int compare(User arg0, User arg1) {

                    return (StringUtil.userCompareTo(arg0.getHeader(), arg1.getHeader()));
                }
            });

            adapter.clearList();
            adapter.addNoticeBeans(filterList);
            adapter.notifyDataSetChanged();
            setContactCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hidden) {
            refresh();
        }
        MobclickAgentManager.INSTANCE.onPageStart("ContactListFragment");
        showUserGuide();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgentManager.INSTANCE.onPageEnd("ContactListFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        MyApp.getMyApp().removeDataListener(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusModel model) {
        EventBus.getDefault().removeStickyEvent(model);
        if (model != null) {
            switch (model.getCode()) {
                case 18:
                case 22:
                    setNewFriendTagView();
                    break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a non-cancelable progress dialog and calls FriendUtils.deleteFriend on a background
     * thread. On success it returns to the UI thread to dismiss the dialog, drop the user from the
     * adapter and update the count. If deleteFriend throws, only the dialog is dismissed and the
     * row stays.
     */
    public void deleteContact(final User tobeDeleteUser) {
        String st1 = getResources().getString(R.string.deleting);
        @SuppressWarnings("UnusedAssignment") String st2 = getResources().getString(R.string.Delete_failed);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    //调用删除接口
                    FriendUtils.INSTANCE.deleteFriend(getActivity(), tobeDeleteUser.getUsername(), -1, false);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            adapter.remove(tobeDeleteUser);
                            adapter.notifyDataSetChanged();
                            setContactCount();
                        }
                    });
                } catch (final Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * This can be called from any thread; the adapter notification is posted to the UI thread, and
     * nothing happens once the fragment has no Activity.
     */
    public void notifyDataSetChanged() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDataSucess(String functionName, String opname, JSONObject jsonObject) {

        if (functionName.equals(getUniqueRequestClassName())) {
            if (StringUtil.equalsIgnoreCase(opname, "load_userinfo") || StringUtil.equalsIgnoreCase(opname, "common_post_no_sess/load_userinfo")) {
                // 跳转到用户详情界面
                if (getActivity() != null) {
                    ((ContactListActivity) getActivity()).endDialog();
                }
                // Per the existing comments, isfri "0" means not a friend. Both branches pass the
                // whole reply as "map". Only the non-friend branch adds the "toAddFriend" extra,
                // which selects the reduced profile page.
                String isfri = jsonObject.getString("isfri");
                SerializableMap map = new SerializableMap();
                map.setMap(jsonObject);
                if (isfri.equalsIgnoreCase("0")) {
                    //非好友，跳转至精简版个人资料页面
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", map);
                    bundle.putString("toAddFriend", "toAddFriend");
                    Intent intent = new Intent(getActivity(), FriendinfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    //是好友，跳转至完整版个人资料页面
                    SerializableMap videoListMap = new SerializableMap();
                    videoListMap.setMap(jsonObject);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", videoListMap);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FriendinfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (StringUtil.equalsIgnoreCase(opname, "load_org_tree")) {
                doDataFor_load_org_tree(jsonObject);
            }
        } else if (functionName.equals("contactlist_loaduserinfo")) {
            //判断用户是否是好友
            String isfri = jsonObject.getString("isfri");
            if (isfri.equalsIgnoreCase("0")) {
                // The id is stored in the field and compared with the logged-in user's id, so a
                // user cannot send a friend request to themselves. The request message is "我是"
                // followed by the user's own name.
                id = jsonObject.getString("id");
                if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                    ServerUtil.friApprove("contactlist_friapprove", "我是" + MyPreference.getInstance().getName(), id, "2");
                } else {
                    //自己不能添加自己做好友
                    MainActivity.instance.endDialog();
                    ToastUtil.show(getActivity(), "不能添加自己为好友", Toast.LENGTH_SHORT);
                }

            } else {
                MainActivity.instance.endDialog();
                ToastUtil.show(getActivity(), "该用户已是你的好友", Toast.LENGTH_SHORT);
            }
        } else if (functionName.equals("contactlist_invite")) {
            // Invite succeeded: the invite time is stamped for the phone saved by the handler, and
            // only the row at the saved position is redrawn.
            MainActivity.instance.endDialog();
            if (contactDao == null) {
                contactDao = new ContactDao(context);
            }
            contactDao.updateInviteTime(phone, System.currentTimeMillis());
            adapter.updateItem(position);
            setContactCount();
            ToastUtil.show(getActivity(), "添加申请已发送成功", Toast.LENGTH_SHORT);

        } else if (functionName.equals("contactlist_friapprove")) {
            // Approve-request succeeded. On the UI thread it stamps the invite time, sets the
            // MeetFrisDao type for the same phone to 0 and redraws the saved row. If scheduling
            // throws, only the dialog is closed.
            try {
                MyPreference.getInstance().getName();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity.instance.endDialog();
                        if (contactDao == null) {
                            contactDao = new ContactDao(context);
                        }
                        contactDao.updateInviteTime(phone, System.currentTimeMillis());
                        if (meetFrisDao == null) {
                            meetFrisDao = new MeetFrisDao();
                        }
                        meetFrisDao.updateType(phone, 0);

                        adapter.updateItem(position);
                        setContactCount();
                        ToastUtil.show(getActivity(), "已发送", Toast.LENGTH_SHORT);
                    }
                });
            } catch (Exception e) {
                MainActivity.instance.endDialog();
            }

        } else if (functionName.equals("contactlist_loaduserinfo_look")) {
            // The dialog is closed first. A non-friend opens the reduced profile with the
            // suggestion's userMd5 as "phone", but nothing opens if the id is the logged-in user.
            // A friend opens the full profile.
            MainActivity.instance.endDialog();
            SerializableMap map = new SerializableMap();
            map.setMap(jsonObject);
            String isfri = jsonObject.getString("isfri");
            if (isfri.equalsIgnoreCase("0")) {
                String id = jsonObject.getString("id");
                if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", map);
                    bundle.putString("toAddFriend", "toAddFriend");
                    intent.putExtras(bundle);
                    intent.putExtra("phone", addUser.getUserMd5());
                    intent.setClass(getActivity(), FriendinfoActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", map);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), FriendinfoActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDataError(String functionName, String opname, JSONObject jsonObject) {
        // For the "ContactListFragment" tag, a status of "606" closes the dialog silently; any
        // other status also shows the server's msg.
        if (functionName.equals("ContactListFragment")) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).endDialog();
            }
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("606")) {

            } else {
                ToastUtil.show(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
            }
        } else if (functionName.equals("contactlist_loaduserinfo")) {
            // In the add-friend chain, status "606" on the info lookup does not end the flow: it
            // sends an invite for the saved phone. The dialog stays open until the
            // "contactlist_invite" reply closes it.
            String isfri = jsonObject.getString("status");
            if (isfri.equalsIgnoreCase("606")) {
                ServerUtil.invite("contactlist_invite", phone);
            } else {
                MainActivity.instance.endDialog();
                ToastUtil.show(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
            }
        } else if (functionName.equals("contactlist_invite") || functionName.equals("contactlist_friapprove")) {
            MainActivity.instance.endDialog();
            ToastUtil.show(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
        } else if (functionName.equals("contactlist_loaduserinfo_look")) {
            // For a suggestion tap, status "606" still opens FriendinfoActivity in add-friend
            // mode. With no server map, only addUser's nick and userMd5 are passed. Other statuses
            // show the server message.
            String isfri = jsonObject.getString("status");
            MainActivity.instance.endDialog();
            if (isfri.equalsIgnoreCase("606")) {
                if (addUser != null) {
                    Intent intent = new Intent();
                    intent.putExtra("name", addUser.getNick());
                    intent.putExtra("phone", addUser.getUserMd5());
                    Bundle bundle = new Bundle();
                    bundle.putString("toAddFriend", "toAddFriend");
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), FriendinfoActivity.class);
                    startActivity(intent);


                }
            } else {
                ToastUtil.show(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT);
            }

        }

    }

    /**
     * The footer reads "N位联系人", where N comes from adapter.getAvaliableCount, not from the raw row
     * count.
     */
    private void setContactCount() {
        if (contact_count_TextView != null) {
            if (adapter != null) {
                contact_count_TextView.setText(adapter.getAvaliableCount() + "位联系人");
            }
        }
    }

    /**
     * 显示用户引导弹窗，是否更改默认安全选项
     */

    private void showUserGuide() {
        // The guide dialog is shown whenever onResume runs while the "NEWUSER_GUIDE_SETPOW" flag
        // reads false.
        if (!MyPreference.getInstance().getBooleanValue("NEWUSER_GUIDE_SETPOW", false)) {
            GuideDialogUtils.showSetPowGuideDialog(getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            refresh();
            SyncDataManager.getInstance().SyncAll_SyncUsersToLocal(getActivity());
        }
    }


    /**
     * The rebuild is posted to the UI thread, because getContactList touches contact_default_lay
     * and the adapter. The app-wide contact cache is cleared just before getContactList reads it
     * back through MyApp.getContactList. Exceptions thrown while posting are only printed.
     */
    public synchronized void refresh() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            MyApp.getMyApp().clearContactList();
                            getContactList();
                            adapter.addAll(contactList);
                            setContactCount();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    private void getContactList() {
        contactList.clear();
        Map<String, User> contactsMap = MyApp.getMyApp().getContactList();
        // 剔除自己
        final String me = StringUtil.getHXId(MyPreference.getInstance().getLoginUserId());
        // If the logged-in user appears among their own friends, the entry is dropped from the map
        // and the friendship is deleted both through FriendUtils and through a background
        // "del_fri" server request.
        if (contactsMap.containsKey(me)) {
            contactsMap.remove(me);
            //  同步服务器
            FriendUtils.INSTANCE.deleteFriend(getActivity(), me, -1, false);
            new Thread(new Runnable() {
                public void run() {
                    ServerUtil.doFriend("del_fri", StringUtil.getVXId(me), "fri_del", "");
                }
            }).start();
        }
        for (Map.Entry<String, User> entry : contactsMap.entrySet()) {
            // 屏蔽掉"申请与通知"和"群聊"和"黑名单列表"
            if (entry.getKey().equals("item_new_friends") ||
                    entry.getKey().equals("item_groups") ||
                    blackList.contains(entry.getKey())) {
                continue;
            }
            contactList.add(entry.getValue());
        }
        //排序
        Collections.sort(contactList, new Comparator<User>() {
            public int compare(User arg0, User arg1) {

                return (StringUtil.userCompareTo(arg0.getHeader(), arg1.getHeader()));
            }
        });
        // Fewer than 5 friends triggers the suggestion rows, built from the contact and add-friend
        // tables.
        if (contactList.size() < 5) {
            if (contactDao == null) {
                contactDao = new ContactDao(context);
            }
            if (meetFrisDao == null) {
                meetFrisDao = new MeetFrisDao();
            }
            //获取开启同类号码显示开关的所有联系人 phone:contact
            Map<String, ContactMember> showTypeContacts = contactDao.getContactMemberByShowNum();
            //获取所有已注册的联系人
            Map<String, ContactMember> hasdReg = contactDao.getAllHasdReg();
            Map<String, MeetFrisBean> addFrisMap = meetFrisDao.getAllAddFri();
            /*防止重复*/
            //重新获取一个接收同类号码的容器
            Map<String, ContactMember> showTypeContactsRoot = new HashMap<>();
            //遍历开关显示的联系人，将未注册的添加到最终结果中
            Iterator iter = showTypeContacts.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Contacts with the show switch on are added only if unregistered. Registered ones
                // are handled by the next loop, which adds them only if they are not already
                // friends.
                if (!hasdReg.containsKey(key)) {
                    showTypeContactsRoot.put(key, showTypeContacts.get(key));
                }
            }
            //将尚未成为好友的已注册用户也添加入最终显示容器
            iter = hasdReg.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // A registered contact is suggested only if its user id, converted with getHXId,
                // is not a key of the friend map. Because the map is keyed by these converted ids,
                // the test matches existing friends.
                if (!contactsMap.containsKey(StringUtil.getHXId(hasdReg.get(key).getUser_id()))) {
                    showTypeContactsRoot.put(key, hasdReg.get(key));
                }
            }
            iter = addFrisMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Pending add-friend records that are not yet friends become ContactMember
                // entries, with the record's userid stored as contact_phone. An equal key from an
                // earlier loop is overwritten here, so each key yields one suggestion.
                if (!contactsMap.containsKey(StringUtil.getHXId(addFrisMap.get(key).getUserid()))) {
                    ContactMember m1 = new ContactMember();
                    m1.setContact_name(addFrisMap.get(key).getName());
                    m1.setContact_phone(addFrisMap.get(key).getUserid());
                    showTypeContactsRoot.put(key, m1);
                }
            }
            //把通讯录的联系人放进待添加好友列表
            iter = showTypeContactsRoot.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Suggestions are appended after the sort, so they always follow all friends;
                // their order among themselves is the HashMap's. The username marker
                // "item_add_friends" is what the item-click listener checks.
                User user = new User("item_add_friends");
                user.setHeader("$");
                user.setNick(showTypeContactsRoot.get(key).getContact_name());
                user.setUserMd5(showTypeContactsRoot.get(key).getContact_phone());
                contactList.add(user);
            }
        }
        Log.i("zss_123", contactList.size() + "");
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        // The threshold counts all rows including suggestions, so the empty-state layout shows for
        // 0 to 3 rows.
        if (contactList.size() < 4) {
            contact_default_lay.setVisibility(View.VISIBLE);
        } else {
            contact_default_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on organization tree nodes. A node with is_org 0 is a person, so that user's
     * details are requested by userid. Any other node is a unit: if it has a parent with children
     * and has no children of its own yet, its subtree is requested by its node id.
     */
    class MyTreeNodeClickListener implements TreeNode.TreeNodeClickListener {

        @Override
        public void onClick(TreeNode node, Object value) {
            if (value != null) {
                //单个节点数据
                MyCustomTreeItem item = (MyCustomTreeItem) value;
                if (item.getIs_org() == 0) {
                    goToUserDetail(item.getUserid());
                } else {
                    TreeNode parentNode = node.getParent();
                    if (parentNode != null) {
                        List<TreeNode> children = parentNode.getChildren();
                        if (children != null && children.size() > 0) {
                            boolean flag = false;
                            for (int i = 0; i < children.size(); i++) {
                                if (StringUtil.equalsIgnoreCase(item.getNodeId(), item.getNodeId())) {
                                    flag = true;
                                    break;
                                }
                            }
                            // 尚未加载子节点时按需加载
                            if (flag) {
                                if (node.getChildren() == null || node.getChildren().size() <= 0) {
                                    load_org_tree(item.getNodeId());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each request stamps load_org_tree_seqnum with the current time and sends it to the server.
     * doDataFor_load_org_tree accepts only a reply that echoes this exact value. Nothing is sent
     * once the fragment has no Activity.
     */
    private void load_org_tree(String word) {

        if (getActivity() == null) {
            return;
        }
        load_org_tree_seqnum = System.currentTimeMillis();
        ((ContactListActivity) getActivity()).showCustomProgressDialog(getActivity(), "", true, true);
        ServerUtil.load_org_tree(getUniqueRequestClassName(), word, "all", load_org_tree_seqnum);
    }

    /**
     * Depth-first search through the given nodes and their descendants for the first node whose
     * nodeId equals parent, compared case-insensitively. It returns null for an empty list, an
     * empty parent or no match. Example: for [A with children B and C] and parent "C", A fails,
     * the search recurses into [B, C] and returns C.
     */
    private TreeNode getParentNode(
            List<TreeNode> list, String parent) {
        TreeNode rNode = null;
        if (list != null && list.size() > 0 && !StringUtil.isNull(parent)) {
            for (int i = 0; i < list.size(); i++) {
                TreeNode __nd = list.get(i);
                MyCustomTreeItem item = (MyCustomTreeItem) __nd.getValue();
                if (item != null) {
                    if (StringUtil.equalsIgnoreCase(item.getNodeId(), parent)) {
                        rNode = __nd;
                        break;

                    } else {
                        if (__nd.getChildren() != null && __nd.getChildren().size() > 0) {
                            TreeNode _rNode = getParentNode(__nd.getChildren(), parent);
                            if (_rNode != null) {
                                rNode = _rNode;
                                break;
                            }

                        }
                    }
                }

            }
        }
        return rNode;
    }

    /**
     * Timestamp of the latest org-tree request. A reply for an older request carries a different
     * seqnum and is ignored.
     */
    private long load_org_tree_seqnum;
    /**
     * Works in two modes. If the container is empty, it builds the whole tree from root_list and
     * tree_list. Otherwise it merges the tree_list subtree into the existing AndroidTreeView.
     * Example: requests sent at times t1 and then t2 leave the field at t2, so the slower t1 reply
     * is discarded.
     */
    private void doDataFor_load_org_tree(JSONObject jsonObject) {
        if (jsonObject != null) {
            long _seqnum = jsonObject.getLongValue("seqnum");
            // 只处理最近一次请求的结果
            if (load_org_tree_seqnum == _seqnum) {
                if (left_drawer_layout_organizationContainer.getChildCount() <= 0) {
                    JSONArray array = jsonObject.getJSONArray("root_list");
                    String root_id = jsonObject.getString("root_id");
                    if (array != null && array.size() > 0) {
                        TreeNode root = TreeNode.root();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject _object = array.getJSONObject(i);
                            int admin = _object.getIntValue("admin");
                            String id = _object.getString("id");
                            String nodeTitle = _object.getString("name");

                            // Each root_list entry becomes a top-level node with parent "-1" and
                            // level 0, marked expanded-capable and is_org 1, carrying the admin
                            // value from the reply.
                            TreeNode nd = new TreeNode(
                                    new MyCustomTreeItem("-1", id, nodeTitle, 0, true, admin, "", 1, 0, ""))
                                    .setViewHolder(new MyCustomTreeItemHolder(getActivity()));
                            nd.setClickListener(new MyTreeNodeClickListener());
                            root.addChild(nd);

                            // Only the root_list entry whose id equals root_id is expanded and
                            // filled from tree_list; other top-level nodes start without children.
                            if (StringUtil.equalsIgnoreCase(id, root_id)) {
                                nd.setExpanded(true);

                                JSONArray tree_list = jsonObject.getJSONArray("tree_list");
                                if (tree_list != null && tree_list.size() > 0) {
                                    for (int i1 = 0; i1 < tree_list.size(); i1++) {
                                        JSONObject object = tree_list.getJSONObject(i1);

                                        String _id = object.getString("id");
                                        // The entry for the root itself is skipped, because its
                                        // node already exists from root_list.
                                        if (StringUtil.equalsIgnoreCase(root_id, _id)) {
                                            continue;
                                        }
                                        String parent = object.getString("parent");
                                        int _level = object.getIntValue("level");
                                        int is_org = object.getIntValue("is_org");
                                        int _pow = object.getIntValue("pow");

                                        String _text = object.getString("text");
                                        String userid = object.getString("userid");
                                        String _img = object.getString("img");


                                        if (!StringUtil.equalsIgnoreCase(root_id, _id)) {
                                            TreeNode _node = new TreeNode(
                                                    new MyCustomTreeItem(parent, _id, _text, _level, false, -1, userid, is_org, _pow, _img))
                                                    .setViewHolder(new MyCustomTreeItemHolder(getActivity()));
                                            _node.setClickListener(new MyTreeNodeClickListener());


                                            // Parents are looked up among the nodes attached so
                                            // far. An entry listed before its parent finds no
                                            // parent and is dropped, so tree_list must list
                                            // parents first.
                                            TreeNode prantNd = getParentNode(root.getChildren(), parent);
                                            if (prantNd != null) {
                                                prantNd.addChild(_node);
                                            }

                                        } else {
                                            MyCustomTreeItem item = (MyCustomTreeItem) nd.getValue();
                                            item.setImg(_img);
                                            item.setIs_org(is_org);
                                            item.setPow(_pow);
                                        }
                                    }
                                }
                            }
                        }

                        //填充树
                        this.androidTreeView = new AndroidTreeView(getActivity(), root);
                        androidTreeView.setDefaultAnimation(true);
                        androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
                        left_drawer_layout_organizationContainer.addView(androidTreeView.getView());
                    }
                } else {
                    if (androidTreeView != null) {
                        TreeNode root = androidTreeView.getRoot();
                        String root_id = jsonObject.getString("root_id");

                        // The node for root_id is searched for only among top-level nodes. If
                        // root_id names a deeper node, _node stays null: new children are still
                        // attached, but nothing is updated or re-expanded.
                        List<TreeNode> root_children = root.getChildren();
                        TreeNode _node = null;
                        if (root_children != null) {
                            for (int i = 0; i < root_children.size(); i++) {
                                TreeNode _nd = root_children.get(i);
                                MyCustomTreeItem myCustomTreeItem = (MyCustomTreeItem) _nd.getValue();
                                if (StringUtil.equalsIgnoreCase(myCustomTreeItem.getNodeId(), root_id)) {
                                    _node = _nd;
                                    // The matching node is collapsed here and then expanded
                                    // through androidTreeView.expandNode at the end, once its new
                                    // children are attached.
                                    _node.setExpanded(false);
                                }
                            }
                        }
                        JSONArray tree_list = jsonObject.getJSONArray("tree_list");
                        if (tree_list != null && tree_list.size() > 0) {
                            for (int i = 0; i < tree_list.size(); i++) {
                                JSONObject object = tree_list.getJSONObject(i);
                                String _id = object.getString("id");
                                String parent = object.getString("parent");
                                int _level = object.getIntValue("level");
                                int is_org = object.getIntValue("is_org");
                                int _pow = object.getIntValue("pow");
                                String _text = object.getString("text");
                                String userid = object.getString("userid");

                                String _img = object.getString("img");
                                if (!StringUtil.equalsIgnoreCase(root_id, _id)) {
                                    TreeNode ____node = new TreeNode(
                                            new MyCustomTreeItem(parent, _id, _text, _level, false, -1, userid, is_org, _pow, _img))
                                            .setViewHolder(new MyCustomTreeItemHolder(getActivity()));
                                    ____node.setClickListener(new MyTreeNodeClickListener());

                                    // As in the first build, every new node is attached under a
                                    // parent found anywhere in the current tree, and it is dropped
                                    // if no parent matches.
                                    TreeNode prantNd = getParentNode(root.getChildren(), parent);
                                    if (prantNd != null) {
                                        prantNd.addChild(____node);
                                    }

                                } else if (_node != null) {
                                    MyCustomTreeItem item = (MyCustomTreeItem) _node.getValue();
                                    item.setImg(_img);
                                    item.setIs_org(is_org);
                                    item.setPow(_pow);
                                }

                            }
                        }
                        if (_node != null) {
                            androidTreeView.expandNode(_node);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading dialog and requests user info under this fragment's unique tag. The reply
     * is handled in the first branch of onDataSucess, which opens FriendinfoActivity. noCache is
     * true except when the id, after getVXId conversion, matches the converted "hx_9999" or
     * "hx_1111".
     */
    private void goToUserDetail(String $id) {
        if (getActivity() == null) {
            return;
        }
        ((ContactListActivity) getActivity()).showDialog(getActivity());
        boolean noCache = true;

        if (StringUtil.equalsIgnoreCase(StringUtil.getVXId("hx_9999"), StringUtil.getVXId($id)) || StringUtil.equalsIgnoreCase(StringUtil.getVXId("hx_1111"), StringUtil.getVXId($id))) {
            noCache = false;
        }

        ServerUtil.loadUserinfo(getUniqueRequestClassName(), $id, "addfri", noCache);
    }

}
