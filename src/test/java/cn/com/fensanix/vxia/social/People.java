package cn.com.fensanix.vxia.social;

import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.robolectric.Shadows.shadowOf;

/** Switching users in one test: the app's own logout, then sign-in; SyncUsersToLocal brings friends and groups in. */
public final class People {
    private People() {
    }

    /** Consent given and signed in, with the outside SDKs started as SplashActivity starts them once consent is stored. */
    static void signIn(String phone, String pwd) throws Exception {
        LoginActivity login = Stands.signIn(phone, pwd);
        // The login hands over to MainActivity and finishes; that start leaves the app's queue, so a test reads its own.
        Stands.waitFor(login::isFinishing);
        while (shadowOf(login).getNextStartedActivity() != null) ;
        MyApp.getMyApp().delayInit3RLibrary();
    }

    /** Logs whoever the app still holds out (LogoutManager: session, sync flags, database) and signs the given one in. */
    static void switchTo(String phone, String pwd) throws Exception {
        logOut();
        signIn(phone, pwd);
    }

    static void logOut() {
        LogoutManager.getInstance().setLoginActivity_tag(true);
        LogoutManager.getInstance().logOut(RuntimeEnvironment.getApplication(), null, "switch user", true);
        MyPreference.getInstance().setStringValue("loginMySess", "");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the logout's own LoginActivity
    }

    /** Accounts phonePrefix+1, +2… (passwords pa, pb…) with the given names; the first signed in, friends with the others,
     *  who are synced into its contacts. Their ids, in order. */
    public static long[] signedInWithFriends(String phonePrefix, String... names) throws Exception {
        Store store = Stands.start().store;
        long[] ids = new long[names.length];
        for (int i = 0; i < names.length; i++) ids[i] = Stands.account(phonePrefix + (i + 1), "p" + (char) ('a' + i), names[i]).getLongValue("id");
        synchronized (store) {
            for (int i = 1; i < ids.length; i++) store.makeFriends(ids[0], ids[i], "2");
        }
        switchTo(phonePrefix + 1, "pa");
        sync(ids.length - 1);
        return ids;
    }

    /** 我的 → 微约录, listing the contacts. */
    static ContactListActivity contacts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(2).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.minefragment_weiyueluRelativeLayout).performClick();
        ContactListActivity list = (ContactListActivity) Stands.next(main);
        ListView contacts = list.findViewById(R.id.list);
        Stands.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        return list;
    }

    /** 我的 → 微约录 → the friend's row: the friend's card. */
    public static FriendinfoActivity card(String nick) {
        ContactListActivity list = contacts();
        ListView contacts = list.findViewById(R.id.list);
        contacts.performItemClick(null, FriendsTest.positionOf(contacts, nick), 0);
        Stands.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return (FriendinfoActivity) Stands.next(list);
    }

    static void sync(int friends) {
        SyncDataManager.getInstance().SyncUsersToLocal(RuntimeEnvironment.getApplication(), "", null);
        Stands.waitFor(() -> new UserDao(RuntimeEnvironment.getApplication()).getContactList().keySet().stream().filter(k -> k.startsWith("hx_")).count() >= friends);
    }
}
