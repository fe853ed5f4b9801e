/*
 * Reads phone numbers from the system contacts provider into ContactMember objects and copies
 * them, with pinyin search keys, into the local contact table through ContactDao. getContactList
 * does the reading: it queries the provider in its primary sort-key order and keys each entry by
 * normalized number. insertLocaFromOrigin runs that read on a new thread, fills the pinyin fields
 * and saves the list. Neither method throws on a provider failure; the read ends with whatever it
 * had collected.
 */
package cn.com.fensanix.vxia.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.db.ContactDao;

/**
 * 手机通讯录
 */
public class ContactUtils {

    /**
     * 读出手机通讯录，每个号码一项（号码去掉空格、横线和 +86 前缀，重复号码只留第一个），
     * 没有权限或读取失败时返回空列表
     */
    public static List<ContactMember> getContactList(Context context) {
        // LinkedHashMap keeps the query's sort-key order while the number key drops later
        // duplicates.
        Map<String, ContactMember> members = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the name, 1 the sort key, 2 the
                // contact id and 3 the number.
                String phone = cursor.getString(3);
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                // Example: "+86 100-200" loses its spaces and dashes to become "+86100200", then
                // its "+86" prefix to become "100200". Other country codes are kept as they are.
                phone = phone.replace(" ", "").replace("-", "");
                if (phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                // A number that was only "+86" is empty by now and is skipped.
                if (phone.isEmpty() || members.containsKey(phone)) {
                    continue;
                }
                ContactMember member = new ContactMember();
                String name = cursor.getString(0);
                // A contact without a name uses its number as the name.
                member.setContact_name(TextUtils.isEmpty(name) ? phone : name);
                member.setSortKey(cursor.getString(1));
                member.setContact_id(cursor.getInt(2));
                member.setContact_phone(phone);
                members.put(phone, member);
            }
        } catch (Exception e) {
            // A missing contacts permission surfaces here as an exception; it is printed, and the
            // entries collected so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(members.values());
    }

    /**
     * 在后台把手机通讯录中新的号码（带拼音）存进本地联系人表；本地表比通讯录多时先清空再导入
     */
    public static void insertLocaFromOrigin(final Context context) {
        // Runs on a plain new thread with no callback, so callers cannot tell when the import has
        // finished; the Context is held until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactDao dao = new ContactDao(context);
                // When checkData reports false, the whole local contact table is cleared before
                // the fresh list is saved.
                if (!dao.checkData(context)) {
                    dao.deleteDataContact();
                }
                List<ContactMember> list = getContactList(context);
                for (ContactMember member : list) {
                    String name = member.getContact_name();
                    StringBuilder pyall = new StringBuilder();
                    StringBuilder py = new StringBuilder();
                    // Each character's pinyin is appended whole to pyall, and only its first
                    // letter is appended to py, both in lower case. Characters for which
                    // PingYinUtil returns nothing add nothing. Example: pinyin "zhang" and "san"
                    // give pyall "zhangsan" and py "zs".
                    for (int i = 0; i < name.length(); i++) {
                        String pinyin = PingYinUtil.toPinyin(name.charAt(i));
                        if (!TextUtils.isEmpty(pinyin)) {
                            pyall.append(pinyin.toLowerCase());
                            py.append(pinyin.toLowerCase().charAt(0));
                        }
                    }
                    member.setPyall(pyall.toString());
                    member.setPy(py.toString());
                    member.setFlag(0);
                }
                dao.saveContactList(list, 1);
            }
        }).start();
    }
}
