package cn.com.fensanix.vxia.services;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.cache.MyPreference;

/** Signs in through Stands and waits until this account (not a session left from an earlier test) is the logged-in one. */
final class SignedIn {
    private SignedIn() {
    }

    static long as(String phone, String pwd, String name) throws Exception {
        long uid = Stands.account(phone, pwd, name).getLongValue("id");
        Stands.signIn(phone, pwd);
        Stands.waitFor(() -> String.valueOf(uid).equals(MyPreference.getInstance().getLoginUserId()));
        return uid;
    }
}
