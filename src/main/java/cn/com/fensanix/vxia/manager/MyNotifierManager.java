/*
 * Posts, cancels and reacts to the app's status-bar notifications, and plays the sounds and
 * vibration that go with them. Chat messages go through showNewMessage, which keys each
 * notification by the sender's numeric id. Push messages go through sendNotification, which keys
 * by the model's wxuid and first plays the chosen ringtone via playNotificationRaw. A tap is
 * handled by nitification_opened, which starts the app with the push type and JSON attached, and
 * goNoticeNext turns that type and JSON into a stack of screens. The single enum instance holds
 * the last chat notification id and a lazily created CalendarDao as shared state.
 */
package cn.com.fensanix.vxia.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.ChatActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewFriendsActivity;
import cn.com.fensanix.vxia.activity.NoticeViewActivity;
import cn.com.fensanix.vxia.activity.NoticelistActivity;
import cn.com.fensanix.vxia.activity.SchLocalViewActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.PushMessageModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 封装通知和声音的实现
 */
public enum MyNotifierManager {

    INSTANCE;

    /**
     * Starts at 1 and is overwritten by every showNewMessage call with the id derived from the
     * sender, so it holds the id of the last chat notification rather than counting.
     */
    private int notifyid = 1;//当前通知id号
    /**
     * Created on first use by isCancelByHasEnd and kept for later calls; goNoticeNext builds its
     * own local CalendarDao instead.
     */
    private CalendarDao calendarDao;

    private void playSound(Context context) {
        // Plays the system default notification ringtone, unlike playNotificationRaw, which plays
        // one of the app's bundled raw sounds.
        MediaPlayManager.INSTANCE.playRaw(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * 清除所有通知
     */
    public void cancelAll(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }

    /**
     * 根据ID清除某个通知
     */
    public void cancelById(Context context, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
    }

    public void cancelByIdAfterTime(Context context, final int id, int millSecond) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posted to the main looper, so the cancel runs on the main thread after millSecond
        // milliseconds whichever thread calls this; anything re-posted under the same id before
        // then is cancelled too.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(id);
            }
        }, millSecond);
    }

    /**
     * All intents are started together by startActivities, so the caller's intent, if given, sits
     * underneath and the type-specific screen ends up on top, letting Back return to it. Types are
     * compared ignoring case; an unknown type or missing JSON fields leave only the caller's
     * intent, and an empty list starts nothing.
     */
    public synchronized void goNoticeNext(Context context, String type, JSONObject jsonObj, Intent intent) {
        List<Intent> intents = new ArrayList<Intent>();
        if (intent != null) {
            intents.add(intent);
        }
        if (type.equalsIgnoreCase("meet_join") || type.equalsIgnoreCase("meet_change")) {
            String id = jsonObj.getString("id");
            String xid = jsonObj.getString("xid");
            String puId = jsonObj.getString("pu_id");
            String puName = jsonObj.getString("pu_name");
            String puImg = jsonObj.getString("pu_img");
            // All five fields must be present; if any is missing no detail screen is added.
            if (StringUtil.isNotNull(id)
                    && StringUtil.isNotNull(xid)
                    && StringUtil.isNotNull(puId)
                    && StringUtil.isNotNull(puName)
                    && StringUtil.isNotNull(puImg)) {
                Intent intent1 = new Intent(context, NoticeViewActivity.class);
                intent1.putExtra("xid", xid);
                intent1.putExtra("notice_id", id);
                intent1.putExtra("type", type);
                intent1.putExtra("m", "" + System.currentTimeMillis());
                intent1.putExtra("p_id", puId);
                intent1.putExtra("p_name", puName);
                intent1.putExtra("p_img", puImg);
                intent1.putExtra("nitification_opened_action", "nitification_opened");
                intents.add(intent1);
            }
        } else if (type.equalsIgnoreCase("meet_yes") || type.equalsIgnoreCase("meet_no")) {//接受或邀拒某人约会
            String user_id = jsonObj.getString("user_id");
            if (StringUtil.isNotNull(user_id)) {
                Intent intent1 = new Intent(context, ChatActivity.class);
                intent1.putExtra("userId", StringUtil.getHXId(user_id));
                intents.add(intent1);
            }
        } else if (type.equalsIgnoreCase("sch_warn")) {//提醒
            String sch_id = jsonObj.getString("sch_id");
            if (StringUtil.isNotNull(sch_id)) {
                CalendarDao calendarDao = new CalendarDao(context);
                // The sch_id is first matched against the local reference and, only if that gives
                // -1, against the stored mongo id; -1 from both means the schedule is not stored
                // locally and nothing is opened for it.
                int localSchPkid = calendarDao.getPkidByRef(sch_id);
                if (localSchPkid == -1) {//查mongoSchId
                    localSchPkid = calendarDao.getPkidByMongoid(sch_id);
                }
                if (localSchPkid != -1) {
                    String selectTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
                    Intent intent2 = new Intent(context, SchLocalViewActivity.class);
                    intent2.putExtra("sch_id", String.valueOf(localSchPkid));
                    intent2.putExtra("selectTime", selectTime);
                    intent2.putExtra("from", "self");
                    intents.add(intent2);
                }
            }
        } else if (type.equalsIgnoreCase("friend_approve")) {
            Intent intent1 = new Intent(context, NewFriendsActivity.class);
            intents.add(intent1);
        } else if (type.equalsIgnoreCase("sch_comment")) {
            Intent intent1 = new Intent(context, NoticelistActivity.class);
            // The comment list always opens with the fixed userId "hx_100", not a value from the
            // JSON.
            intent1.putExtra("userId", "hx_100");
            intents.add(intent1);
        }

        if (intents.size() > 0) {
            context.startActivities(intents.toArray(new Intent[intents.size()]));
        }
    }

    /**
     * 判断是否日程已结束取消
     */
    public boolean isCancelByHasEnd(Context context, String id) {
        // True only when the id is non-empty, a schedule with that mongo id exists locally, and
        // hasFinished reports it finished as of today's yyyy-MM-dd date; an unknown id gives
        // false.
        if (StringUtil.isNotNull(id)) {
            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }
            SchNewBean schBean = calendarDao.getSchOneByMongoId(id);
            if (schBean != null) {
                String currentTime = DateUtil.formatToString(new Date(), "yyyy-MM-dd");
                if (schBean.hasFinished(currentTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通知被点击
     */
    public void nitification_opened(Context context, JSONObject jsonObj) {
        try {
            String type = jsonObj.getString("type");

            // A running app gets MainActivity directly; otherwise the package's launch intent
            // starts it from its normal entry screen. FLAG_ACTIVITY_NEW_TASK is needed because the
            // context may not be an Activity.
            if (AppUtils.isAppRunning(context)) {
                //启动MainActivity，需要带参数
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The type and whole JSON object are attached only when type is non-empty;
                // otherwise the activity starts without push data.
                if (StringUtil.isNotNull(type)) {
                    intent.putExtra("type", type);
                    intent.putExtra("json", jsonObj);
                }
                context.startActivity(intent);
            } else {
                //启动应用，需要带参数
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                if (StringUtil.isNotNull(type)) {
                    launchIntent.putExtra("type", type);
                    launchIntent.putExtra("json", jsonObj);
                }
                context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            // Any exception while building or starting the intent is caught and reported through
            // BuglyManager, so the caller never learns the tap went unhandled.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 判断是否有新的通知声音,需要则播放
     */
    public void playNotificationRaw(Context context, String clock_music) {
        SoundVibratorManager soundVibratorManager = SoundVibratorManager.INSTANCE;
        // Nothing plays unless SoundVibratorManager allows sound. An empty clock_music falls back
        // to the preference stored under the login user id followed by "set_tixing_music_choose",
        // so each user keeps their own choice.
        if (soundVibratorManager.getCanSound(context)) {
            if (StringUtil.isNull(clock_music)) {
                clock_music = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose");
            }
            // Names match ignoring case, so "RING_2" plays ring_2; no choice at all defaults to
            // ring_1, and a name matching none of the five plays nothing.
            if (StringUtil.isNull(clock_music) || clock_music.equalsIgnoreCase("ring_1")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_1);
            } else if (clock_music.equalsIgnoreCase("ring_2")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_2);
            } else if (clock_music.equalsIgnoreCase("ring_3")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_3);
            } else if (clock_music.equalsIgnoreCase("ring_4")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_4);
            } else if (clock_music.equalsIgnoreCase("meet_ring")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.meet_ring);
            }
        }
    }

    /**
     * 发送新的通知并播放声音
     */
    public synchronized void sendNotification(Context context, PushMessageModel model) {
        // A null clock_music makes playNotificationRaw use the user's stored ringtone choice.
        sendNotification(context, model, null);
    }

    public void showNewMessage(Context context, String userId, String userName, String srcStr, String message, String newMessageType, boolean canVibrator){
        //未登录时不弹通知
        if (StringUtil.isNull(MyPreference.getInstance().getLoginUserId())) return;
        // Strips "hx_" and parses the rest, so userId "hx_123" gives notification id 123 and an
        // empty userId parses "0"; each message from one sender replaces that sender's previous
        // notification.
        notifyid = IntegerUtil.parseInt(String.valueOf(StringUtil.isNull(userId) ? "0" : userId).replace("hx_", ""), 4);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.weixia_app_statusbar)
                .setContentTitle(srcStr)
                .setContentText(message)
                .setAutoCancel(true);
        builder.setTicker(message);
        SoundVibratorManager soundVibratorManager = SoundVibratorManager.INSTANCE;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        //创建 通知的  动作类型
        Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
        it.putExtra("newMessageType", newMessageType);
        it.putExtra("userName", userName);
        // The request code is the notification id, so each chat partner keeps a PendingIntent of
        // its own. FLAG_UPDATE_CURRENT replaces only the extras of that partner's notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyid, it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(notifyid, builder.build());

        // Sound and vibration happen only when canVibrator is true, and each is then gated by its
        // own SoundVibratorManager setting.
        if (canVibrator) {
            if (soundVibratorManager.getCanSound(context)) {
                playSound(context);
            }
            if (soundVibratorManager.getCanVibrator(context)) {
                Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Waits 0 ms, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; repeat index -1
                // plays the pattern once.
                mVibrator.vibrate(new long[]{0, 180, 80, 120}, -1); //震动
            }
        }

        //未设置退到后台时清除所有通知
        boolean moveTaskToBack = MyPreference.getInstance().getBooleanValue("moveTaskToBack", false);
        // A missing preference reads as false, so unless moveTaskToBack was saved as true every
        // notification is cleared, the one just posted included.
        if (!moveTaskToBack) {
            cancelAll(MyApp.getMyApplicationContext());
        }
    }

    public synchronized void sendNotification(Context context, PushMessageModel model, String clock_music) {
        Intent actionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
        // CLEAR_TOP makes a tap close activities above an existing instance of the launch activity
        // instead of stacking another copy.
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_ONE_SHOT);

        playNotificationRaw(context, clock_music);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.weixia_app)
                .setContentTitle(model.getTitle())
                .setContentText(model.getDescription())
                .setAutoCancel(true).setTicker(model.getTitle())
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.weixia_app)
                .setLights(0xff0000ff, 300, 300)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Assigning flags replaces those builder.build() set, keeping only auto-cancel and
        // show-lights; the LED fields repeat the colour and 300 ms on, 300 ms off timing given to
        // setLights.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 300;
        notification.ledOffMS = 300;

        // Keyed by wxuid, so a later push with the same wxuid replaces this notification.
        notificationManager.notify(model.getWxuid(), notification);
    }

}
