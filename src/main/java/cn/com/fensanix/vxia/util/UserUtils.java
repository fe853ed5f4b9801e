/*
 * Resolves users from the app's in-memory contact and stranger maps, loads avatars through
 * GlideManager, and derives VIP status from a JSON list cached in MyPreference. setVipInfo writes
 * that list from login or load_userinfo responses, and getVipJSONObject reads it; isVip,
 * get_ps_vip, get_ps_vip_cn_days and get_ps_vip_ed all go through that reader, so they reflect
 * only what was last stored. setFriAvatar and setUserAvatar also persist the user through UserDao
 * or StrangerDao. When no local record exists, setUserAvatar first fetches the user from the
 * server.
 */
package cn.com.fensanix.vxia.util;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.melvalor.baselib.glide.GlideManager;

import app.calendar.CalendarUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

public class UserUtils {

    /**
     * The stored login id is the value that isCurrentLoginUser, isNewUser and the VIP checks
     * compare against.
     */
    public static String getLoginUserId() {
        return MyPreference.getInstance().getLoginUserId();
    }

    // Looks up the nick in the contacts first, then in the strangers
    public static String getNick(String userId){
        String userNick = "";
        User user = MyApp.getMyApp().getContactList().get(userId);
        if(user != null) {
            userNick = user.getNick();
        } else {
            user = MyApp.getMyApp().getStrangerList().get(userId);
            // Returns null only when the id is in neither map; a found user yields whatever nick
            // it holds.
            if(user == null) {
                return null;
            }

            userNick = user.getNick();
        }
        return userNick;
    }

    /**
     * Never returns null: an unknown id gets a fresh empty User, which is not put into the
     * stranger map here, so changes to it are not kept there.
     */
    public static User getStrangerInfo(String hxid) {
        User user = MyApp.getMyApp().getStrangerList().get(hxid);
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * Looks only at contacts, so strangers and unknown ids give null, unlike getStrangerInfo.
     */
    public static User getUserInfo(String userId){
        User user = MyApp.getMyApp().getContactList().get(userId);
        return user;
    }

    /**
     * Scans the cached array for the first entry whose ps_vip equals the argument and which is
     * still usable. For example, {ps_vip:4, can_days:30, ps_vip_et: a future time in millis} is
     * returned for 4, while the same entry with can_days 0 is skipped. An empty stored string
     * returns null at once.
     */
    private static JSONObject getVipJSONObject(int ps_vip){
        String ps_vip_list_Value = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getKeyWithUserId("settingPs_vip_list"), "");
        if (StringUtil.isNotNull(ps_vip_list_Value)) {
            JSONArray ps_vip_list_JSONArray = JSON.parseArray(ps_vip_list_Value);
            if (ps_vip_list_JSONArray != null && ps_vip_list_JSONArray.size() > 0) {
                for (int i = 0; i < ps_vip_list_JSONArray.size(); i++) {
                    // Each element is cast to JSONObject, so an array element that is not an
                    // object throws ClassCastException.
                    JSONObject ps_vip_JSONObject = (JSONObject) ps_vip_list_JSONArray.get(i);
                    if (ps_vip_JSONObject != null) {
                        // getIntValue and getLongValue read a missing key as 0, so an entry
                        // without ps_vip_et counts as already expired.
                        int tmp_ps_vip = ps_vip_JSONObject.getIntValue("ps_vip");
                        if (tmp_ps_vip == ps_vip) {
                            int tmp_can_days = ps_vip_JSONObject.getIntValue("can_days");
                            long tmp_ps_vip_et = ps_vip_JSONObject.getLongValue("ps_vip_et");

                            Calendar calendar = Calendar.getInstance();
                            long tmp_cTime = calendar.getTimeInMillis();

                            // A matching entry with no days left or an end time already passed is
                            // skipped, and the loop goes on to later entries with the same level.
                            if (tmp_can_days > 0 && tmp_cTime <= tmp_ps_vip_et) {
                                return ps_vip_JSONObject;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The argument is normalised with StringUtil.getVXId before the case-insensitive compare, so
     * both id forms match the login id; a null or empty id gives false.
     */
    public static boolean isCurrentLoginUser(String userId) {
        if (StringUtil.isNull(userId)) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(UserUtils.getLoginUserId(), StringUtil.getVXId(userId));
    }

    public static boolean isCustomerServiceUser() {
        return "1111".equalsIgnoreCase(UserUtils.getLoginUserId());
    }

    /**
     * True when the install time is today, or could not be read (0), and the per-user
     * MainActivityInCount counter is at most 1. For example, installed today with counter 1 gives
     * true, and with counter 2 gives false; a missing counter reads as 0.
     */
    public static boolean isNewUser() {
        String key = "MainActivityInCount" + getLoginUserId();
        int count = MyPreference.getInstance().getIntValue(key, 0);
        long firstInstallTime = 0;
        // Any failure reading package info is swallowed and leaves firstInstallTime at 0, which
        // counts as new.
        try {
            firstInstallTime = MyApp.getMyApplicationContext().getPackageManager().getPackageInfo(MyApp.getMyApplicationContext().getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return (0 == firstInstallTime || CalendarUtils.isTodayMillis(firstInstallTime)) && count <= 1;
    }

    /**
     * True when either level 4 or level 3 has a usable entry in the cached list.
     */
    public static boolean isVip(){
        return isVipTeamEdition() || isVipProfessionaledition();
    }

    public static boolean isVipProfessionaledition(){
        return getVipJSONObject(3) != null;
    }

    public static boolean isVipTeamEdition(){
        return getVipJSONObject(4) != null;
    }

    /**
     * A non-empty url is requested at 100x100 through StringUtil.getImageUrl, with
     * group_default_background as both placeholder and error image; an empty url shows that
     * drawable directly.
     */
    public static void setChatAllGroupAvatar(Context context, String url, ImageView iv) {
        if (StringUtil.isNotNull(url)) {
            String img = StringUtil.getImageUrl(url, 100, 100);
            GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.group_default_background, R.drawable.group_default_background);
        } else {
            iv.setImageResource(R.drawable.group_default_background);
        }
    }

    /**
     * Loads the image first, then writes the avatar back. For a contact, the User object held in
     * the app's contact map is changed in place, so getUserInfo sees the new avatar at once, and
     * it is saved through UserDao. Any other id is saved as a new stranger keyed by
     * StringUtil.getHXId, carrying the given nick and avatar.
     */
    public static void setFriAvatar(Context context, String userId, String userImg, String userName, ImageView iv) {
        String img = StringUtil.getImageUrl(userImg, 100, 100);
        GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.default_avatar, R.drawable.default_avatar);
        User user = MyApp.getMyApp().getContactList().get(userId);
        if (null != user) {
            user.setAvatar(userImg);
            new UserDao(context).saveContact(user);
        } else {
            StrangerDao userDao = new StrangerDao(context);
            String fullId = StringUtil.getHXId(userId);
            user = new User(fullId);
            user.setNick(userName);
            user.setAvatar(userImg);
            userDao.saveContact(user);
        }
    }

    /**
     * Same flow as setChatAllGroupAvatar, but with group_icon as the fallback image.
     */
    public static void setGroupAvatar(Context context, String url, ImageView iv) {
        if (StringUtil.isNotNull(url)) {
            String img = StringUtil.getImageUrl(url, 100, 100);
            GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.group_icon, R.drawable.group_icon);
        } else {
            iv.setImageResource(R.drawable.group_icon);
        }
    }

    /**
     * The stored image URL must not be null, because equalsIgnoreCase is called on it; an empty
     * value shows default_avatar directly.
     */
    public static void setMyAvatar(Context context, ImageView iv) {
        String avatarUrl = MyPreference.getInstance().getUserImg();
        if(!avatarUrl.equalsIgnoreCase("")){
            String img = StringUtil.getImageUrl(avatarUrl, 100, 100);
            GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.default_avatar, R.drawable.default_avatar);
        } else {
            iv.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Resolves the avatar in three tiers: the in-memory contacts, then the records StrangerDao
     * returns, then a load_userinfo request with style addfri and timeout 10000. Only the server
     * path is asynchronous. Until it succeeds, the view keeps whatever it showed before, and a
     * non-200 status leaves it unchanged.
     */
    public static void setUserAvatar(Context context, String userId, ImageView iv) {
        User user = MyApp.getMyApp().getContactList().get(userId);
        if (user != null) {
            String img = StringUtil.getImageUrl(user.getAvatar(), 100, 100);
            GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.default_avatar, R.drawable.default_avatar);
        } else {
            StrangerDao userDao = new StrangerDao(context);
            user = (User) userDao.getContactList().get(userId);
            if (user != null) {
                String img = StringUtil.getImageUrl(user.getAvatar(), 100, 100);
                GlideManager.Companion.getInstance().loadImage(img, iv, R.drawable.default_avatar, R.drawable.default_avatar);
            } else {
                try {
                    // Final aliases for the DAO and view, captured by the anonymous callback
                    // below.
                    final StrangerDao userDao2 = userDao;
                    final ImageView imageView = iv;
                    String mysessUrl = UrlUtil.getMysessUrl("load_userinfo");
                    ContentValues values = new ContentValues();
                    values.put("userid", StringUtil.getVXId(userId));
                    values.put("style", "addfri");
                    ConnServer.getAsyncMySess(mysessUrl, 10000, values, new HttpCallBack() {
                        @Override
                        public void onMySuccess(String result) {
                            super.onMySuccess(result);
                            try {
                                JSONObject resultObj = JSON.parseObject(result);
                                // A response without status throws inside this try, and the error
                                // is only logged.
                                if (resultObj.getString("status").equalsIgnoreCase("200")) {
                                    String stringValue = resultObj.getString("id");
                                    String id = StringUtil.getHXId(stringValue);
                                    // The saved stranger is keyed by the HX form of the id
                                    // returned by the server, not by the userId argument.
                                    User user = new User(id);
                                    user.setNick(StringUtil.getDefaultValueFromMap(resultObj, "name", "").toString());
                                    String imgUrl = StringUtil.getDefaultValueFromMap(resultObj, "img", "").toString();
                                    String img2 = StringUtil.getImageUrl(imgUrl, 100, 100);
                                    GlideManager.Companion.getInstance().loadImage(img2, imageView, R.drawable.default_avatar, R.drawable.default_avatar);
                                    user.setAvatar(imgUrl);
                                    userDao2.saveContact(user);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e2) {
                    // Reached only when starting the request throws, not when the request later
                    // fails.
                    iv.setImageResource(R.drawable.default_avatar);
                }
            }
        }
    }

    /**
     * Acts only when requestUrl equals "login" or "load_userinfo", ignoring case. A login always
     * overwrites the cached VIP list. A load_userinfo response updates it only for a logged-in
     * user whose id matches the response's id or fid, so profiles of other users never replace it.
     */
    public static void setVipInfo(JSONObject data,String requestUrl){
        if(data == null){
            return;
        }
        if (StringUtil.equalsIgnoreCase("login", requestUrl)
                || StringUtil.equalsIgnoreCase("load_userinfo", requestUrl)) {
            String ps_vip_list = "";
            boolean isLogin = StringUtil.equalsIgnoreCase("login", requestUrl);

            if (isLogin) {
                // Login data must carry a setting object; without one, the next line throws a
                // NullPointerException.
                JSONObject settingJsonObject = data.getJSONObject("setting");
                ps_vip_list = settingJsonObject.getString("ps_vip_list");
                if (StringUtil.isNull(ps_vip_list)) {
                    ps_vip_list = "";
                }
                // Written under the same per-user key that getVipJSONObject reads.
                MyPreference.getInstance().setStringValue(MyPreference.getInstance().getKeyWithUserId("settingPs_vip_list"), ps_vip_list);
            } else if (StringUtil.equalsIgnoreCase("load_userinfo", requestUrl)) {
                String uid = data.getString("id");
                String fid = data.getString("fid");

                String lid = MyPreference.getInstance().getLoginUserId();
                LoginManager loginManager = LoginManager.INSTANCE;
                boolean isLogin2 = loginManager.isLogined();
                if (isLogin2 &&
                        (StringUtil.equalsIgnoreCase(lid, uid)
                                || StringUtil.equalsIgnoreCase(lid, fid))
                ) {
                    // If the key is absent, the old list stays; if it is present but empty, the
                    // list is cleared to the empty string.
                    if (data.containsKey("ps_vip_list")) {
                        ps_vip_list = data.getString("ps_vip_list");
                        if (StringUtil.isNull(ps_vip_list)) {
                            ps_vip_list = "";
                        }
                        MyPreference.getInstance().setStringValue(MyPreference.getInstance().getKeyWithUserId("settingPs_vip_list"), ps_vip_list);
                    }
                }
            }
        }
    }

    /**
     * Returns 4 when the team level is usable, else 3 when the professional level is, else 0. Team
     * wins when both are usable.
     */
    public static int get_ps_vip(){
        int tmp_ps_vip = 0;
        if(UserUtils.isVipTeamEdition()){
            tmp_ps_vip = 4;
        } else if(UserUtils.isVipProfessionaledition()){
            tmp_ps_vip = 3;
        }
        return tmp_ps_vip;
    }

    /**
     * Picks the entry with the same team-first priority as get_ps_vip and returns its can_days as
     * text, or the empty string when neither level is usable. Each call parses the stored JSON
     * again.
     */
    public static String get_ps_vip_cn_days(){
        String tmp_can_days = "";
        JSONObject tmp_ps_vip_json = null;
        if(UserUtils.isVipTeamEdition()){
            tmp_ps_vip_json = UserUtils.getVipJSONObject(4);
        } else if(UserUtils.isVipProfessionaledition()){
            tmp_ps_vip_json = UserUtils.getVipJSONObject(3);
        }
        if(tmp_ps_vip_json != null){
            tmp_can_days = tmp_ps_vip_json.getString("can_days");
            if(StringUtil.isNull(tmp_can_days)){
                tmp_can_days = "";
            }
        }
        return tmp_can_days;
    }

    /**
     * Returns the entry's ps_vip_ed field; the usability check in getVipJSONObject reads ps_vip_et
     * instead. Returns the empty string when the field or the entry is missing.
     */
    public static String get_ps_vip_ed(){
        String tmp_ps_vip_ed = "";
        JSONObject tmp_ps_vip_json = null;
        if(UserUtils.isVipTeamEdition()){
            tmp_ps_vip_json = UserUtils.getVipJSONObject(4);
        } else if(UserUtils.isVipProfessionaledition()){
            tmp_ps_vip_json = UserUtils.getVipJSONObject(3);
        }
        if(tmp_ps_vip_json != null){
            tmp_ps_vip_ed = tmp_ps_vip_json.getString("ps_vip_ed");
            if(StringUtil.isNull(tmp_ps_vip_ed)){
                tmp_ps_vip_ed = "";
            }
        }
        return tmp_ps_vip_ed;
    }
}
