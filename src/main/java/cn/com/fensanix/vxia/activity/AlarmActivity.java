/*
 * Shows a full-screen reminder for a schedule item, to-do or anniversary passed in the launching
 * intent, and may ring and vibrate one second after the screen is filled. setData turns each
 * intent's "bean" extra into an AlarmShowBean and merges it into a list that lives across
 * onNewIntent calls, then renders the list's head and a summary of the others. A
 * PhoneStateListener keeps isOnCall current, which silences playback and vibration while a call
 * rings or is active. Both buttons and the back key go through triggerOffActivity, which stops
 * sound and vibration before finishing; setFullScreen may take a wake lock that onStop releases.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.CalendarManager;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.AlarmShowBean;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.MediaPlayManager;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒弹窗Activity
 */
public class AlarmActivity extends Activity {
    /**
     * Accumulates every alarm received through onCreate and onNewIntent; the head (index 0) is the
     * one displayed. Schedule items are always inserted at the head, an anniversary goes in front
     * of a to-do head and is appended otherwise, and to-dos are always appended.
     */
    private List<AlarmShowBean> alarmShowBeanList = new ArrayList<>();
    private Vibrator vibrator;
    private PowerManager.WakeLock wakeLock;
    /**
     * Written by MyPhoneStateListener and read by runPlaySound and runPlayVibrator; true while the
     * phone is ringing or off-hook.
     */
    private boolean isOnCall = false;
    /**
     * Read once in onCreate from preferences with a default of true; when true, dismissing without
     * opening the app does not call moveTaskToBack.
     */
    private boolean MainActivityShow = false;
    private TelephonyManager manager;
    /**
     * Set to this activity in onCreate before setFullScreen needs it, and reassigned in the
     * playback methods; triggerOffActivity uses it to build the launch intent.
     */
    private Context context;
    private Handler mHandler = new Handler();
    private MyPhoneStateListener MyListener;

    /**
     * Posted one second after the alarm is shown and reposted on each new intent, so sound and
     * vibration start only after setData has filled the screen.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            runPlaySound();
            runPlayVibrator();
        }
    };

    /**
     * Reuses the TelephonyManager if already obtained but registers a new listener each call;
     * onDestroy unregisters the one held in MyListener.
     */
    private void initTelephonyManager(Context context, Intent intent) {
        if (manager == null) {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        MyListener = new MyPhoneStateListener();
        manager.listen(MyListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both count as being on a call; idle and any other state clear
            // the flag.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 无电话
                    isOnCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 占线
                    isOnCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                    isOnCall = true;
                    break;
                default:
                    isOnCall = false;
                    break;
            }
            // Only a change into a call stops output; going back to idle does not restart the
            // sound or vibration.
            if (isOnCall) {
                MediaPlayManager.INSTANCE.stopPlay();
                runVibratorCancel();
            }
        }
    }

    /**
     * With FromNotification true (the enter-app button) it starts MainActivity in a new task if
     * AppUtils reports the app running, otherwise SplashActivity; with false (the dismiss button
     * or back key) it sends the task to the back unless MainActivityShow is set. Both paths stop
     * the ringtone and vibration first and finish this activity.
     */
    private void triggerOffActivity(boolean FromNotification) {
        runVibratorCancel();
        MediaPlayManager.INSTANCE.stopPlay();
        if (FromNotification) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isRunning = AppUtils.isAppRunning(context);
            if (isRunning) {
                intent.setClass(context, MainActivity.class);
            } else {
                intent.setClass(context, SplashActivity.class);
            }
            startActivity(intent);
        } else {
            if (MainActivityShow) {
            } else {
                try {
                    // A failure here is passed to BuglyManager instead of propagating, so finish()
                    // below still runs.
                    moveTaskToBack(true);
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
        }
        this.finish();
    }

    /**
     * Plays only when not on a call, the ringer is in normal mode, the message-sound setting is on
     * and AppUtils.phoneIsInUse reports false. The tone comes from the per-user key (login user id
     * + "set_tixing_music_choose") that AlarmSoundsActivity writes: empty or "ring_1" plays
     * ring_1, ring_2 to ring_4 play their own raw files, and any other value plays nothing.
     */
    private void runPlaySound() {
        if (isOnCall) {
            return;
        }
        context = this;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean soundFlag = false;
        if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            if (am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                // If the settings model cannot be read, soundFlag stays false and no sound plays.
                try {
                    soundFlag = HXSDKHelper.getInstance().getModel().getSettingMsgSound();
                } catch (Exception e) {

                }
            }
        }
        if (soundFlag && !AppUtils.phoneIsInUse(context)) {
            String choose = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose");
            if (StringUtil.isNull(choose) || choose.equalsIgnoreCase("ring_1")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_1);
            } else if (choose.equalsIgnoreCase("ring_2")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_2);
            } else if (choose.equalsIgnoreCase("ring_3")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_3);
            } else if (choose.equalsIgnoreCase("ring_4")) {
                MediaPlayManager.INSTANCE.playRaw(context, R.raw.ring_4);
            }
        }
    }

    /**
     * In silent mode it never vibrates; in vibrate and normal modes both branches read the same
     * vibrate setting, so the ringer mode only matters for silent.
     */
    private void runPlayVibrator() {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        context = this;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean vibrateFlag = false;
        if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                try {
                    vibrateFlag = HXSDKHelper.getInstance().getModel().getSettingMsgVibrate();
                } catch (Exception e) {

                }
            } else {
                try {
                    vibrateFlag = HXSDKHelper.getInstance().getModel().getSettingMsgVibrate();
                } catch (Exception e) {

                }
            }
        }

        // Off a call it vibrates once for 10 seconds; on a call the pattern waits 1000 ms and then
        // vibrates 200 ms, and repeat index -1 means it does not repeat.
        if (vibrateFlag) {
            if (isOnCall) {
                long[] pattern = {1000, 200}; // OFF/ON
                vibrator.vibrate(pattern, -1);
            } else {
                vibrator.vibrate(10000);
            }
        }
    }

    /**
     * Finishes at once when the intent or its "bean" extra is missing. Otherwise "type" picks the
     * bean class (1 to-do, 2 anniversary, anything else a SchNewBean schedule item), the bean is
     * wrapped in an AlarmShowBean and merged into alarmShowBeanList, and the list head then drives
     * the background, title, lead text, address row and the summary of other reminders. It also
     * wires both buttons and reschedules alarms through AlarmUtils.
     */
    private void setData(Intent intent2) {
        if (intent2 == null || intent2.getSerializableExtra("bean") == null) {
            this.finish();
        } else {
            int type = intent2.getIntExtra("type", 0);
            Object book = null;
            AlarmShowBean alarmShowBean = null;
            String alarm = intent2.getStringExtra("alarm");
            // Start time in milliseconds, 0 when absent; used as the item's start for to-dos,
            // anniversaries and for schedule items that came with an "alarm" extra.
            long st = intent2.getLongExtra("time", 0);

            if (alarmShowBeanList == null) {
                alarmShowBeanList = new ArrayList<>();
            }

            if (type == 1) {
                Todo2Bean todo2Bean = (Todo2Bean) intent2.getSerializableExtra("bean");
                alarmShowBean = new AlarmShowBean();
                alarmShowBean.setType(1);
                alarmShowBean.setSt(st);
                alarmShowBean.setAlarm(IntegerUtil.parseInt(alarm, 0));
                alarmShowBean.setTitle(todo2Bean.getTitle());
                alarmShowBean.setAddr("");
                alarmShowBean.setIspri("0");
                alarmShowBeanList.add(alarmShowBean);
            } else if (type == 2) {
                AnndayBean anndayBean = (AnndayBean) intent2.getSerializableExtra("bean");
                alarmShowBean = new AlarmShowBean();
                alarmShowBean.setType(2);
                alarmShowBean.setSt(st);
                alarmShowBean.setAlarm(IntegerUtil.parseInt(alarm, 0));
                alarmShowBean.setTitle(anndayBean.getTitle());
                alarmShowBean.setAddr("");
                alarmShowBean.setIspri("0");
                if (alarmShowBeanList.size() > 0) {
                    if (alarmShowBeanList.get(0).getType() == 1) {
                        alarmShowBeanList.add(0, alarmShowBean);
                    } else {
                        alarmShowBeanList.add(alarmShowBean);
                    }
                } else {
                    alarmShowBeanList.add(alarmShowBean);
                }
            } else {
                book = intent2.getSerializableExtra("bean");
                alarmShowBean = new AlarmShowBean();
                alarmShowBean.setType(0);
                alarmShowBean.setAddr(((SchNewBean) book).getAddr());
                alarmShowBean.setIspri(((SchNewBean) book).getIspriv());
                // A schedule item without an "alarm" extra takes its start from the bean's own st
                // string, parsed as a long with 0 when it does not parse.
                if (StringUtil.isNull(alarm)) {
                    alarmShowBean.setSt(LongUtil.parseLong(((SchNewBean) book).getSt(), 0));
                } else {
                    alarmShowBean.setSt(st);
                }
                alarmShowBean.setAlarm(IntegerUtil.parseInt(alarm, 0));
                alarmShowBean.setTitle(((SchNewBean) book).getTitle());
                alarmShowBeanList.add(0, alarmShowBean);
            }
            AlarmShowBean book1 = alarmShowBeanList.get(0);
            // The meaning of the alarm lead depends on the head's type. The lead is the head's own,
            // kept from the "alarm" extra it came with; a non-numeric or missing one is 0, which
            // falls through to the live countdown below.
            int alarmMessage = book1.getAlarm();

            String mMessageTxt = "";
            boolean needDoTimeStart = false;
            ImageView image = (ImageView) findViewById(R.id.alarm_imageview);
            if (book1.getType() == 0) {
                image.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.alarm_bg, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
                // For schedule items the lead is taken as minutes: above 120 it is shown in whole
                // days, e.g. 2880 / 60 / 24 = 2; 120 or less uses the live countdown below.
                if (alarmMessage > 120) {
                    needDoTimeStart = false;
                    mMessageTxt = alarmMessage / 60 / 24 + "天后开始！";
                } else {
                    needDoTimeStart = true;
                }
            } else if (book1.getType() == 1) {
                image.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.melvalor_todo_bg, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
                // For to-dos the lead is taken as days; 7 or more is shown in whole weeks, e.g. 10
                // / 7 = 1, and 1 to 6 shows the days.
                if (alarmMessage >= 7) {
                    needDoTimeStart = false;
                    mMessageTxt = alarmMessage / 7 + "周后截止！";
                } else if (alarmMessage > 0) {
                    needDoTimeStart = false;
                    mMessageTxt = alarmMessage + "天后截止！";
                } else {
                    needDoTimeStart = true;
                }
            } else if (book1.getType() == 2) {
                image.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.anndaybg, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
                // An anniversary with a positive lead shows that number as days; 0 uses the live
                // countdown.
                if (alarmMessage > 0) {
                    needDoTimeStart = false;
                    mMessageTxt = alarmMessage + "天后！";
                } else {
                    needDoTimeStart = true;
                }
            }
            TextView title = (TextView) findViewById(R.id.activity_alarm_title_TextView);
            title.setText(book1.getTitle());
            TextView tip_TextView = (TextView) findViewById(R.id.activity_alarm_tip_TextView);
            // Counts from now to the head's start: Integer.MAX_VALUE from minutesBetween shows
            // "即将开始!", zero or less shows "已开始!", and anything else shows hours above 60 minutes,
            // e.g. 150 / 60 = 2 hours, or minutes otherwise, followed by a suffix chosen by the
            // head's type.
            if (needDoTimeStart) {
                long nowlong = System.currentTimeMillis();
                long difMin = CalendarManager.getInstance().minutesBetween(nowlong, book1.getSt());
                if (difMin == Integer.MAX_VALUE) {
                    mMessageTxt = "即将开始!";
                } else if (difMin <= 0) {
                    mMessageTxt = "已开始!";
                } else {
                    mMessageTxt = (difMin > 60) ? difMin / 60 + "小时后" : difMin + "分钟后";
                    if (book1.getType() == 0) {
                        mMessageTxt = mMessageTxt + "开始！";
                    } else if (book1.getType() == 1) {
                        mMessageTxt = mMessageTxt + "截止！";
                    } else if (book1.getType() == 2) {
                        mMessageTxt = mMessageTxt + "！";
                    }
                }
            }
            tip_TextView.setText(mMessageTxt);

            // The address row is shown only when the head has an address; to-dos and anniversaries
            // are built with an empty one.
            if (StringUtil.isNull(book1.getAddr())) {
                findViewById(R.id.activity_alarm_address_LinearLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.activity_alarm_address_LinearLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.activity_alarm_address_TextView)).setText(book1.getAddr());
            }

            // Counts the whole list, head included, but a schedule head is neither type and an
            // anniversary head is never a to-do, so the summary only ever counts items other than
            // the head.
            int anndayCount = 0;
            int todoCount = 0;
            for (AlarmShowBean abook : alarmShowBeanList) {
                if (abook.getType() == 1) {
                    todoCount += 1;
                } else if (abook.getType() == 2) {
                    anndayCount += 1;
                }
            }
            StringBuilder additionMessageStringBuffer = new StringBuilder();
            // A schedule head lists pending anniversaries and to-dos, an anniversary head lists
            // pending to-dos, and a to-do head lists nothing; e.g. one anniversary and two to-dos
            // behind a schedule give "你还有1个纪念日提醒，2项待办提醒".
            if (book1.getType() == 0) {
                if (anndayCount > 0 || todoCount > 0) {
                    additionMessageStringBuffer.append("你还有");
                    if (anndayCount > 0) {
                        additionMessageStringBuffer.append(anndayCount);
                        additionMessageStringBuffer.append("个纪念日提醒");
                    }
                    if (todoCount > 0) {
                        additionMessageStringBuffer.append("，");
                        additionMessageStringBuffer.append(todoCount);
                        additionMessageStringBuffer.append("项待办提醒");
                    }
                }
            } else if (book1.getType() == 2 && todoCount > 0) {
                additionMessageStringBuffer.append("你还有");
                additionMessageStringBuffer.append(todoCount);
                additionMessageStringBuffer.append("项待办提醒");
            }
            String additionMessage = additionMessageStringBuffer.toString();
            if (StringUtil.isNull(additionMessage)) {
                findViewById(R.id.alarm_another_textview).setVisibility(View.GONE);
            } else {
                findViewById(R.id.alarm_another_textview).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.alarm_another_textview)).setText(additionMessageStringBuffer.toString());
            }

            findViewById(R.id.activity_alarm_enterapp_LinearLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerOffActivity(true);
                }
            });

            findViewById(R.id.activity_alarm_iknow_TextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerOffActivity(false);
                }
            });

            // Reschedules every alarm type each time an alarm is rendered.
            AlarmUtils.setAllTypeAlarm();//重设提醒
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setData looks up views, context must be set before
        // setFullScreen uses it, and the playback runnable is posted last so it runs after the
        // screen is filled.
        setContentView(R.layout.activity_alarm);
        context = this;
        MainActivityShow = MyPreference.getInstance().getBooleanValue("MainActivityShow", true);
        initTelephonyManager(this, null);
        setFullScreen();
        setData(getIntent());
        mHandler.postDelayed(myRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks so the listener no longer stops media or vibration after the
        // activity is gone.
        manager.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        MediaPlayManager.INSTANCE.stopPlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the dismiss button and is consumed, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            triggerOffActivity(false);//不拉起载入页
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new alarm while this one is showing is merged into the same list, and the pending
        // playback run is removed and reposted so it fires once, one second after the refresh.
        super.onNewIntent(intent);
        setData(intent);
        if (myRunnable != null) {
            mHandler.removeCallbacks(myRunnable);
        }
        mHandler.postDelayed(myRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the wake lock setFullScreen acquired only when the screen was off.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * When the keyguard is up, the window flags let the alarm show over the lock screen, dismiss
     * it and turn the screen on. If the screen is off, a partial wake lock keeps the CPU running
     * until onStop releases it.
     */
    private void setFullScreen() {
        Window window = getWindow();
        if (window == null) return;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!AlarmUtils.isScreenON(context)) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cn.com.fensanix:vxia_tag");
            wakeLock.acquire();
        }
    }

    /**
     * vibrator is set only once runPlayVibrator has run, so the null check covers a dismissal
     * within the first second.
     */
    private void runVibratorCancel() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
