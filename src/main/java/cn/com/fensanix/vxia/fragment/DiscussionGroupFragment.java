/*
 * Shows the locally stored discussion groups as a searchable list and opens a group chat or the
 * new-group picker from it. Each onResume starts a background thread that reads the groups from
 * GroupDao, sorts them by sort key and posts them to mHandler. On the main thread, mHandler
 * refills the shared grouplist and builds or refreshes the adapter. onActivityCreated finds the
 * views and wires search, item clicks and the new-group entry, then registers with EventBus so
 * that event code 12 resizes the text. mHandler uses listView, which is found in
 * onActivityCreated; in the fragment lifecycle that runs before onResume.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.ChatActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SelectPickContactsActivity;
import cn.com.fensanix.vxia.adapter.DiscussionGroupAdapter;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊天fragment
 */

public class DiscussionGroupFragment extends Fragment {
    /**
     * Null until the first load reaches mHandler, so the search and item-click listeners check it
     * before using it.
     */
    private DiscussionGroupAdapter groupAdapter;
    private ListView listView;
    /**
     * The same list object the adapter was built with. mHandler clears and refills it in place, so
     * the adapter always sees current data without being rebuilt.
     */
    protected List<Group> grouplist;
    private GroupDao groupDao;
    private View search_bar_view;
    private View search_input_lay;
    private EditText search_edittext;
    private TextView addfri_textview;//新建讨论组
    private TextView input_cancel;

    private View top_view;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. A message with what 0x00 carries the sorted List<Group> made by loadGrouplist.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x00) {//讨论组列表
                if (grouplist == null) {
                    grouplist = new ArrayList<Group>();
                }
                // Clearing before addAll replaces the contents instead of appending, so repeated
                // resumes do not duplicate groups. A null payload leaves the list empty.
                grouplist.clear();
                List<Group> list = (List<Group>) msg.obj;
                if (list != null) {
                    grouplist.addAll(list);
                }
                // The adapter is built on the first load only; later loads refresh it and attach it
                // to a rebuilt list view.
                if (groupAdapter == null) {
                    groupAdapter = new DiscussionGroupAdapter(getMyContext(), 1, grouplist);
                    listView.setAdapter(groupAdapter);
                } else {
                    if (listView.getAdapter() != groupAdapter) {
                        listView.setAdapter(groupAdapter);
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Tries the activity, then the fragment's own context, then the application context, in that
     * order, so the adapter can still be built while the fragment is detached.
     */
    private Context getMyContext() {
        Context contx;
        if (getActivity() != null) { //先取activity，后取fragment
            contx = getActivity();
        } else if (getContext() != null) {
            contx = getContext();
        } else {
            contx = MyApp.getMyApplicationContext();
        }
        return contx;
    }

    //群展示列表
    private void loadGrouplist() {
        // The database read runs off the main thread. Its result goes back through mHandler so
        // that grouplist and the adapter are touched only on the main thread. Each call starts a
        // new thread.
        new Thread(new Runnable() {
            public void run() {
                List<Group> oldgrouplist = new ArrayList<Group>();
                // Created on the first load and reused by later loads.
                if (groupDao == null) {
                    groupDao = new GroupDao(getActivity());
                }
                Map<String, Group> groupMap = groupDao.getGroupList();
                // Null keys are skipped. Map order does not matter because the list is sorted
                // right after.
                for (Object s : groupMap.keySet()) {

                    if (s != null) {
                        Group tmpgro = groupMap.get(s.toString());
                        oldgrouplist.add(tmpgro);
                    }
                }

                //按排序键排序
                Collections.sort(oldgrouplist, new Comparator<Group>() {
                    public int compare(Group o1, Group o2) {
                        String g1 = o1.getSortKey();
                        String g2 = o2.getSortKey();
                        return g1.compareTo(g2);
                    }
                });

                // Message.obtain takes a message from the pool. what 0x00 selects the list branch
                // in handleMessage.
                Message msg = Message.obtain();
                msg.what = 0x00;
                msg.obj = oldgrouplist;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug_i("log_in",
                "DiscussionGroupFragment_savedInstanceState:" + (savedInstanceState == null));
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onCreateView");
        View VIEW = inflater.inflate(R.layout.fragment_discussiongroup_list, container, false);

        return VIEW;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onActivityCreated");

        // When the saved state carries isConflict true, all view setup and EventBus registration
        // below are skipped.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;

        //findByIds

        if (getActivity() != null && getView() != null) {

            listView = (ListView) getView().findViewById(R.id.discussiongroups_list);
            View emptyView = getView().findViewById(R.id.discussiongroups_list_emptyTextView);
            // ListView swaps in this view whenever the adapter reports no items.
            listView.setEmptyView(emptyView);

            //初始化搜索栏
            search_bar_view = getView().findViewById(R.id.search_bar_view);
            search_edittext = (EditText) getView().findViewById(R.id.search_query);
            search_input_lay = getView().findViewById(R.id.search_input_lay);
            input_cancel = (TextView) getView().findViewById(R.id.search_cancel);
            // The 12 dp size is converted to pixels for this screen. setBounds is required because
            // setCompoundDrawables draws the drawable at the bounds it is given.
            int iconSize = AppUtils.dip2px(getActivity(), 12);
            Drawable drawable = getResources().getDrawable(R.drawable.input_search);
            drawable.setBounds(0, 0, iconSize, iconSize);
            search_edittext.setCompoundDrawables(drawable, null, null, null);
            ImageView del = (ImageView) getView().findViewById(R.id.search_bar_del);
            top_view = getView().findViewById(R.id.contact_list_top_view);

            // This is posted before register at the end of this block, so doWithChoose in this
            // fragment does not receive it.
            EventBus.getDefault().post(new EventBusModel(18));
            search_edittext.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // The filter runs on every keystroke against the adapter. The delete icon shows
                // only while there is text.
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (groupAdapter != null) {
                        groupAdapter.getFilter().filter(s);
                    }

                    if (s.length() > 0) {
                        del.setVisibility(View.VISIBLE);
                    } else {
                        del.setVisibility(View.GONE);
                    }
                }

                @Override public void afterTextChanged(Editable s) {

                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Setting empty text fires onTextChanged, which clears the filter and hides
                    // this icon.
                    search_edittext.setText("");
                }
            });
            // 设置点击屏幕其他地方隐藏键盘
            listView.setOnTouchListener(new View.OnTouchListener() {
                // Returning false lets the touch continue to the list, so scrolling and item
                // clicks still work after the keyboard is hidden.
                @Override public boolean onTouch(View v, MotionEvent event) {
                    if (MainActivity.instance != null) {
                        MainActivity.instance.hideInputMode(search_edittext);
                    }
                    return false;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes the adapter's current, possibly filtered, items, so the
                    // group is read from the adapter and not from grouplist.
                    if (groupAdapter == null || groupAdapter.getItem(position) == null) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), ChatActivity.class);

                    // 进入群聊

                    intent.putExtra("chatType", 2);
                    // Passes the group's username as groupId, together with chatType 2.
                    intent.putExtra("groupId", ((Group) groupAdapter.getItem(position)).getUsername());
                    startActivity(intent);
                }
            });

            // Tapping the collapsed bar swaps it for the input layout, focuses the field and shows
            // the keyboard. input_cancel reverses each step.
            search_bar_view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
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
            input_cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (search_bar_view != null) {
                        search_bar_view.setVisibility(View.VISIBLE);
                    }
                    if (search_input_lay != null) {
                        search_input_lay.setVisibility(View.GONE);
                    }
                    if (search_edittext != null) {
                        // Clearing the text resets the filter through the watcher, so the full
                        // list comes back.
                        search_edittext.setText("");
                    }

                    if (MainActivity.instance != null) {
                        MainActivity.instance.hideInputMode(search_edittext);
                    }

                }
            });

            //新建讨论组,操作如同发起群聊一样
            getView().findViewById(R.id.discussiongroups_list_addfri_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (MainActivity.instance != null) {
                                MainActivity.instance.hideInputMode(search_edittext);
                            }
                            // A visitor login gets the login dialog instead of the contact picker.
                            // The tracking event below is recorded in both cases.
                            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                                DialogUtil.goLoginDialog(getActivity(),
                                        0, true);
                            } else {
                                Intent goMenuOthers = new Intent(getActivity(), SelectPickContactsActivity.class);
                                goMenuOthers.putExtra("activityFrom", MainActivity.TAG);
                                // The picker starts with an empty exitingMembers list because a
                                // new group has no members yet.
                                goMenuOthers.putParcelableArrayListExtra("exitingMembers", new ArrayList<>());
                                startActivity(goMenuOthers);
                            }
                            MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event40", "讨论组-新建讨论组");
                        }
                    });

            addfri_textview = (TextView) getView().findViewById(R.id.discussiongroups_list_addfri_textview);
            //字体大小变化监听
            reSetTextSize();

            // Registered last, and only when the views were set up. onDestroyView unregisters.
            EventBus.getDefault().register(this);
        }

    }

    /**
     * 字体大小变化监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doWithChoose(EventBusModel msgModel) {
        if (msgModel == null) {
            return;
        }

        // Only code 12, the text-size change, acts here. Every other code is ignored.
        switch (msgModel.getCode()) {
            case 12:
                reSetTextSize();
                break;
            default:
                break;
        }
    }

    /**
     * Uses 14 dp when the TEXTSIZE_IS_LARGE preference is true and 12 dp otherwise. It does
     * nothing if the text view was not found.
     */
    private void reSetTextSize() {
        if (addfri_textview != null) {
            if (MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE",
                    false)) {
                addfri_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                addfri_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onResume");
        MobclickAgentManager.INSTANCE.onPageStart(DiscussionGroupFragment.class.getName());
        // Reloads on every resume, so groups created or changed elsewhere appear when the user
        // returns to this page.
        loadGrouplist();
    }

    @Override public void onPause() {
        super.onPause();
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onPause");
        MobclickAgentManager.INSTANCE.onPageStart(DiscussionGroupFragment.class.getName());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }



    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug_i("log_in", "DiscussionGroupFragment_onHiddenChanged");
    }
}
