package cn.com.fensanix.vxia.services;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

/**
 * Signs in through Stands and waits until this account (not a session left from an earlier test) is the logged-in one
 * and the login's data preparation is done: its background pass queues the account's unsynced rows and then starts
 * MainActivity and finishes the login screen, so a test that goes on earlier races with both.
 */
final class SignedIn {
    private SignedIn() {
    }

    static long as(String phone, String pwd, String name) throws Exception {
        long uid = Stands.account(phone, pwd, name).getLongValue("id");
        LoginActivity login = Stands.signIn(phone, pwd);
        Stands.waitFor(() -> String.valueOf(uid).equals(MyPreference.getInstance().getLoginUserId()) && login.isFinishing());
        return uid;
    }
}
