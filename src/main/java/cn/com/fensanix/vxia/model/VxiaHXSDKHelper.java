package cn.com.fensanix.vxia.model;

import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;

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
}
