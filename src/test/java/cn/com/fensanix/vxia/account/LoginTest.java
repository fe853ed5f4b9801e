package cn.com.fensanix.vxia.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        String id = Stands.account("13800000001", "secret1", "张三").getString("id");
        Stands.signIn("13800000001", "secret1");
        assertEquals(id, MyPreference.getInstance().getLoginUserId());
    }
}
