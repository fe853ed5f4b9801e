/*
 * Gates VIP features. checkLoginStatusForVip rejects signed-out or visitor sessions with a toast.
 * checkVipTeamEditionAction stops actions on meeting schedules owned by someone else unless
 * UserUtils reports a usable team level, and opens the team intro page instead. The three goTo
 * methods open the Flutter "vip_intro" route with index 0, 1 or 2, started from the application
 * context.
 */
package cn.com.fensanix.vxia.util;

import android.content.Context;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.flutter.activity.FlutterBaseActivity;
import cn.com.fensanix.vxia.manager.LoginManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class VipUtils {

    /**
     * Returns true only for a logged-in, non-visitor session; otherwise it shows a long toast
     * asking the user to log in.
     */
    public static boolean checkLoginStatusForVip(){
        boolean isLogined = LoginManager.INSTANCE.isLogined();
        boolean isVisitorsLogin = LoginManager.INSTANCE.isVisitorsLogin();
        if (!isLogined || isVisitorsLogin) {
            ToastUtil.showLengthLong("请先登录");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false only when the schedule is a meeting, its meet_json names an owner whose id
     * differs from the login id, and the team level is not usable; in that case the intro page is
     * opened first. A null bean, a non-meeting, empty JSON or a missing owner all allow the
     * action. Invalid meet_json makes parseObject throw.
     */
    public static boolean checkVipTeamEditionAction(SchNewBean leftSchBean){
        if(leftSchBean == null) return true;
        String meet_json = leftSchBean.getMeet_json();
        boolean meet = leftSchBean.isMeet();
        if(meet && StringUtil.isNotNull(meet_json)){
            JSONObject jsonObject = JSON.parseObject(meet_json);
            if(jsonObject!=null){
                JSONObject owner = jsonObject.getJSONObject("owner");
                if(owner!=null){
                    String owner_id = owner.getString("id");
                    if(!StringUtil.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId(), owner_id)){
                        boolean isVipTeamEdition = UserUtils.isVipTeamEdition();
                        if(!isVipTeamEdition){
                            goToTeamSharingEditionIntroduce();
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void goToFreeEditionIntroduce(){
        Context context = MyApp.getMyApplicationContext();
        FlutterBaseActivity.startActivity(context, "vip_intro", 0);
    }

    public static void goToPersonalProfessionalEditionIntroduce(){
        Context context = MyApp.getMyApplicationContext();
        FlutterBaseActivity.startActivity(context, "vip_intro", 1);
    }

    public static void goToTeamSharingEditionIntroduce(){
        Context context = MyApp.getMyApplicationContext();
        FlutterBaseActivity.startActivity(context, "vip_intro", 2);
    }
}
