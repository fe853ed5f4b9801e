/*
 * Shows the "new friends" list. It combines pending friend requests from the server, invite
 * messages stored locally, and people recommended from local contacts and a meet-friends table.
 * Each time the screen resumes it requests the list, and the reply rebuilds the adapter. Every
 * server request is tagged with localClsName plus a suffix, and onDataSucess and onDataError use
 * that tag to pick a branch. Most requests open a progress dialog that the reply branch closes.
 * The adapter gets the handler, so row actions come back as ADD_FRI or CONT_ADD_FRI messages. The
 * fields beInviteMessage, phone, position and addMsg carry the tapped row from a request to its
 * reply.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.NewFriendsMsgAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.MeetFrisBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.MeetFrisDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.domain.InviteMessage.InviteMesageStatus;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友列表
 *
 */
public class NewFriendsActivity extends AbstractWhiteActivity {

  // 确认请求的朋友
  private InviteMessage beInviteMessage;
  // 新的朋友列表适配器
  private NewFriendsMsgAdapter adapter;
  private ListView listView;
  // 联系人管理
  private ContactDao contactDao;

  // 好友联想管理
  private MeetFrisDao meetFrisDao;

  // 对方用户id
  private String id;

  // 添加好友的手机号
  private String phone;

  private int position;

  // 对应添加好友的消息
  private InviteMessage addMsg = null;

  /**
   * Prefix from getUniqueRequestClassName, set in onCreate before any request is made; replies are
   * recognised only when their tag starts with this prefix followed by the expected suffix.
   */
  private String localClsName = "";

  /**
   * Built on the thread that creates the activity, so messages from the adapter are handled on the
   * main thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        // obj is the request being accepted; it is kept in beInviteMessage because the
        // "acceptInvitation" reply builds the new contact from it.
        case Constants.ADD_FRI:
          // 确认添加联系人
          beInviteMessage = (InviteMessage) msg.obj;
          showDialog(context);
          // 通知服务器已经添加
          ServerUtil.doFriendApp(localClsName + "acceptInvitation", StringUtil.getVXId(beInviteMessage.getFrom()), "fri_ok",
              "2");
          break;
        // arg1 is the row to drop after success and obj's sender is the phone to look up; both are
        // stored because the "addcontact_loaduserinfo", "addcontact_friapprove" and
        // "addcontact_invite" replies read them.
        case Constants.CONT_ADD_FRI:
          // 添加联系人
          position = msg.arg1;
          phone = ((InviteMessage) msg.obj).getFrom();
          showDialog(context);
          // 查询用户信息
          ServerUtil.loadUserinfo(localClsName + "addcontact_loaduserinfo", phone, "addfri");
          break;
      }
      super.handleMessage(msg);
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    absSetContentView(R.layout.new_friends_list_layout);
    AbsGetTitleTextView().setText("新的朋友");
    AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_addfri);
    localClsName = getUniqueRequestClassName();
    listView = (ListView) this.findViewById(R.id.list);
    listView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicks before the first "newfriends" reply find no adapter, and clicks on rows without a
        // status are ignored.
        if (adapter == null) {
          return;
        }
        InviteMessage msg = (InviteMessage) adapter.getItem(position);
        if (msg == null) {
          return;
        }
        if (msg.getStatus() == null) {
          return;
        }
        // AGREED rows load the profile under the "addfri" tag; BEINVITEED rows open
        // FriendinfoActivity with the reason and local message id so the request can be answered
        // there; RECOMMEND rows load info under the "_look" tag. Any other status does nothing.
        if (msg.getStatus() == InviteMesageStatus.AGREED) {
          // 已经是好友
          showDialog(NewFriendsActivity.this);
          ServerUtil.loadUserinfo(localClsName + "addfri", StringUtil.getVXId(msg.getFrom()), "addfri");
        } else if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
          Bundle b = new Bundle();
          b.putString("id", msg.getFrom());
          b.putString("reason", msg.getReason());
          b.putString("toAddFriend", "toDoFriend");
          b.putInt("msg_id", msg.getId());
          startActivity(FriendinfoActivity.class, b);
        } else if (msg.getStatus() == InviteMesageStatus.RECOMMEND) {
          // 需要添加
          addMsg = msg;
          showDialog(context);
          ServerUtil.loadUserinfo(localClsName + "addcontact_loaduserinfo_look", msg.getFrom(), "addfri");
        }
      }
    });
    // The flag is cleared only once, and the event with code 27 is posted sticky so subscribers
    // that register later still receive it.
    boolean hasNewFriend = MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false);
    if (hasNewFriend) {
      // 取消新朋友邀请
      MyPreference.getInstance().setBooleanValue("has_new_friend_invite", false);
      EventBusModel ebModel = new EventBusModel(27);
      org.greenrobot.eventbus.EventBus.getDefault().postSticky(ebModel);
    }
  }

  @Override
  public void onDataError(final String clazz, final String errmsg, final JSONObject json) {
    super.onDataError(clazz, errmsg, json);
    endDialog();
    if (clazz.equalsIgnoreCase(localClsName + "addcontact_loaduserinfo")) {
      // 查询用户信息
      String status = json.getString("status");
      // A "606" status on a contact lookup switches to sending an invitation to the stored phone,
      // which is answered under "addcontact_invite"; other statuses only show the server message.
      if (status.equalsIgnoreCase("606")) {
        // 不是 vx 用户
        // 邀请
        showDialog(context);
        ServerUtil.invite(localClsName + "addcontact_invite", phone);
      } else {
        ToastUtil.show(context, json.getString("msg"), 0);
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addcontact_loaduserinfo_look")) {
      String status = json.getString("status");
      // With "606" the profile screen opens in add mode using only the name and phone of addMsg,
      // because there is no user record to pass.
      if (status.equalsIgnoreCase("606")) {
        if (addMsg != null) {
          Intent intent = new Intent();
          Bundle b = new Bundle();
          b.putString("toAddFriend", "toAddFriend");
          intent.putExtras(b);
          intent.putExtra("name", addMsg.getPickName());
          intent.putExtra("phone", addMsg.getFrom());
          intent.setClass(NewFriendsActivity.this, FriendinfoActivity.class);
          NewFriendsActivity.this.startActivity(intent);
        }
      } else {
        ToastUtil.show(NewFriendsActivity.this, json.getString("msg"), 0);
      }
    }
  }

  @Override
  public void onDataSucess(final String clazz, final String sucess, final JSONObject json) {
    super.onDataSucess(clazz, sucess, json);
    // Prunes stored invites, merges server requests, appends recommendations, then replaces the
    // adapter.
    if (clazz.equalsIgnoreCase(localClsName + "newfriends")) {
      endDialog();
      Map<String, User> contactList = MyApp.getMyApp().getContactList();
      InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(this);
      List<InviteMessage> tmpList = inviteMessgeDao.getMessagesList();
      for (InviteMessage inviteMessage : tmpList) {
        if (inviteMessage.getStatus() == InviteMesageStatus.AGREED) {
          inviteMessgeDao.deleteMessage(inviteMessage.getFrom());
        }
        if (contactList.containsKey(inviteMessage.getFrom())) {
          new Thread(new Runnable() {
            public void run() {
            }
          }).start();
          inviteMessgeDao.deleteMessage(inviteMessage.getFrom());
        }
      }
      List<InviteMessage> list = inviteMessgeDao.getMessagesList();
      Map<String, InviteMessage> map = new HashMap<String, InviteMessage>();
      JSONArray friendinfo = json.getJSONArray("list");
      String curHxId = StringUtil.getHXId(MyPreference.getInstance().getLoginUserId());
      // Each server entry becomes a BEINVITEED message keyed by its HX id. The user's own id is
      // skipped. Senders who are already contacts are skipped and reported back to the server as
      // "fri_ok".
      for (int i = 0; i < friendinfo.size(); i++) {
        JSONObject objt = friendinfo.getJSONObject(i);
        String hxFri = StringUtil.getHXId(objt.getString("id"));
        if (curHxId.equalsIgnoreCase(hxFri)) {
          continue;
        }
        if (contactList.containsKey(hxFri)) {
          // 已经是好友
          ServerUtil.doFriendApp(getUniqueRequestClassName(), objt.getString("id"), "fri_ok",
              "2");
          continue;
        }
        InviteMessage event = new InviteMessage();
        event.setFrom(hxFri);
        event.setPickName(objt.getString("name"));
        event.setAvator(objt.getString("img"));
        event.setTime(System.currentTimeMillis());
        event.setReason(objt.getString("info"));
        event.setStatus(InviteMesageStatus.BEINVITEED);
        map.put(hxFri, event);
      }
      List<InviteMessage> newList = new ArrayList<InviteMessage>();
      // A server request whose sender already has a stored invite is dropped, so the stored copy
      // wins. The remaining server requests, in HashMap order, come before the stored list.
      // Example: server A and B with stored B gives [A, stored B].
      if (list.size() > 0) {
        for (InviteMessage invite : list) {
          if (map.containsKey(invite.getFrom())) {
            map.remove(invite.getFrom());
          }
        }
        for (InviteMessage test : map.values()) {
          newList.add(test);
        }
        newList.addAll(list);
      } else {
        for (InviteMessage test : map.values()) {
          newList.add(test);
        }
      }
      if (contactDao == null) {
        contactDao = new ContactDao(context);
      }
      // 推荐联系人
      if (meetFrisDao == null) {
        meetFrisDao = new MeetFrisDao();
      }
      Map<String, ContactMember> allDontRegContact = contactDao.getContactMemberByShowNum();
      Map<String, ContactMember> allHasdRegContact = contactDao.getAllHasdReg();
      Map<String, MeetFrisBean> allAddFriCont = meetFrisDao.getAllAddFri();
      Map<String, ContactMember> allRecommContMap = new HashMap<String, ContactMember>();
      // Recommendations come from three sources. The first is unregistered contacts that are not
      // in the registered map. The second is registered contacts, and the third is meet-friends
      // entries, both included only when their user is neither a contact nor a pending request. A
      // later put under the same key replaces an earlier one.
      for (String hxId : allDontRegContact.keySet()) {
        if (!allHasdRegContact.containsKey(hxId)) {
          allRecommContMap.put(hxId, allDontRegContact.get(hxId));
        }
      }
      for (String hxId : allHasdRegContact.keySet()) {
        String tmpHxId = StringUtil.getHXId(allHasdRegContact.get(hxId).getUser_id());
        if (!contactList.containsKey(tmpHxId) && !map.containsKey(tmpHxId)) {
          allRecommContMap.put(hxId, allHasdRegContact.get(hxId));
        }
      }
      for (String hxId : allAddFriCont.keySet()) {
        String tmpHxId = StringUtil.getHXId(allAddFriCont.get(hxId).getUserid());
        if (!contactList.containsKey(tmpHxId) && !map.containsKey(tmpHxId)) {
          // Meet-friends entries are converted to ContactMember, and the user id is stored as the
          // phone.
          ContactMember member = new ContactMember();
          member.setContact_name(allAddFriCont.get(hxId).getName());
          member.setContact_phone(allAddFriCont.get(hxId).getUserid());
          allRecommContMap.put(hxId, member);
        }
      }
      // Recommendations go after all requests, with RECOMMEND status, no avatar, an empty reason
      // and the map key as sender.
      for (String hxId :allRecommContMap.keySet()) {
        InviteMessage event = new InviteMessage();
        event.setFrom(hxId);
        event.setPickName(allRecommContMap.get(hxId).getContact_name());
        event.setAvator(null);
        event.setTime(System.currentTimeMillis());
        event.setReason("");
        event.setStatus(InviteMesageStatus.RECOMMEND);
        newList.add(event);
      }
      // A new adapter is built on every refresh and given the handler, so row actions post ADD_FRI
      // or CONT_ADD_FRI back here.
      adapter = new NewFriendsMsgAdapter(this, R.layout.row_invite_large_msg, 0, newList, handler);
      listView.setAdapter(adapter);
    } else if (clazz.equalsIgnoreCase(localClsName + "acceptInvitation")) { // 同意添加好友
      // The contact update is posted to the UI thread from a new thread. If posting throws, the
      // catch block reports "fri_add_background" and requests the list again.
      if (beInviteMessage != null) {
        new Thread(new Runnable() {
          public void run() {
            try {
              ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  String name = beInviteMessage.getPickName();
                  // A contact is created only when the request carries a nickname; the invite is
                  // deleted and the list refreshed in either case.
                  if (StringUtil.isNotNull(name)) {
                    // 将新朋友添加到联系人中
                    UserDao dao = new UserDao(context);
                    Map<String, User> contactList = MyApp.getMyApp().getContactList();
                    String username = beInviteMessage.getFrom();
                    User user = new User(username);
                    user.setNick(name);
                    user.setAvatar(beInviteMessage.getAvator());
                    // 设置拼音
                    String pinyin = "";
                    String zhongWen = "";
                    // Builds full pinyin and initials one character at a time, skipping characters
                    // with no pinyin. Example: characters giving "zhang" and "san" produce pyall
                    // "zhangsan", py "zs", and a header from "Z".
                    for (int index = 0; index < name.length(); index++) {
                      String tem = cn.com.fensanix.vxia.util.PingYinUtil.toPinyin(name.charAt(index));
                      if (!TextUtils.isEmpty(tem)) {
                        pinyin += tem.toLowerCase();
                        zhongWen += tem.toLowerCase().substring(0, 1);
                      }
                    }
                    user.setPyall(pinyin);
                    user.setPy(zhongWen);
                    user.setHeader(StringUtil.getUserHeader(zhongWen.substring(0, 1).toUpperCase()));
                    // Updates both the in-memory contact map and the database, so later
                    // "newfriends" merges treat this sender as a contact.
                    contactList.put(beInviteMessage.getFrom(), user);
                    dao.saveContact(user);
                  }
                  InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
                  inviteMessgeDao.deleteMessage(beInviteMessage.getFrom());
                  ToastUtil.show(context, "已通过", 0);
                  ServerUtil.getListFriendApp(localClsName + "newfriends");

                  // The "fri_ok" vx_type goes in the message's extra JSON next to the visible
                  // greeting text.
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("vx_type", "fri_ok");

                  ChatUtils.sendTextChatMsg(beInviteMessage.getFrom(), "我们已经是好友了，点我头像，设置日程查看权限，让沟通更流畅.", jsonObject.toJSONString());
                }
              });
            } catch (Exception e) {
              // 通知服务器已经添加
              ServerUtil.doFriendApp(getUniqueRequestClassName(), StringUtil.getVXId(beInviteMessage.getFrom()),
                  "fri_add_background", "2");
              ServerUtil.getListFriendApp(getUniqueRequestClassName());
            }
          }
        }).start();
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addcontact_loaduserinfo")) {
      // 查询用户信息
      String isFri = json.getString("isfri");
      // "0" means not yet a friend. Unless the id is the user's own, a friend request with a
      // greeting built from the user's name is sent, and the dialog stays open until the
      // "addcontact_friapprove" reply.
      if (isFri.equalsIgnoreCase("0")) { // 不是好友
        id = json.getString("id");
        // 对方id不能等于自己的id
        if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
          // 发送好友申请
          String name = MyPreference.getInstance().getName();
          String text = "我是" + name;
          ServerUtil.friApprove(localClsName + "addcontact_friapprove", text, id, "2");
        } else {
          endDialog();
          ToastUtil.show(context, "不能添加自己为好友", 0);
        }
      } else { // 已经是好友
        endDialog();
        ToastUtil.show(context, "该用户已是你的好友", 0);
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addcontact_friapprove")) { // 好友申请
      // Records the invite time for the stored phone, sets its meet-friends type to 0 and removes
      // the row saved from CONT_ADD_FRI.
      try {
        String name = MyPreference.getInstance().getName();
        runOnUiThread(new Runnable() {
          public void run() {
            endDialog();
            if (contactDao == null) {
              contactDao = new ContactDao(context);
            }
            contactDao.updateInviteTime(phone, System.currentTimeMillis());
            if (meetFrisDao == null) {
              meetFrisDao = new MeetFrisDao();
            }
            meetFrisDao.updateType(phone, 0);
            adapter.remove(position);
            ToastUtil.show(context, "已发送", 0);
          }
        });
      } catch (Exception e) {
        endDialog();
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addcontact_loaduserinfo_look")) {
      // 查询用户信息
      endDialog();
      // The whole response is passed on as a SerializableMap. A non-friend opens in add mode with
      // addMsg's phone, the user's own id opens nothing, and an existing friend opens without the
      // add flag.
      SerializableMap smap = new SerializableMap();
      smap.setMap(json);
      String isFri = json.getString("isfri");
      if (isFri.equalsIgnoreCase("0")) { // 不是好友
        String userId = json.getString("id");
        // 对方id不能等于自己的id
        if (!userId.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
          Intent intent = new Intent();
          Bundle b = new Bundle();
          b.putSerializable("map", smap);
          b.putString("toAddFriend", "toAddFriend");
          intent.putExtras(b);
          intent.putExtra("phone", addMsg.getFrom());
          intent.setClass(NewFriendsActivity.this, FriendinfoActivity.class);
          startActivity(intent);
        }
      } else { // 已经是好友
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("map", smap);
        intent.putExtras(b);
        intent.setClass(NewFriendsActivity.this, FriendinfoActivity.class);
        NewFriendsActivity.this.startActivity(intent);
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addfri")) {
      // 查询用户信息
      endDialog();
      String isFri = json.getString("isfri");
      SerializableMap smap = new SerializableMap();
      smap.setMap(json);
      // Unlike the "_look" branch, the self check here applies only to existing friends and
      // compares "fid", not "id".
      if (isFri.equalsIgnoreCase("0")) { // 不是好友
        Bundle b = new Bundle();
        b.putSerializable("map", smap);
        b.putString("toAddFriend", "toAddFriend");
        startActivity(FriendinfoActivity.class, b);
      } else { // 已经是好友
        String fid = json.getString("fid");
        if (fid.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
          ToastUtil.show(context, "不能添加自己为好友", 1);
        } else {
          Bundle b = new Bundle();
          b.putSerializable("map", smap);
          startActivity(FriendinfoActivity.class, b);
        }
      }
    } else if (clazz.equalsIgnoreCase(localClsName + "addcontact_invite")) {
      // Reply to the invitation sent for a non-user in onDataError: records the invite time for
      // the phone and removes that row.
      endDialog();
      if (contactDao == null) {
        contactDao = new ContactDao(context);
      }
      contactDao.updateInviteTime(phone, System.currentTimeMillis());
      adapter.remove(position);
      ToastUtil.show(context, "添加申请已发送成功", 0);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list is requested on every resume, including when the user returns from
    // FriendinfoActivity or AddContactActivity, so accepted or sent requests are reflected.
    showDialog(context);
    // 请求新的朋友列表
    ServerUtil.getListFriendApp(localClsName + "newfriends");
  }

  @Override
  public void onRightImageViewClick(final View v) {
    super.onRightImageViewClick(v);
    // 添加联系人
    Intent intent = new Intent(context, AddContactActivity.class);
    startActivity(intent);
  }
}
