/*
 * Drives the phone-contacts screen under Robolectric against the stub server that Stands starts.
 * Two device contacts are served through the DeviceContacts provider: one matches a registered
 * account and one does not. The test waits for the list to fill and for the local ContactDao row
 * to gain the server user id. It then clicks each row's add button and checks the Store for a
 * friend request to the registered contact and an invite record for the other. The row and add
 * helpers find a row by phone number through the adapter, so they do not depend on the order in
 * which the list shows contacts.
 */
package cn.com.fensanix.vxia.social;

import android.Manifest;
import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.PhonelistActivity;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.db.ContactDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

    /** PhonelistActivity reads the device's contacts, matches them on the server (batch_phone), asks the registered one and invites the other. */
    @Test
    public void readsDeviceContactsThenAsksAndInvites() throws Exception {
        Store store = Stands.start().store;
        long me = Stands.account("13900120001", "pc", "孙八").getLongValue("id");
        long other = Stands.account("13900120002", "pd", "钱七").getLongValue("id");
        // Clearing the static rows first keeps contacts left by other tests from growing the list
        // beyond the two rows the wait expects.
        DeviceContacts.rows.clear();
        // The number is given with spaces, and the next one with a country prefix, yet later
        // lookups use the plain digits, so the screen must normalise both before storing them.
        DeviceContacts.put("钱七", "139 0012 0002");
        DeviceContacts.put("赵九", "+8613900120099");
        // Registering under the contacts authority sends the activity's contact queries to
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built, so its permission checks
        // already pass during setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);

        People.switchTo("13900120001", "pc");
        PhonelistActivity phones = Robolectric.buildActivity(PhonelistActivity.class).setup().get();
        ListView list = phones.findViewById(R.id.groups_list);
        ContactDao dao = new ContactDao(app);
        // The wait covers both the list appearing and the server match writing the user id, which
        // may land later; the first getContactOne null check short-circuits before the second call
        // reads the id.
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && dao.getContactOne("13900120002") != null && dao.getContactOne("13900120002").getUser_id() != null);
        assertEquals(String.valueOf(other), dao.getContactOne("13900120002").getUser_id());

        add(list, "13900120002");
        Stands.waitFor(() -> "添加申请已发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Store tables are read only while holding the Store's monitor, the same lock every test
        // here takes around table access.
        synchronized (store) {
            // The request is filed under the receiver as _owner, with the sender's id in its id
            // field and a greeting built from the sender's name.
            JSONObject ask = store.table("friend_app").values().stream().filter(a -> a.getLongValue("_owner") == other).findFirst().get();
            assertEquals(String.valueOf(me), ask.getString("id"));
            assertEquals("我是孙八", ask.getString("info"));
        }
        // Resetting the toast keeps the next wait from passing on the toast left by the first
        // click.
        ShadowToast.reset();
        add(list, "13900120099");
        Stands.waitFor(() -> "添加申请已发送成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertTrue(store.table("invite").values().stream().anyMatch(i -> i.getLongValue("_owner") == me && "13900120099".equals(i.getString("phone"))));
        }
        // Inviting also stamps the local contact with a positive invite time and changes its row
        // label, which is read from a freshly built row view.
        assertTrue(dao.getContactOne("13900120099").getInvite_time() > 0);
        assertEquals("已推荐", ((TextView) row(list, "13900120099").findViewById(R.id.invite_item_text)).getText().toString());
    }

    /**
     * Builds a fresh view for the first adapter item whose phone matches, so the assertions read
     * what the adapter renders now; the test fails if no item matches.
     */
    private static android.view.View row(ListView list, String phone) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (phone.equals(((ContactMember) a.getItem(i)).getContact_phone())) return a.getView(i, null, list);
        throw new AssertionError(phone + " not listed");
    }

    private static void add(ListView list, String phone) {
        row(list, phone).findViewById(R.id.invite_item_add).performClick();
    }
}
