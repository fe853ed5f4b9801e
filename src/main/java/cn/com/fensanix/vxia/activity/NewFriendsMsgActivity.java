/*
 * Shows incoming friend requests. Each time the screen resumes, it asks the server for the list of
 * pending friend applications. When the reply arrives, the code reconciles that list with the
 * invite messages stored locally and with the in-memory contact map. Stored invites that are
 * already agreed, or whose sender is already a contact, are deleted. Server entries that are the
 * current user are skipped, entries from existing contacts are answered with "fri_ok", and the
 * rest become BEINVITEED invite messages. Tapping a row either loads that user's profile or opens
 * FrienddoActivity to act on the request, depending on its status.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.NewFriendsMsgAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsMsgActivity extends AbstractActivity
{

    private ListView listView;

    private NewFriendsMsgAdapter adapter;

    @Override
    public void initData()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_listview);
        setTitleBar();
        listView = (ListView) findViewById(R.id.list);
        Map<String, User> userlist = MyApp.getMyApp().getContactList();
        // Opening this screen clears the unread badge on the "item_new_friends" entry of the
        // contact map; that key must be present, because the result is used without a null check.
        User user = userlist.get("item_new_friends");
        user.setUnreadMsgCount(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Both the adapter and the item at the tapped position must be non-null before the
                // cast to InviteMessage, and a message with no status is ignored.
                if (adapter != null && adapter.getItem(position) != null)
                {
                    InviteMessage msg = (InviteMessage) adapter.getItem(position);
                    if (msg != null && msg.getStatus() != null)
                    {
                        if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED)
                        {
                            // 查看资料
                            showDialog(NewFriendsMsgActivity.this);
                            // The reply arrives in onDataSucess under action "load_userinfo",
                            // which ends the dialog shown here and opens FriendinfoActivity with
                            // the returned profile.
                            ServerUtil.loadUserinfo(getUniqueRequestClassName(), StringUtil.getVXId(msg.getFrom()), "addfri");
                        }
                        else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED)
                        {
                            // Sender id, request reason and the local message id are passed on, so
                            // that FrienddoActivity can act on this one stored invite.
                            Bundle bundle = new Bundle();
                            bundle.putString("id", msg.getFrom());
                            bundle.putString("reason", msg.getReason());
                            bundle.putInt("msg_id", msg.getId());
                            startActivity(FrienddoActivity.class, bundle);
                        }
                    }

                }
            }
        });
    }

    /**
     * 标题栏
     */
    private void setTitleBar()
    {
        absSetBarTitleText("好友申请");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        // The application list is fetched again every time the screen returns to the foreground,
        // so decisions made in FrienddoActivity show up on return; the dialog is ended in
        // onDataSucess.
        showDialog(context);
        ServerUtil.getListFriendApp(getUniqueRequestClassName());
    }

    @Override
    public void onDataSucess(String requestTag, String action, JSONObject responseInfo)
    {
        super.onDataSucess(requestTag, action, responseInfo);
        // Only replies tagged with this activity's unique request name are handled, and the dialog
        // is ended before the action is checked.
        if (requestTag.equalsIgnoreCase(getUniqueRequestClassName()))
        {
            endDialog();
            if (action.equalsIgnoreCase("load_userinfo"))
            {
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(responseInfo);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", serializableMap);
                startActivity(FriendinfoActivity.class, bundle);
            }
            else if (action.equalsIgnoreCase("list_friend_app"))
            {
                Map<String, User> userlist = MyApp.getMyApp().getContactList();

                InviteMessgeDao dao = new InviteMessgeDao(this);

                List<InviteMessage> messages = dao.getMessagesList();
                // Local storage is cleaned first: a message is deleted when it is agreed, or when
                // its sender is already a contact, so an agreed message from a contact gets
                // deleteMessage twice for the same sender.
                for (InviteMessage message : messages)
                {
                    if (message.getStatus() == InviteMessage.InviteMesageStatus.AGREED)
                    {
                        dao.deleteMessage(message.getFrom());
                    }
                    if (userlist.containsKey(message.getFrom()))
                    {
                        dao.deleteMessage(message.getFrom());
                    }
                }
                // Reloaded after the deletions, so messages2 holds only stored invites that are
                // not agreed and come from non-contacts.
                List<InviteMessage> messages2 = dao.getMessagesList();
                Map<String, InviteMessage> inviteMsgList = new HashMap<String, InviteMessage>();


                JSONArray jsonArray = responseInfo.getJSONArray("list");

                // Both the login id and each server id are converted with getHXId, the same form
                // used as the key of the contact map, so that all three can be compared.
                String myhx = StringUtil.getHXId(MyPreference.getInstance().getLoginUserId());

                for (int i = 0; i < jsonArray.size(); i++)
                {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String hx = StringUtil.getHXId(jsonObject.getString("id"));
                    if (myhx.equalsIgnoreCase(hx))
                    { // 如果服务器列表中找到自己的id,不显示
                        continue;
                    }

                    // A sender who is already a contact is accepted with doFriendApp "fri_ok" and
                    // not listed; that call's reply comes back under this activity's tag as well.
                    if (userlist.containsKey(hx))
                    {
                        ServerUtil.doFriendApp(getUniqueRequestClassName(), jsonObject.getString("id"), "fri_ok",
                                "2");
                        continue;
                    }


                    InviteMessage inviteMsg = new InviteMessage();

                    inviteMsg.setFrom(hx);
                    inviteMsg.setPickName(jsonObject.getString("name"));
                    inviteMsg.setAvator(jsonObject.getString("img"));
                    // The time is set to the local clock when the reply is handled, not taken from
                    // the server entry.
                    inviteMsg.setTime(System.currentTimeMillis());
                    inviteMsg.setReason(jsonObject.getString("info"));
                    inviteMsg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);


                    // Entries are keyed by HX id, so if a sender appears twice in the server list,
                    // only the last entry is kept.
                    inviteMsgList.put(hx, inviteMsg);

                }


                List<InviteMessage> inviteMsgList2 = new ArrayList<InviteMessage>();
                // With stored messages present, all of them are appended after whatever the loop
                // adds; with none stored, the combined list is just the server entries.
                if (messages2.size() > 0)
                {
                    for (InviteMessage msg : messages2)
                    {
                        if (inviteMsgList.size() > 0 && !inviteMsgList.containsKey(msg.getFrom()))
                        {
                            inviteMsgList2.add(inviteMsgList.get(msg.getFrom()));
                        }
                    }
                    inviteMsgList2.addAll(messages2);
                }
                else
                {
                    Collection<InviteMessage> c = inviteMsgList.values();
                    for (InviteMessage msg : c)
                    {
                        inviteMsgList2.add(msg);
                    }
                }

                listView.setAdapter(adapter);
            }
        }
    }
}
