package cn.com.fensanix.vxia.model;

import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's HXSDKHelper: its model is DefaultHXSDKModel, and it keeps the contact list in memory,
 * loaded from UserDao on first use (strangers come from StrangerDao on every call).
 */
public class VxiaHXSDKHelper extends HXSDKHelper {
    private Map<String, User> contactList;

    @Override
    protected HXSDKModel createModel() {
        return new DefaultHXSDKModel(appContext);
    }

    /**
     * 获取内存中好友user list; loaded from the database when not yet held.
     */
    public Map<String, User> getContactList() {
        if (contactList == null) {
            contactList = new ConcurrentHashMap<String, User>(new UserDao(appContext).getContactList());
        }
        return contactList;
    }

    /**
     * 设置好友user list到内存中; null makes the next getContactList reload from the database.
     */
    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public void addContactList(String name, User user) {
        getContactList().put(name, user);
    }

    public void clearContactList() {
        if (contactList != null) {
            contactList.clear();
        }
        contactList = null;
    }

    /**
     * 临时聊天联系人
     */
    public Map<String, User> getStrangerList() {
        return new StrangerDao(appContext).getContactList();
    }

    /**
     * 群组成员 (hx ids), as the chat SDK's group manager gave them: read from the group's info
     * on the server (load_groupinfo, its list); empty when it can't be had. Runs the request on the calling thread.
     */
    public List<String> getGroupMembers(String hxGroupId) {
        List<String> members = new ArrayList<String>();
        ContentValues cv = new ContentValues();
        cv.put("hx_grpid", hxGroupId);
        JSONObject js = ConnServer.getSyncMySess(UrlUtil.getMysessGetUrl("load_groupinfo"), 10000, cv);
        JSONArray list = js == null ? null : js.getJSONArray("list");
        for (int i = 0; list != null && i < list.size(); i++) {
            members.add(StringUtil.getHXId(list.getJSONObject(i).getString("id")));
        }
        return members;
    }
}
