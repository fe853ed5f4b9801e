/*
 * Smoke-tests the app by launching every activity listed in the manifest through Robolectric's
 * full lifecycle, after signing in and syncing contacts. extras() supplies the intent extras for
 * each screen, keyed by simple class name and mostly built by b() from a comma-separated key/value
 * string. A failure does not stop the loop: the root cause and the first app frame are collected,
 * so one run reports every broken screen.
 */
package cn.com.fensanix.vxia.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.util.StringUtil;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The extras each screen's callers always pass (activity simple name -> extras). */
    private static Map<String, Bundle> extras(JSONObject me, String friend) {
        // `map` wraps the signed-in user's JSON for FriendinfoActivity. `sch` wraps an empty
        // userlst with that user as owner for ScheduleMemberActivity.
        SerializableMap map = new SerializableMap();
        map.setMap(me);
        SerializableMap sch = new SerializableMap();
        sch.setMap(new JSONObject().fluentPut("userlst", "[]").fluentPut("owner", me));
        // `group` is itself a pairs string and is used twice. For QrcodeMyActivity it is appended
        // after "type,group,imageUrl,,", so the empty value belongs to imageUrl and the group
        // pairs follow: type=group, imageUrl="", name=群, and so on.
        String group = "name,群,desc,,imgurl,,admin," + me.get("id") + ",vx_grpid,1,groupId,1";
        Map<String, Bundle> m = new HashMap<>();
        b(m, "BigImageActivity", "from,view,http_image_uri,");
        b(m, "ChatActivityNew", "receiverId," + friend);
        b(m, "ChatActivity", "message,,userId," + StringUtil.getHXId(friend));
        b(m, "ChatSingleinfoActivity", "fri_id," + friend);
        b(m, "EditNickNameActivity", "fnick,友,fid," + friend);
        b(m, "FindpwdActivity", "reg_phone,13900009001");
        // Because b returns its Bundle, non-string extras can be chained onto it.
        b(m, "FriendinfoActivity", "myself,myself").putSerializable("map", map);
        b(m, "GetsmsActivity", "phone,,state,regist");
        b(m, "GroupDetailEditActivity", group);
        b(m, "LocalAlbumDetail", "local_folder_name,").putInt("ChoosePictureCount", 3);
        b(m, "MyWordActivity", "uptype,,id,");
        b(m, "NewGroupActivity", "fri_id," + friend);
        b(m, "NoticeWebviewActivity", "url,http://cms.app.example/man/about,title,功能介绍");
        b(m, "NofrindInfoActivity", "phone,13900009002");
        b(m, "QrcodeMyActivity", "type,group,imageUrl,," + group);
        b(m, "RegActivity", "phone,,state,regist");
        b(m, "RepeatActivity", "stime,2026-12-15 09:00,rrule,,refun,0");
        b(m, "ScheduleEtimeActivity", "btm,2026-12-15 09:00");
        b(m, "ScheduleMemberActivity", "sch_id,1,userid," + me.get("id") + ",isend,0").putSerializable("map", sch);
        b(m, "ToDoCreateActivity", "currIndex,1,selectTime,2026-12-15");
        b(m, "UserinfoEditActivity", "title,姓名,text,屏幕,key,name").putInt("state", 5);
        b(m, "UserinfoStarActivity", "star,1");
        return m;
    }

    /**
     * Puts a fresh Bundle under the activity's name, replacing any earlier one, and fills it
     * pairwise; a repeated key keeps its last value. The ",end" sentinel keeps a final empty
     * value. For example, "from,view,http_image_uri," becomes [from, view, http_image_uri, "",
     * end], which gives from=view and http_image_uri="". The odd leftover "end" fails the i+1
     * bound and is dropped.
     */
    private static Bundle b(Map<String, Bundle> m, String activity, String pairs) {
        Bundle b = new Bundle();
        m.put(activity, b);
        String[] kv = (pairs + ",end").split(",", -1);
        for (int i = 0; i + 1 < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /** Signed in, every activity of the manifest opens with the views its code looks up. */
    @Test
    public void everyScreenOpens() throws Exception {
        // The returned account JSON supplies the id used as group admin and schedule userid in
        // extras().
        JSONObject me = Stands.account("13900009001", "pw123456", "屏幕");
        String friend = String.valueOf(Stands.account("13900009002", "pw123456", "友").get("id"));
        Stands.signIn("13900009001", "pw123456");
        MyApp.getMyApp().delayInit3RLibrary(); // as SplashActivity does once consent is given
        android.content.Context app = RuntimeEnvironment.getApplication();
        SyncDataManager.getInstance().SyncAll_SyncUsersToLocal(app); // as the contacts tab does
        // The wait holds until the contact sync has written its "item_new_friends" entry to the
        // local database.
        Stands.waitFor(() -> new UserDao(app).getContactList().containsKey("item_new_friends"));
        // GET_ACTIVITIES returns every activity in the merged manifest, including those declared
        // by libraries.
        ActivityInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Map<String, Bundle> extras = extras(me, friend);
        StringBuilder broken = new StringBuilder();
        for (ActivityInfo info : infos) {
            Class<?> cls = Class.forName(info.name);
            // buildActivity cannot instantiate abstract classes or non-Activity entries, so they
            // are skipped.
            if (Modifier.isAbstract(cls.getModifiers()) || !Activity.class.isAssignableFrom(cls)) continue;
            Intent intent = new Intent().setClassName(app, info.name);
            // A screen without an entry gets a bare intent.
            Bundle b = extras.get(cls.getSimpleName());
            if (b != null) intent.putExtras(b);
            try {
                // setup() runs create through resume and visible. pause, stop and destroy also
                // exercise teardown.
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().pause().stop().destroy();
            } catch (Throwable t) {
                while (t.getCause() != null && t.getCause() != t) t = t.getCause();
                broken.append('\n').append(cls.getSimpleName()).append(": ").append(t).append(" @ ").append(appFrame(t));
            }
        }
        assertTrue("broken screens:" + broken, broken.length() == 0);
    }

    /**
     * Returns the first stack frame inside the app's package. It falls back to the top frame, or
     * to "?" when the trace is empty.
     */
    private static String appFrame(Throwable t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("cn.com.fensanix")) return e.toString();
        }
        return t.getStackTrace().length > 0 ? t.getStackTrace()[0].toString() : "?";
    }
}
