/*
 * Shows the device's phone contacts in a list with a letter sidebar and a search box, and lets the
 * user send a friend request or an invite to a contact. On the first visit, when the local table
 * is empty, it asks for contact permissions, reads the device contacts, computes pinyin keys on a
 * background thread, saves them through ContactDao and uploads all numbers in one batch. On later
 * visits it shows the stored rows and uploads only numbers that still have no user id. Server
 * replies come back through onDataSucess and onDataError, which branch on the task id: batch_phone
 * writes user ids and builds the adapter, load_userinfo chooses between a friend request and a
 * toast, and invite and friend_approve stamp an invite time on the tapped row. Tapping a row's
 * button reaches handler as message 4, which stores position and phone in fields that these
 * callbacks read later, so the fields always hold the latest tap.
 */
package cn.com.fensanix.vxia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.InviteAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ContactUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.Sidebar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * 电话通讯录联系人列表页面
 */
public class PhonelistActivity extends AbstractWhiteActivity {
    /**
     * DAO over the local contact table; onCreate, loadLocalPhones, search, refresh and the server
     * replies all read or write contacts through it.
     */
    private ContactDao contactDaoOuter;
    /**
     * Rows given to the adapter. refresh and the batch_phone reply clear this list and then
     * replace it with a fresh list from the DAO.
     */
    private List<ContactMember> inviteList;
    /**
     * True when the DAO reports no stored contacts; onCreate then takes the first-load path, which
     * reads the device contacts.
     */
    private boolean localDataIsNothing;
    private InviteAdapter inviteAdapter;

    // 页面数据
    private String phone = "";
    /**
     * Server user id taken from the load_userinfo reply and used as the target of the friend
     * request.
     */
    private String id = "";
    /**
     * Greeting text sent along with the friend request; it is built from the logged-in user's
     * name.
     */
    private String sendName = "";

    // 定位到某一个item
    private int position = 0;

    /** list */
    private ListView listView;
    /**
     * Created empty in onCreate; onActivityResult passes it to FriendinfoActivity under the key
     * "map".
     */
    private SerializableMap mymap;
    /** phonehandler, to later post runnable */
    private Handler phoneHandler;
    private EditText search_edittext;
    private View search_bar_view;
    private TextView input_cancel;
    private View search_input_lay;
    private InputMethodManager inputMethodManager;
    private LinearLayout contact_default_lay;
    /**
     * Static reference to the live screen. It is set in onCreate and cleared in onDestroy, so code
     * elsewhere can reach refresh while the screen exists.
     */
    public static PhonelistActivity Instance;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 4:// handler传来的邀请好友回调
                // For message 4, arg1 carries the row index and obj carries the ContactMember.
                // Both are kept so the later reply can update the right row and number.
                position = msg.arg1;
                showDialog(PhonelistActivity.this);
                phone = ((ContactMember) msg.obj).getContact_phone();
                // Asks the server whether this number belongs to a user. The reply arrives as task
                // load_userinfo, or through onDataError.
                ServerUtil.loadUserinfo(getUniqueRequestClassName(), phone, "addfri");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds a lowercase pinyin string from the query, one character at a time, and asks the DAO
     * for matching contacts. For example, characters whose pinyin is "Li" and "Ming" give
     * "liming". If no character yields pinyin, myPy stays empty and the list is left as it is.
     */
    private void filter(CharSequence s) {
        // 过滤好友列表
        if (StringUtil.isNotNull(s.toString())) {
            String word = s.toString();
            String myPy = "";
            for (int i = 0; i < word.length(); i++) {
                char a = word.charAt(i);
                String temp = PingYinUtil.toPinyin(a);
                if (!TextUtils.isEmpty(temp)) {
                    if (!TextUtils.isEmpty(temp)) {
                        myPy += temp.toLowerCase();
                    }
                }
            }

            if (!myPy.equalsIgnoreCase("")) {
                // Matches are sorted in ascending String order of their sort keys before they are
                // shown.
                List<ContactMember> ilist = this.contactDaoOuter.getAllByPy(myPy);

                Collections.sort(ilist, new Comparator<ContactMember>() { // from
                                                                          // smaller
                                                                          // to
                                                                          // larger
                            @Override
                            public int compare(ContactMember lhs, ContactMember rhs) {
                                return lhs.getSortKey().compareTo(rhs.getSortKey());
                            }
                        });
                // If the adapter has not been built yet, for example while the first upload is
                // still pending, typing a search closes the screen.
                if (this.inviteAdapter == null) {
                    finish();
                } else {
                    this.inviteAdapter.clearList();
                    // Replaces the adapter's rows with the matches and redraws the list.
                    this.inviteAdapter.addNoticeBeans(ilist);
                    this.inviteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        } else {
            return "#";
        }
    }

    // 通知其父activity，调用父类onTouchEvent
    private void reSetCallSuperMethod(boolean dispatch) {
        // Stored through the MyPreference singleton, so the value stays until the next write.
        // onCreate writes false, and finish, onBackPressedSupport and onDestroy write true.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", dispatch);
    }

    private void setTitleBar() {
        this.AbsGetTitleTextView().setText("手机通讯录好友");
        this.AbsGetRightImageview().setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        // The flag is restored before closing, so it never stays false after this screen goes away
        // by finish.
        reSetCallSuperMethod(true);
        super.finish();
    }

    public void hideInputMode(View view) {
        // Does nothing until onCreate has fetched the input method service.
        if (this.inputMethodManager != null) {
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    void hideSoftKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 0 opens FriendinfoActivity. The "toAddFriend"
        // string marks why that screen was opened.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bundle bb = new Bundle();
            bb.putSerializable("map", mymap);
            bb.putString("toAddFriend", "toAddFriend");
            startActivity(FriendinfoActivity.class, bb);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Restores the flag before the default back handling closes the screen.
        reSetCallSuperMethod(true);
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        absSetContentView(R.layout.activity_phone_list);
        setTitleBar();// 标题栏设置 基本的界面操作应该在这里面定义

        initData();// 数据相关操作

        // While this screen is open, the flag stays false.
        reSetCallSuperMethod(false);

        context = this;
        this.phoneHandler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Starts empty; no code here adds entries to it.
        mymap = new SerializableMap();

        // 通讯录
        listView = (ListView) findViewById(R.id.groups_list);
        Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar_phone_list);
        sidebar.setVisibility(View.VISIBLE);
        sidebar.setListView(listView, 2);

        inviteList = new ArrayList<ContactMember>();
        // 获取通讯录列表
        showDialog(PhonelistActivity.this);

        this.contactDaoOuter = new ContactDao(context);
        this.localDataIsNothing = this.contactDaoOuter.dataNothing();

        // First load: the contacts must be read from the device, so the missing permissions are
        // requested first.
        if (this.localDataIsNothing) {// 极度耗时，阻塞UI线程，放线程里面去跑
            List<String> permissions = new ArrayList<String>();
            if (lacksPermission(PermissionManager.READ_PHONE_STATE)) {
                permissions.add(PermissionManager.READ_PHONE_STATE);
            }
            if (lacksPermission(PermissionManager.READ_CONTACTS)) {
                permissions.add(PermissionManager.READ_CONTACTS);
            }
            if (permissions.size() > 0) {
                // The prompt lists, one per line, the description that MyPreference stores under
                // each missing permission's name.
                String message = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
                for (int i = 0; i < permissions.size(); i++) {
                    message += MyPreference.getInstance().getStringValue(permissions.get(i)) + "\n";
                }
                Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(permissions.toArray(new String[permissions.size()]))
                        .setDeniedMessage(message)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn))
                        .setRationalMessage(message)
                        .build(), new AcpListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // 已有通讯录权限时仍读取本地通讯录
                        if (!PhonelistActivity.this.lacksPermission(PermissionManager.READ_CONTACTS)) {
                            loadLocalPhones();
                        } else {
                            endDialog();
                        }
                    }

                    @Override
                    public void onGranted() {
                        if (!PhonelistActivity.this.lacksPermission(PermissionManager.READ_CONTACTS)) {
                            loadLocalPhones();
                        } else {
                            endDialog();
                        }
                    }
                });
            } else {
                // Both permissions are already held, so the contacts are read at once.
                loadLocalPhones();
            }
        } else {
            // Stored contacts exist. Permissions are still requested, but the rows come from the
            // DAO whatever the outcome.
            List<String> permissions = new ArrayList<String>();
            if (lacksPermission(PermissionManager.READ_PHONE_STATE)) {
                permissions.add(PermissionManager.READ_PHONE_STATE);
            }
            if (lacksPermission(PermissionManager.READ_CONTACTS)) {
                permissions.add(PermissionManager.READ_CONTACTS);
            }
            if (permissions.size() > 0) {
                String message = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
                for (int i = 0; i < permissions.size(); i++) {
                    message += MyPreference.getInstance().getStringValue(permissions.get(i)) + "\n";
                }
                Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(permissions.toArray(new String[permissions.size()]))
                        .setDeniedMessage(message)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn))
                        .setRationalMessage(message)
                        .build(), new AcpListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onGranted() {
                    }
                });
            }
            ArrayList<ContactMember> allBy = this.contactDaoOuter.getAllBy();
            // Joins, with commas, the numbers of the stored rows that have no user id yet. For
            // example, with three rows where only the second has an id, the result is "p1,p3". The
            // adapter is built only when the batch_phone reply arrives.
            if (allBy.size() > 0) {
                String phoneStr = "";
                for (ContactMember phoneItem : allBy) {
                    if (StringUtil.isNull(phoneItem.getUser_id())) {
                        if ("".equalsIgnoreCase(phoneStr)) {
                            phoneStr += phoneItem.getContact_phone();
                        } else {
                            phoneStr += "," + phoneItem.getContact_phone();
                        }
                    }
                }
                ServerUtil.postBatchPhone(getUniqueRequestClassName(), phoneStr);
            } else {
                // With no stored rows there is nothing to upload, so an empty adapter is set at
                // once.
                endDialog();
                inviteAdapter = new InviteAdapter(context, R.layout.activity_invite_item, inviteList, handler);
                listView.setAdapter(inviteAdapter);
            }
        }

        // 搜索
        Instance = this;
        search_bar_view = findViewById(R.id.search_bar_view);
        search_edittext = (EditText) findViewById(R.id.search_query);
        search_input_lay = findViewById(R.id.search_input_lay);
        input_cancel = (TextView) findViewById(R.id.search_cancel);
        contact_default_lay = (LinearLayout) findViewById(R.id.contact_default_lay);

        // setCompoundDrawables uses the drawable's bounds as given, so the search icon is sized to
        // 12dp in pixels before it is attached.
        int size = AppUtils.dip2px(context, 12);
        Drawable img = getResources().getDrawable(R.drawable.input_search); // 得到图片
        img.setBounds(0, 0, size, size); // 设置图片的大小
        search_edittext.setCompoundDrawables(img, null, null, null); // 将该图片置于EditText的左端

        final ImageView del = (ImageView) findViewById(R.id.search_bar_del);
        // 搜索框的变化
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the list. Empty text reloads every stored contact through
                // refresh.
                if (s.length() > 0) {// 输入框中取消按钮绑定事件
                    del.setVisibility(View.VISIBLE);
                    filter(s);
                } else {
                    del.setVisibility(View.INVISIBLE);
                    refresh();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which reloads the full
                // list.
                search_edittext.getText().clear();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMode(search_edittext);
                // Returning false lets the list still scroll and handle taps after the keyboard is
                // hidden.
                return false;
            }
        });

        search_bar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.GONE);
                search_input_lay.setVisibility(View.VISIBLE);
                search_edittext.requestFocus();
                // Swaps the search bar for the input field, then focuses the field and opens the
                // keyboard.
                showInputMode(search_edittext);
            }
        });

        input_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.VISIBLE);
                search_input_lay.setVisibility(View.GONE);
                // Clearing the text here also reloads the full list through the text watcher.
                search_edittext.getText().clear();
                hideInputMode(search_edittext);
            }
        });
    }

    /**
     * Reads the device contacts on the calling thread. A background thread then fills each
     * contact's full pinyin and initials, saves the list through the DAO, and posts a batch upload
     * of all numbers. For example, a name whose characters give "Zhang" and "San" gets pyall
     * "zhangsan" and py "zs".
     */
    private void loadLocalPhones() {
        // 直接取IPhone获取页的手机通讯录好友列表
        final List<ContactMember> temp_list = ContactUtils.getContactList(context);
        if (temp_list != null && temp_list.size() > 0) {
            // The rows go into inviteList now, but they appear only when the adapter is built
            // after the batch_phone reply.
            inviteList.addAll(temp_list);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String phoneStr = "";
                    for (int i = 0; i < temp_list.size(); i++) {
                        String contact_pyall = "";
                        String contact_py = "";
                        // Each contact is handled in its own try block, so an exception on one
                        // name leaves the others to be processed and saved.
                        try {
                            ContactMember mem = temp_list.get(i);
                            String myName = mem.getContact_name();
                            for (int i1 = 0; i1 < myName.length(); i1++) {
                                char a = myName.charAt(i1);
                                String temp = PingYinUtil.toPinyin(a);
                                if (!TextUtils.isEmpty(temp)) {
                                    contact_pyall += temp.toLowerCase();
                                    contact_py += temp.toLowerCase().substring(0, 1);
                                }
                            }
                            mem.setPyall(contact_pyall);
                            mem.setPy(contact_py);
                            mem.setFlag(0);// 同步后修改
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Saving follows the pinyin pass, so the stored rows already carry the py and
                    // pyall values that search uses.
                    PhonelistActivity.this.contactDaoOuter.saveContactList(temp_list, 0);
                    if (temp_list.size() > 0) {
                        for (ContactMember phoneItem : temp_list) {
                            if ("".equalsIgnoreCase(phoneStr)) {
                                phoneStr += phoneItem.getContact_phone();
                            } else {
                                phoneStr += "," + phoneItem.getContact_phone();
                            }
                        }
                        final String finalPhoneStr = phoneStr;
                        // The upload is posted to phoneHandler, so ServerUtil is called from the
                        // main thread rather than from this worker.
                        phoneHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServerUtil.postBatchPhone(getUniqueRequestClassName(), finalPhoneStr);
                            }
                        });
                    } else {
                        PhonelistActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endDialog();
                                inviteAdapter = new InviteAdapter(PhonelistActivity.this.context,
                                        R.layout.activity_invite_item, inviteList, handler);
                                listView.setAdapter(inviteAdapter);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // 没有获取到数据
            endDialog();
            // Reached when the contact read returns null or an empty list; the dialog asks the
            // user to check the contacts permission.
            DialogUtil.showYesOrNoDialog(PhonelistActivity.this, "无法获取通讯录数据，请检查是否已经开启通讯录权限", "",
                    "确定", null);
        }

    }

    @Override
    public void onDataError(String req_class_name, String req_task_id, JSONObject result) {
        // The dialog is closed for every error. Only replies for this screen's own request class
        // are handled further.
        endDialog();
        if (req_class_name.equalsIgnoreCase(getUniqueRequestClassName())) {
            // For status 606, the last tapped number is sent an invite instead. Any other status
            // shows the server's msg text in a toast.
            if (result.getString("status").equalsIgnoreCase("606")) {
                // 邀请好友
                showDialog(PhonelistActivity.this);
                ServerUtil.invite(getUniqueRequestClassName(), phone);
            } else {
                ToastUtil.show(PhonelistActivity.this, result.getString("msg"), 0);
            }
        }
    }

    @Override
    public void onDataSucess(String req_class_name, String req_task_id, JSONObject result) {
        super.onDataSucess(req_class_name, req_task_id, result);
        // Replies for other request classes are ignored; this screen's replies are told apart by
        // task id.
        if (req_class_name.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (req_task_id.equalsIgnoreCase("load_userinfo")) {
                // An isfri value of "0" means the number is not yet a friend. The returned id is
                // then compared with the logged-in user's id, so a user cannot send a request to
                // themselves.
                if (result.getString("isfri").equalsIgnoreCase("0")) {// 不是好友
                    id = result.getString("id");
                    if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {// 并不是自己，立即加好友
                        showDialog(context);
                        sendName = "我是" + MyPreference.getInstance().getName();
                        // Sends the friend request to the returned id with the greeting text. Its
                        // reply comes back as task friend_approve.
                        ServerUtil.friApprove(getUniqueRequestClassName(), sendName, id, "2");
                    } else {
                        endDialog();
                        ToastUtil.show(PhonelistActivity.this, "不能添加自己为好友", 0);
                    }
                } else {
                    endDialog();
                    ToastUtil.show(PhonelistActivity.this, "该用户已是你的好友", 0);
                }
            } else if (req_task_id.equalsIgnoreCase("invite")) {
                endDialog();
                // Records when the invite was sent for that number, then redraws the tapped row.
                this.contactDaoOuter.updateInviteTime(phone, System.currentTimeMillis());// 邀请用户添加好友
                this.inviteAdapter.updateItem(position);
                ToastUtil.show(this, "添加申请已发送成功", Toast.LENGTH_SHORT);
            } else if (req_task_id.equalsIgnoreCase("batch_phone")) {
                endDialog();
                // Each entry in list pairs a phone number with a user id, which is written to the
                // matching stored row. All rows are then reloaded from the DAO into a new adapter.
                JSONArray jArray = result.getJSONArray("list");
                for (int i = 0; i < jArray.size(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    this.contactDaoOuter.updateUserId(jObject.getString("phone"), jObject.getString("id"));
                }
                inviteList.clear();
                inviteList = this.contactDaoOuter.getAllBy();
                inviteAdapter = new InviteAdapter(context, R.layout.activity_invite_item, inviteList, handler);
                listView.setAdapter(inviteAdapter);
            } else if (req_task_id.equalsIgnoreCase("friend_approve")) {
                try {
                    // Ends the dialog, stamps the invite time and redraws the row. If posting this
                    // to the UI thread throws, the dialog is still closed.
                    PhonelistActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endDialog();
                            PhonelistActivity.this.contactDaoOuter.updateInviteTime(phone, System.currentTimeMillis());// 邀请用户添加好友
                            PhonelistActivity.this.inviteAdapter.updateItem(position);
                            ToastUtil.show(getApplicationContext(), "添加申请已发送成功", Toast.LENGTH_SHORT);
                        }
                    });
                } catch (Exception e) {
                    PhonelistActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the flag and drops the static reference before the screen is destroyed.
        reSetCallSuperMethod(true);
        Instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
    }

    /**
     * Reloads every stored contact on the UI thread. If no adapter exists yet, only the field is
     * replaced and nothing is redrawn.
     */
    public void refresh() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inviteList.clear();
                    inviteList = PhonelistActivity.this.contactDaoOuter.getAllBy();
                    if (inviteAdapter != null) {
                        inviteAdapter.clearList();
                        inviteAdapter.addNoticeBeans(inviteList);
                        inviteAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInputMode(View view) {
        if (this.inputMethodManager != null) {
            // SHOW_FORCED opens the keyboard for the given view even though the view was focused
            // from code and not by a touch.
            this.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
}
