/*
 * Builds the settings screen and handles each settings row. Clicks are bound through xUtils @Event
 * and @ViewInject, and most choices are kept in MyPreference: week start, text size, calendar sync
 * visibility, cached data and the WX bind state. Binding to WX runs across lifecycle callbacks.
 * weixinOnclick sends the auth request and sets actionWX. onResume takes the returned code from
 * preferences and calls wechat_auth, and onDataSucess chains that reply into bind_wechat. The same
 * screen also serves as the "sync system calendar" page when started with the sync_schedule extra;
 * initView then hides the general rows.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AppCacheDateBeanDao;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.xutils.x;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

public class SetActivity extends AbstractActivity {

    @ViewInject(R.id.set_id_textview)
    TextView id_text;

    @ViewInject(R.id.set_phone_textview)
    TextView phone_text;

    @ViewInject(R.id.set_weixin_textview)
    TextView weixin_text;

    // 首页一周开始
    @ViewInject(R.id.set_first_week_set_ImageView)
    ImageView first_week_set_ImageView;

    // 字号设置
    @ViewInject(R.id.set_textsize_set_imageview)
    ImageView set_textsize_set_imageview;

    @ViewInject(R.id.synchronization_system_calendar_open_imgview)
    TextView synchronization_system_calendar_open_imgview;

    @ViewInject(R.id.synchronization_system_calendar_close_imgview)
    ImageView synchronization_system_calendar_close_imgview;

    @ViewInject(R.id.synchronization_system_calendar_lay)
    View synchronization_system_calendar_lay;

    @ViewInject(R.id.synchronization_system_calendar_lay_viewempty)
    View synchronization_system_calendar_lay_viewempty;

    @ViewInject(R.id.synchronization_system_calendar_lay_bottomline)
    View synchronization_system_calendar_lay_bottomline;

    @ViewInject(R.id.synchronization_system_calendar_lay_topline)
    View synchronization_system_calendar_lay_topline;

    @ViewInject(R.id.synchronization_system_calendar_public_lay)
    View synchronization_system_calendar_public_lay;

    @ViewInject(R.id.synchronization_system_calendar_public_lay_bottomline)
    View synchronization_system_calendar_public_lay_bottomline;

    @ViewInject(R.id.synchronization_system_calendar_public_desc_lay)
    View synchronization_system_calendar_public_desc_lay;

    @ViewInject(R.id.synchronization_system_calendar_public_open_imgview)
    View synchronization_system_calendar_public_open_imgview;

    @ViewInject(R.id.synchronization_system_calendar_public_close_imgview)
    View synchronization_system_calendar_public_close_imgview;

    /**
     * When true, onRestart re-checks the calendar permission and redraws the sync rows once, then
     * clears the flag.
     */
    private boolean goToSettingActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before x.view().inject(this), because injection resolves the
        // @ViewInject fields from the content view. initView comes last because it reads those
        // fields.
        absSetContentView(R.layout.activity_set);
        x.view().inject(this);
        setTitleBar();
        initView();
    }

    @Override
    public void onBackPressedSupport() {
        // current_private_state is the public/private sync value read when the screen opened. If
        // the toggle ended at a different value, the stored "syn_schedule_to_server" long is reset
        // to 0 before leaving; toggling twice returns to the same value and leaves it untouched.
        if (current_private_state != MyPreference.getInstance().getIntValue("set_system_private_open", 1)) {
            MyPreference.getInstance().setLongValue("syn_schedule_to_server", 0L);
        }
        super.onBackPressedSupport();
    }

    /**
     * Snapshot of "set_system_private_open" (default 1), taken in setTitleBar during onCreate and
     * compared on back press.
     */
    private int current_private_state = 0;

    // 问题反馈
    @Event(value = R.id.set_problem_lay, type = View.OnClickListener.class)
    private void problemOnclick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("web_style", "2");
        startActivity(WebActivity.class, bundle);
    }

    // 意见反馈
    @Event(value = R.id.set_suggestion_lay, type = View.OnClickListener.class)
    private void suggestionOnclick(View view) {
        startActivity(AdviseActivity.class);
    }

    //分享推荐
    @Event(value = R.id.set_recommend_lay, type = View.OnClickListener.class)
    private void recommendOnclick(View view) {
    }

    //关于
    @Event(value = {R.id.set_about_lay}, type = View.OnClickListener.class)
    private void aboutOnclick(View view) {
        startActivity(AboutActivity.class);
    }

    @Event(value = {R.id.set_logout_LinearLayout}, type = View.OnClickListener.class)
    private void logoutOnclick(View view) {
        // A null view runs the cache clearing without its success toast. MainActivity is finished
        // too, when a live instance is held, so no logged-in screen stays on the back stack.
        set_cleardbcache_lay(null);
        LogoutManager.getInstance().logOut(this, null, SetActivity.class.getName());
        finish();
        Activity mainActivity = MainActivity.instance;
        if (mainActivity != null) {
            mainActivity.finish();
        }
    }


    // 修改密码点击
    @Event(value = {R.id.set_pwd_lay}, type = View.OnClickListener.class)
    private void pwdOnclick(View view) {
        startActivity(SetPwdActivity.class);
    }

    //更换手机号
    @Event(value = {R.id.set_phone_lay}, type = View.OnClickListener.class)
    private void phoneOnclick(View view) {
        LoginManager loginManager = LoginManager.INSTANCE;
        // Visitors are sent to login instead of changing the phone number.
        if (loginManager.isVisitorsLogin()) {
            loginManager.goToLogin(context);
        } else {
            String phone = phone_text.getText().toString();
            // "未绑定" is the placeholder initData writes when no user name is stored. A real number
            // opens ChgPhoneActivity; the placeholder or an empty value opens RegActivity in
            // "newmob" mode to bind a new number.
            if (StringUtil.isNotNull(phone) && !"未绑定".equalsIgnoreCase(phone)) {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone_text.getText().toString());
                startActivity(ChgPhoneActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("state", "newmob");
                startActivity(RegActivity.class, bundle);
            }
        }
    }

    /**
     * 微信绑定
     *
     * @param view
     */
    @Event(value = {R.id.set_weixin_lay}, type = View.OnClickListener.class)
    private void weixinOnclick(View view) {
        LoginManager loginManager = LoginManager.INSTANCE;
        if (loginManager.isVisitorsLogin()) {
            loginManager.goToLogin(context);
        } else {
            String weixinState = weixin_text.getText().toString();
            // Already bound: the text set by initData or by the bind_wechat reply is "已绑定", so
            // nothing is requested again.
            if (StringUtil.isNotNull(weixinState) && "已绑定".equalsIgnoreCase(weixinState)) {
                return;
            }
            if (!NetWorkUtil.netState(this)) {
                ToastUtil.showLengthLong("网络异常，请稍后再试");
                return;
            }
            WXManager wxManager = WXManager.INSTANCE;
            boolean isInstallWX = wxManager.getWX_AppInstallStatus_boolean();
            if (!isInstallWX) {
                ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
                return;
            }
            // The dialog stays open while the WX app is in front; onResume or onStop closes it
            // when actionWX is 1 and no code came back.
            showCustomProgressDialog(this, "正在启动微信中...", true, false);
            actionWX = 1;
            // The state passed is the current time in milliseconds plus "_weixia_wxbind", e.g.
            // "1700000000000_weixia_wxbind".
            wxManager.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
        }
    }

    /**
     * 同步系统日历
     *
     * @param view
     */
    @Event(value = {R.id.synchronization_system_calendar_lay}, type = View.OnClickListener.class)
    private void synchronization_system_calendar_lay_Onclick(View view) {
        // The open indicator being visible means sync is already on, so this row only turns sync
        // on and never off. If the permission is already held, nothing happens here either;
        // setSynCanader already shows the on state.
        if (this.synchronization_system_calendar_open_imgview.getVisibility() == View.VISIBLE) {
            return;
        }
        boolean lacks = lacksPermissions(PermissionManager.READ_CALENDAR);
        if (lacks) {
            // 准备好所需的权限
            String permission = PermissionManager.READ_CALENDAR;
            // 需要用户授权时，提示用户的信息
            String message = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
            // The prompt lists the permission's description stored in MyPreference under the
            // permission name itself.
            message += MyPreference.getInstance().getStringValue(permission) + "\n";
            SetActivity mContext = SetActivity.this;
            // 创建 AcpOptions
            AcpOptions options = new AcpOptions.Builder()
                    .setPermissions(permission)
                    .setDeniedMessage(message)
                    .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                    .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                    .setRationalBtn(getResources().getString(R.string.RationalBtn))
                    .setRationalMessage(message)
                    .build();

            // 发起动态权限申请
            Acp.getInstance(this).request(options, new AcpListener() {
                // Repeats the granted branch of setSynCanader so the rows update at once, without
                // waiting for a resume.
                @Override
                public void onGranted() {
                    // 权限申请成功回调
                    synchronization_system_calendar_open_imgview.setVisibility(View.VISIBLE);
                    synchronization_system_calendar_close_imgview.setVisibility(View.INVISIBLE);
                    synchronization_system_calendar_lay_bottomline.setVisibility(View.VISIBLE);

                    synchronization_system_calendar_public_lay.setVisibility(View.VISIBLE);
                    synchronization_system_calendar_public_desc_lay.setVisibility(View.VISIBLE);
                    if (MyPreference.getInstance().getIntValue("set_system_private_open", 1) == 0) {
                        synchronization_system_calendar_public_close_imgview.setVisibility(View.INVISIBLE);
                        synchronization_system_calendar_public_open_imgview.setVisibility(View.VISIBLE);
                    } else {
                        synchronization_system_calendar_public_close_imgview.setVisibility(View.VISIBLE);
                        synchronization_system_calendar_public_open_imgview.setVisibility(View.INVISIBLE);
                    }
                    // 游客首次开启同步时提示登录
                    if (LoginManager.INSTANCE.isVisitorsLogin() && MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0) == 0) {
                        int t1 = MyPreference.getInstance().getIntValue("VISITIORS_SYNC_SYS_SCH_c", 0);
                        MyPreference.getInstance().setIntValue("VISITIORS_SYNC_SYS_SCH_c", t1 + 1);
                        DialogUtil.goLoginDialog(SetActivity.this.context, 0, true);
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    // 权限申请被拒绝回调
                    Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 同步系统日历---同步到公共日历
     *
     * @param view
     */
    @Event(value = {R.id.synchronization_system_calendar_public_lay}, type = View.OnClickListener.class)
    private void synchronization_system_calendar_public_lay(View view) {

        // Counts every tap, whether or not the update below succeeds.
        int t1 = MyPreference.getInstance().getIntValue("syncSysSch_count", 0);
        MyPreference.getInstance().setIntValue("syncSysSch_count", t1 + 1);

        // Flips the value between 0 and 1. The new value is stored only when at least one schedule
        // row was updated. Example: stored 1, five schedules updated to 0, so the preference
        // becomes 0 and the open image shows. If zero rows change, the preference keeps its value
        // and "设置失败" is shown.
        if (MyPreference.getInstance().getIntValue("set_system_private_open", 1) == 0) {
            int number = new CalendarDao(context).updateSchedule_Open_Private_all(1);
            if (number > 0) {
                MyPreference.getInstance().setIntValue("set_system_private_open", 1);
                // Redraws the rows from the new preference, and MainActivity's calendar is
                // refreshed so the change shows there too.
                setSynCanader();
                MainActivity mainActivity = MainActivity.instance;
                if (mainActivity != null) {
                    mainActivity.RefreshCalendar(null);
                }
            } else {
                ToastUtil.show(SetActivity.this, "设置失败", 1);
            }
        } else {
            int number = new CalendarDao(context).updateSchedule_Open_Private_all(0);
            if (number > 0) {
                MyPreference.getInstance().setIntValue("set_system_private_open", 0);
                setSynCanader();
                MainActivity mainActivity = MainActivity.instance;
                if (mainActivity != null) {
                    mainActivity.RefreshCalendar(null);
                }
            } else {
                ToastUtil.show(SetActivity.this, "设置失败", 1);
            }
        }


    }

    /**
     * Draws the calendar sync rows from the READ_CALENDAR permission alone. With the permission,
     * the "on" state and the public/private row are shown; the open image appears when the
     * preference is 0 and the close image otherwise. Without it, the "off" state is shown and the
     * public rows are removed from layout with GONE.
     */
    private void setSynCanader() {

        boolean lacks = lacksPermissions(PermissionManager.READ_CALENDAR);
        if (!lacks) {

            synchronization_system_calendar_open_imgview.setVisibility(View.VISIBLE);
            synchronization_system_calendar_close_imgview.setVisibility(View.INVISIBLE);
            synchronization_system_calendar_lay_bottomline.setVisibility(View.VISIBLE);

            synchronization_system_calendar_public_lay.setVisibility(View.VISIBLE);
            synchronization_system_calendar_public_desc_lay.setVisibility(View.VISIBLE);

            if (MyPreference.getInstance().getIntValue("set_system_private_open", 1) == 0) {
                synchronization_system_calendar_public_close_imgview.setVisibility(View.INVISIBLE);
                synchronization_system_calendar_public_open_imgview.setVisibility(View.VISIBLE);

            } else {
                synchronization_system_calendar_public_close_imgview.setVisibility(View.VISIBLE);
                synchronization_system_calendar_public_open_imgview.setVisibility(View.INVISIBLE);
            }

        } else {
            synchronization_system_calendar_open_imgview.setVisibility(View.INVISIBLE);
            synchronization_system_calendar_close_imgview.setVisibility(View.VISIBLE);
            synchronization_system_calendar_lay_bottomline.setVisibility(View.GONE);

            synchronization_system_calendar_public_lay.setVisibility(View.GONE);
            synchronization_system_calendar_public_desc_lay.setVisibility(View.GONE);

        }
    }

    @Event(value = {R.id.set_cleardbcache_lay}, type = View.OnClickListener.class)
    private void set_cleardbcache_lay(final View view) {
        // All clearing runs inside onMySynchronousTask of a MyCommonThread started below. It
        // empties both app cache tables and resets repeat schedules through CalendarDao.
        ThreadManager.MyCommonThread commonThread = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                new AppCacheDateBeanDao().delAll();
                new AppCacheScheduleBeanDao().delAll();
                new CalendarDao().updateRepeatScheduleWhenClearDBCache();
                String uid = MyPreference.getInstance().getLoginUserId();
                // The key is prefixed with the logged-in user id, so only the current user's tag
                // is blanked.
                MyPreference.getInstance().setStringValue(uid + "re_sch_expand_oldVersionUpdate_for_re_sch_tag", "");
                // The view is null when called from logout; the toast is shown only for a real tap
                // on the clear-cache row.
                if (view != null) {
                    ToastUtil.show(SetActivity.this, "清除缓存成功", 1);
                }
            }
        };
        commonThread.start();
    }

    //首页一周开始
    @Event(value = {R.id.set_first_week_set_lay}, type = View.OnClickListener.class)
    private void set_first_week_set_lay(View view) {
        chooseFirstWeekSet();
    }

    //首页一周开始
    private void chooseFirstWeekSet() {
        // Two-state toggle with default 1: a stored 1 becomes 7, and any other value becomes 1.
        int currentValue = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
        if (currentValue == 1) {
            MyPreference.getInstance().setIntValue("weekstart_choose", 7);
            first_week_set_ImageView.setImageResource(R.drawable.set_first_week_set_7);
        } else {
            MyPreference.getInstance().setIntValue("weekstart_choose", 1);
            first_week_set_ImageView.setImageResource(R.drawable.set_first_week_set_1);
        }
        // A local broadcast tells in-process receivers to redraw calendars for the new first day
        // of the week.
        LocalBroadcastManager.getInstance(SetActivity.this).sendBroadcast(new Intent("com.vxia.vxia.needToRefreshCalendarBecauseOfChooseWeekAgain"));
    }

    //提醒设置
    @Event(value = {R.id.set_tixingshezhi_lay}, type = View.OnClickListener.class)
    private void soundOnclick(View view) {
        startActivity(SoundsetActivity.class);
        MtaManager.getInstance(context).trackCustomEvent(context, "event15", "提醒设置");
    }

    //日程重要级设置

    @Event(value = {R.id.set_cal_star_lay}, type = View.OnClickListener.class)
    private void setCalStarOnclick(View view) {
        startActivity(SetScheduleStarActivity.class);
        MtaManager.getInstance(context).trackCustomEvent(context, "event14", "日程重要级设置");
    }

    /**
     * 标题栏设置
     */
    private void setTitleBar() {
        absSetBarTitleText("设置");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        absHideButtonRight(true);
        // Read here so onBackPressedSupport can tell whether the public/private toggle changed
        // during this visit.
        current_private_state = MyPreference.getInstance().getIntValue("set_system_private_open", 1);
    }

    private void initView() {
        // 隐藏点密码
        if (StringUtil.isNull(MyPreference.getInstance().getLoginStyle()) || MyPreference.getInstance().getLoginStyle().equalsIgnoreCase("in")) {
            findViewById(R.id.activity_set_between_bindphone_modifypassword_line).setVisibility(View.VISIBLE);
            findViewById(R.id.set_pwd_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activity_set_between_bindphone_modifypassword_line).setVisibility(View.GONE);
            findViewById(R.id.set_pwd_lay).setVisibility(View.GONE);
        }

        findViewById(R.id.set_tixinglingsheng_lay_lineView).setVisibility(View.VISIBLE);  // 显示“提醒设置”线
        // 首页一周开始
        int currentValue = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
        // Only 1 and 7 set an image; any other stored value leaves the layout's default image.
        if (currentValue == 1) {
            first_week_set_ImageView.setImageResource(R.drawable.set_first_week_set_1);
        } else if (currentValue == 7) {
            first_week_set_ImageView.setImageResource(R.drawable.set_first_week_set_7);
        }
        // 若是从同步系统---日历 界面进来
        String fromWhere = getIntent().getStringExtra("sync_schedule");
        // With the extra equal to "sync_schedule", the screen becomes the calendar sync page:
        // logout and the common rows are hidden and the title changes. Otherwise the calendar sync
        // section is hidden.
        if (StringUtil.isNotNull(fromWhere) && "sync_schedule".equalsIgnoreCase(fromWhere)) {
            findViewById(R.id.set_logout_LinearLayout).setVisibility(View.GONE);
            findViewById(R.id.content_common_lay).setVisibility(View.GONE);
            absSetBarTitleText("同步系统日历");
        } else {
            findViewById(R.id.synchronization_system_calendar_layLinearLayout).setVisibility(View.GONE);
        }
        //    字号大小
        boolean t1 = MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false);
        // The two week-start drawables double as switch images: _7 marks large text and _1 normal
        // text.
        if (t1) {
            set_textsize_set_imageview.setImageResource(R.drawable.set_first_week_set_7);
        } else {
            set_textsize_set_imageview.setImageResource(R.drawable.set_first_week_set_1);
        }
    }


    @Override
    public void initData() {
        super.initData();
        MyPreference myPreference = MyPreference.getInstance();
        String phone = myPreference.getUserName();
        // The placeholder written here is the one phoneOnclick tests to choose between changing
        // and binding a phone.
        phone_text.setText(StringUtil.isEmpty(phone) ? "未绑定" : phone);
        // 显示微信是否绑定
        String wxState = myPreference.getStringValue("wx_login_state");
        // Only the stored string "1" counts as bound; anything else clears the text.
        if (StringUtil.isNotNull(wxState) && "1".equalsIgnoreCase(wxState)) {
            weixin_text.setText("已绑定");

        } else {
            weixin_text.setText("");
        }
        setSynCanader();
    }

    /**
     * 点击字号设置点击,字号大小
     *
     * @param view
     */
    @Event(value = {R.id.set_textsize_lay}, type = View.OnClickListener.class)
    private void setTextSize(View view) {
        // Flips TEXTSIZE_IS_LARGE (default false) and swaps the switch image to match.
        boolean t1 = MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false);
        if (t1) {
            MyPreference.getInstance().setBooleanValue("TEXTSIZE_IS_LARGE", false);
            set_textsize_set_imageview.setImageResource(R.drawable.set_first_week_set_1);
        } else {
            MyPreference.getInstance().setBooleanValue("TEXTSIZE_IS_LARGE", true);
            set_textsize_set_imageview.setImageResource(R.drawable.set_first_week_set_7);
        }
        // Posts an EventBusModel with code 12 to EventBus subscribers after the change.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(12));
    }

    //回退到Activity时
    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        // initData runs first and resets the WX text from preferences; the bind check below runs
        // after it.
        initData(); // 更新 微信/手机绑定状态
        //微信绑定
        String wx_bind_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        if (StringUtil.isNotNull(wx_bind_request_code)) {
            // 微信绑定的逻辑
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(this, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", wx_bind_request_code);
        } else {
            // The user returned from the auth request without a code, so the waiting dialog is
            // closed and the flag reset.
            if (actionWX == 1) {
                actionWX = 0;
                endDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (goToSettingActivity) {
            goToSettingActivity = false;
            setSynCanader();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    public void onDataSucess(String tag, String message, JSONObject result) {
        super.onDataSucess(tag, message, result);
        // The dialog closes on every reply. It is reopened only when the wechat_auth reply leads
        // to a second request.
        endDialog();

        // 更新用户微信信息时
        if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
            // The unionid, nickname and headimgurl fields from the auth reply go to bind_wechat. A
            // null result ends the flow with the dialog closed.
            if (result != null) {
                showCustomProgressDialog(this, "正在绑定中", true, false);
                String unionid = result.getString("unionid");
                String nickname = result.getString("nickname");
                String headimgurl = result.getString("headimgurl");
                ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", unionid, nickname, headimgurl);
            }
        } else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
            // Sets the text at once instead of waiting for the next initData.
            WXManager.INSTANCE.OnWXBindSuccessedBack(this);
            weixin_text.setText("已绑定");
        }
    }

    /**
     * Set to 1 in weixinOnclick; reset to 0 by onResume when no code is stored, and by onStop.
     */
    private int actionWX = 0; // 1: 已发起微信授权请求

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen while the auth request is pending closes its dialog and clears the
        // flag.
        if (actionWX == 1) {
            actionWX = 0;
            endDialog();
        }
    }
}
