/*
 * Shows the user's recent chat conversations in a list under a fixed header of three entry rows
 * with count badges, plus a network-error bar. onLazyInitView calls initData, which attaches
 * DynamicAdapter to conversationList and registers for EventBus events. Each onSupportVisible
 * reloads conversations on a background thread, resets the error bar and sends a count request for
 * the header badges. The reloaded list is copied into conversationList on the UI thread.
 * onDataSucess fills the badges only when the reply's seqnum matches the latest request.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.MyMeetActivity;
import cn.com.fensanix.vxia.activity.NewFriendsActivity;
import cn.com.fensanix.vxia.activity.NoticelistActivity;
import cn.com.fensanix.vxia.activity.ScheduleSeachActivity;
import cn.com.fensanix.vxia.activity.XWTipsActivity;
import cn.com.fensanix.vxia.adapter.DynamicAdapter;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.ConversationModel;

import org.greenrobot.eventbus.EventBus;

import app.chat.ChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so the service row, the search icon and the error-bar
 * close icon all go through the single onClick switch below.
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    private TextView xiaoweitipsCountTextView;
    private TextView xitongtixingCountTextView;
    private TextView duorenrichengCountTextView;

    private ImageView searchImageView;
    private LinearLayout lianxikefuLinearLayout;

    private DynamicAdapter adapter;

    private LinearLayout errorItem;
    private TextView errorText;
    private ImageView errorCloseImageView;

    /**
     * Backing list handed to DynamicAdapter in initData; it is never reassigned, only cleared and
     * refilled on the UI thread, so the adapter keeps seeing the current data after
     * notifyDataSetChanged.
     */
    private List<ConversationModel> conversationList
        = new ArrayList<>();

    /**
     * Time of the most recent list_dt_count request, sent as its seqnum; onDataSucess drops
     * replies whose seqnum differs, so an older reply cannot overwrite newer badges.
     */
    private long xiaowei_tips_system_count_last_ms = 0;

    /**
     * Sets an empty arguments bundle; the fragment reads no arguments.
     */
    public static DynamicFragment newInstance() {
        Bundle args = new Bundle();
        DynamicFragment fragment = new DynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        initView(view);
        return view;
    }

    /**
     * Called from onLazyInitView, after initView has set listView; calling it earlier would hit a
     * null listView.
     */
    private void initData() {
        adapter = new DynamicAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);
        EventBus.getDefault().post(new EventBusModel(18));
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // Long-pressing a row opens the delete_message menu inflated in onCreateContextMenu;
        // onContextItemSelected hands every selection to the superclass.
        registerForContextMenu(listView);
    }

    private void initView(View parent) {
        lianxikefuLinearLayout
            = (LinearLayout) parent.findViewById(R.id.fragment_dynamic_lianxikefuLinearLayout);
        searchImageView = (ImageView) parent.findViewById(R.id.fragment_dynamic_searchImageView);
        errorItem = (LinearLayout) parent.findViewById(R.id.fragment_dynamic_worknet_error_lay);
        // The error layout may be missing from the layout, so its children and every later use are
        // null-checked.
        if (errorItem != null) {
            errorText
                = (TextView) errorItem.findViewById(R.id.fragment_dynamic_worknet_error_textView);
            errorCloseImageView
                = (ImageView) errorItem.findViewById(R.id.fragment_dynamic_worknet_error_close);
        }

        // Once the preference has been set by the first click in onClick, the tag view stays
        // hidden on every later view creation.
        if (MyPreference.getInstance().getBooleanValue("hasClickLianxikefu", false)) {
            parent.findViewById(R.id.fragment_dynamic_lianxikefuTagView).setVisibility(View.GONE);
        }

        listView = (ListView) parent.findViewById(R.id.fragment_dynamic_list);

        //初始化列表头部
        addHeadViewToListView();

        listView.setOnItemClickListener((parent1, view, position, id) -> {
            if (adapter == null) {
                return;
            }

            //列表头部占用第一个位置
            int listPosition = position - 1;
            if (listPosition >= 0 && listPosition < adapter.getCount()) {
                ConversationModel item = (ConversationModel) adapter.getItem(listPosition);
                // "hx_200" is the synthetic invite entry that loadConversationsWithRecentChat puts
                // at the top; it opens the new-friends screen instead of a chat.
                if (StringUtil.equalsIgnoreCase(item.get_id(), "hx_200")) {
                    //跳转到新朋友列表界面
                    startActivity(new Intent(getActivity(), NewFriendsActivity.class));
                } else {
                    String loginUserId = MyPreference.getInstance().getLoginUserId();
                    String users = item.getUsers();
                    // users holds comma-separated ids; the peer is whichever of the first two is
                    // not the login user, e.g. "a,b" with login "b" gives "a".
                    String[] strArr = users.split(",");
                    String peerId = loginUserId.equals(strArr[0]) ? strArr[1]
                        : strArr[0];
                    ChatUtils.jumpToChatViewActivity(getActivity(), peerId);
                }
            }
        });

        if (errorCloseImageView != null) {
            errorCloseImageView.setOnClickListener(this);
        }

        lianxikefuLinearLayout.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
    }

    /**
     * 初始化列表头部
     */
    private void addHeadViewToListView() {

        // Inflated with a null root, so the header's own layout params are not applied from a
        // parent; it is attached later by addHeaderView.
        View parent = LayoutInflater.from(getActivity())
            .inflate(R.layout.fragment_dynamic_list_head, null);

        View xiaoweitipsLay = parent.findViewById(R.id.fragment_dynamic_list_head_xiaoweitips_lay);
        View xitongtixingLay = parent.findViewById(R.id.fragment_dynamic_list_head_xitongtixing_lay);
        View duorenrichengLay = parent.findViewById(R.id.fragment_dynamic_list_head_duorenricheng_lay);

        xiaoweitipsCountTextView = (TextView) parent
            .findViewById(R.id.fragment_dynamic_list_head_xiaoweitips_count);
        xitongtixingCountTextView = (TextView) parent
            .findViewById(R.id.fragment_dynamic_list_head_xitongtixing_count);
        duorenrichengCountTextView = (TextView) parent
            .findViewById(R.id.fragment_dynamic_list_head_duorenricheng_count);

        // The first row needs no login; visitors may open it, and the tap also hides its badge
        // until the next count reply.
        xiaoweitipsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), XWTipsActivity.class));

                MtaManager.getInstance(getActivity())
                    .trackCustomEvent(getActivity(), "event46", "小薇tips");
                if (xiaoweitipsCountTextView != null) {
                    xiaoweitipsCountTextView.setVisibility(View.GONE);
                }
            }
        });
        xitongtixingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitor logins see a login dialog and return before the preference is written or
                // any screen opens.
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    DialogUtil.goLoginDialog(getActivity(), 0, true);
                    return;
                }
                // Saves the tap time as a string under the key that list_dt_count reads and sends
                // with the next count request; until the first tap it reads as "0".
                MyPreference.getInstance()
                    .setStringValue("XIAOWEI_TIPS_SYSTEM_COUNT_LAST_MS", "" +
                        System.currentTimeMillis());
                startActivity(new Intent(getActivity(), NoticelistActivity.class)
                    .putExtra("userId", "hx_100"));
                if (xitongtixingCountTextView != null) {
                    xitongtixingCountTextView.setVisibility(View.GONE);
                }
            }
        });
        duorenrichengLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    DialogUtil.goLoginDialog(getActivity(), 0, true);
                    return;
                }
                startActivity(new Intent(getActivity(), MyMeetActivity.class));
                MtaManager.getInstance(getActivity())
                    .trackCustomEvent(getActivity(), "event47",
                        "讨论—我的多人日程");
                if (duorenrichengCountTextView != null) {
                    duorenrichengCountTextView.setVisibility(View.GONE);
                }

            }
        });

        // Adding the header makes it list position 0, which is why the item click handler
        // subtracts one.
        listView.addHeaderView(parent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    /**
     * 加载最近的会话列表
     */
    private void loadConversationsWithRecentChat() {
        // The filtering and contact lookups run on a ThreadManager thread; only the final list
        // swap and adapter refresh are posted to the UI thread.
        new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                final List<ConversationModel> ls = ChatManager.getInstance()
                    .getConversations();

                Map<String, User> contactList = MyApp.getMyApp().getContactList();

                String loginUserId = MyPreference.getInstance().getLoginUserId();
                int count = ls.size();
                // Walks backwards so that ls.remove(i) shifts only entries already visited and no
                // index is skipped.
                for (int i = count - 1; i >= 0; i--) {
                    ConversationModel conversationModel = ls.get(i);
                    String users = conversationModel.getUsers();
                    // Wrapping both sides in commas makes this a whole-id match: with users
                    // "12,34" and login "3", ",12,34," does not contain ",3,", so the entry is
                    // dropped.
                    boolean isContains = ("," + users + ",")
                        .contains("," + loginUserId + ",");
                    //只将与自己相关的消息加入展示列表
                    if (!isContains) {
                        ls.remove(i);
                    } else {
                        User user;
                        String[] strArr = users.split(",");
                        String peerId = strArr[0].equals(loginUserId) ? strArr[1]
                            : strArr[0];
                        // Contacts are keyed by StringUtil.getHXId of the peer id, so the raw peer
                        // id is converted before the lookup.
                        user = contactList.get(StringUtil.getHXId(peerId));

                        //将聊天列表中头像显示和名称显示改成实时获取通讯录中的主图片和主名称
                        if (user != null) {
                            conversationModel.setName(user.getNick());
                            conversationModel.setImg(user.getAvatar());
                        } else if (UserUtils.isCustomerServiceUser()) {
                            conversationModel.setName(StringUtil.getVXId(peerId));
                            conversationModel.setImg("uhead_1.png");
                        } else {
                            ls.remove(i);
                        }
                    }
                }

                // Checked after filtering, so only conversations kept for display count toward the
                // stored "has_new_chat_message" flag.
                boolean hasNewMessage = false;
                for (int i = 0; i < ls.size(); i++) {
                    if (ls.get(i).getUnReadCount() > 0) {
                        hasNewMessage = true;
                        break;
                    }
                }
                MyPreference.getInstance().setBooleanValue("has_new_chat_message", hasNewMessage);

                //展示好友邀请
                if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false)) {
                    // Added after the unread scan, so this synthetic entry never affects the
                    // new-message flag; it carries only the id the click handler tests for.
                    ConversationModel newFriendConversationModel = new ConversationModel();
                    newFriendConversationModel.set_id("hx_200");

                    //将 newFriendConversationModel 放到列表最上方
                    ls.add(0, newFriendConversationModel);
                }

                // If the fragment is no longer attached, the list is left as it is, but endDialog
                // still runs on this worker thread so the dialog is closed either way.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after "has_new_chat_message" was stored above, so MainActivity
                            // sees the new value when it updates its unread count.
                            if (MainActivity.instance != null) {
                                MainActivity.instance.setupUnreadMessageCount();
                            }

                            // Refills the same list object rather than assigning ls, because the
                            // adapter holds a reference to conversationList.
                            conversationList.clear();
                            conversationList.addAll(ls);

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            endDialog();
                        }
                    });
                } else {
                    endDialog();
                }
            }
        }.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records at most one flag: isConflict takes precedence, and account_removed is written
        // only when there is no conflict.
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_dynamic_lianxikefuLinearLayout:
                // Only the first tap writes the preference and hides the tag; every tap opens the
                // customer-service chat.
                if (!MyPreference.getInstance().getBooleanValue("hasClickLianxikefu", false)) {
                    MyPreference.getInstance().setBooleanValue("hasClickLianxikefu", true);
                    getView().findViewById(R.id.fragment_dynamic_lianxikefuTagView)
                        .setVisibility(View.GONE);
                }
                LoginManager.INSTANCE.chatWithCustomerService(getActivity());
                break;
            case R.id.fragment_dynamic_searchImageView:
                startActivity(new Intent(getActivity(), ScheduleSeachActivity.class));
                break;
            case R.id.fragment_dynamic_worknet_error_close:
                if (errorItem != null) {
                    errorItem.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void refresh() {
        loadConversationsWithRecentChat();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    //是否是网络异常
    private void setNetWorkError(boolean isNetWorkError) {
        // The live connectivity check overrides the argument: passing false while offline still
        // shows the bar, and passing true while online shows it too.
        if (getActivity() == null) {
            return;
        }
        boolean netState = NetWorkUtil.netState(getActivity());
        if (!netState) {
            isNetWorkError = true;
        }
        if (isNetWorkError) {
            if (errorItem != null) {
                errorItem.setVisibility(View.VISIBLE);
            }
            if (errorText != null) {
                String string = getResources().getString(R.string.the_current_network);
                // The text depends on a second connectivity check: when online it shows a fixed
                // "network abnormal" message, and when offline it shows the
                // R.string.the_current_network text.
                if (NetWorkUtil.netState(getContext())) {
                    errorText.setText("网络异常, 请稍后再试");
                } else {
                    errorText.setText(string);
                }
            }
        } else {
            if (errorItem != null) {
                errorItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 收到的事件
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusModel event) {
        // Delivered on the main thread because of ThreadMode.MAIN, so views are updated directly;
        // code 5 asks to hide the bar, 6 shows it, and 18 and 22 reload the list.
        if (event != null) {
            switch (event.getCode()) {
                case 5:
                    setNetWorkError(false);
                    break;
                case 6:
                    setNetWorkError(true);
                    break;
                case 18:
                case 22:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initData();
    }

    @Override
    public void onSupportVisible() {
        // Every time the fragment becomes visible it reloads conversations, re-checks the network
        // bar and asks the server for new badge counts.
        super.onSupportVisible();
        refresh();
        setNetWorkError(false);

        list_dt_count();
    }

    private void list_dt_count() {
        String stringValue = MyPreference.getInstance()
            .getStringValue("XIAOWEI_TIPS_SYSTEM_COUNT_LAST_MS", "0");
        // Stored before the request so the reply handler can match the seqnum against this value.
        xiaowei_tips_system_count_last_ms = System.currentTimeMillis();
        ServerUtil.list_dt_count(getUniqueRequestClassName(), stringValue,
            xiaowei_tips_system_count_last_ms);
    }

    @Override
    public void onDataSucess(String tag, String serverName, JSONObject response) {
        if (StringUtil.equalsIgnoreCase(tag, getUniqueRequestClassName())) {
            if (StringUtil.equalsIgnoreCase(serverName, "list_dt_count")) {
                long seqnum = response.getLongValue("seqnum");
                // With two quick visibility changes sending t1 and then t2, a reply carrying t1 is
                // ignored because the field now holds t2.
                if (xiaowei_tips_system_count_last_ms == seqnum) {
                    int num_xw_tips = response.getIntValue("num_xw_tips");
                    int num_meet = response.getIntValue("num_meet");
                    int num_notice = response.getIntValue("num_notice");
                    // A positive count shows its badge with the number, and zero hides it;
                    // fastjson's getIntValue also yields 0 when the key is missing, so a missing
                    // count hides the badge too.
                    if (num_xw_tips > 0) {
                        xiaoweitipsCountTextView.setVisibility(View.VISIBLE);
                        xiaoweitipsCountTextView.setText("" + num_xw_tips);
                    } else {
                        xiaoweitipsCountTextView.setVisibility(View.GONE);
                    }
                    if (num_meet > 0) {
                        duorenrichengCountTextView.setVisibility(View.VISIBLE);
                        duorenrichengCountTextView.setText("" + num_meet);
                    } else {
                        duorenrichengCountTextView.setVisibility(View.GONE);
                    }
                    if (num_notice > 0) {
                        xitongtixingCountTextView.setVisibility(View.VISIBLE);
                        xitongtixingCountTextView.setText("" + num_notice);
                    } else {
                        xitongtixingCountTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in onDestroyView, matching the register call in initData, so events stop
        // reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, so each page visit is reported as a
        // start followed by an end under the same name.
        MobclickAgentManager.INSTANCE.onPageEnd("DynamicFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgentManager.INSTANCE.onPageStart("DynamicFragment");
    }
}
