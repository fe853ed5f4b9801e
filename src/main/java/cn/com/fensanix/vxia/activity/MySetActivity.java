/*
 * Settings screen for personal preferences: week start day, default schedule privacy, auto-delay,
 * push notifications, and a font-size control shown only to VIP users, with links to the star and
 * alarm settings screens. Each toggle reads its value from MyPreference, flips it, updates its
 * icon and writes it back. The privacy and auto-delay toggles also post the new value through
 * saveSchDefaultStar. The push toggle works the other way round: it sends the server request first
 * and flips the local value only in onDataSucess, so the stored state changes only after a
 * successful reply. onResume rereads the default star on every resume, so a change made on the
 * star screen shows after returning.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 个性化设置
 * 
 */
public class MySetActivity extends AbstractWhiteActivity implements View.OnClickListener {

	ImageView set_pri_imageview, set_yanqi_imageview, set_first_week_imageview, set_push_ImageView;
	private ImageView fontsize_ImageView;
	private LinearLayout fontsizeVipTipLinearLayout;
	ImageView set_star_imageview;
	TextView set_star_textview;
	/**
	 * 0 shows the public icon and 1 the private icon. Any other stored value leaves the icon
	 * unchanged, and changeSchPri saves it back unchanged.
	 */
	private int set_pri = 0;
	/**
	 * Empty means auto-delay is off. When on, it holds the date string from
	 * DateUtil.getTodayDate() taken at the moment it was switched on.
	 */
	private String set_yanqi = "";
	String star = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		absSetContentView(R.layout.activity_myset_layout);

		AbsGetTitleTextView().setText("个人使用偏好");

		AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);

		initView();

	}

	private void initView() {
		fontsize_ImageView = (ImageView) findViewById(R.id.set_first_fontsize_ImageView);
		fontsizeVipTipLinearLayout = (LinearLayout) findViewById(R.id.set_first_fontsize_viptip_LinearLayout);
		set_first_week_imageview = (ImageView) findViewById(R.id.set_first_week_set_ImageView);
		set_pri_imageview = (ImageView) findViewById(R.id.set_cal_pri_ImageView);
		set_push_ImageView = (ImageView) findViewById(R.id.set_push_ImageView);
		set_yanqi_imageview = (ImageView) findViewById(R.id.set_yanqi_ImageView);
		set_star_imageview = (ImageView) findViewById(R.id.set_star_imageview);
		set_star_textview = (TextView) findViewById(R.id.set_star_textview);
		fontsize_ImageView.setOnClickListener(this);
		set_first_week_imageview.setOnClickListener(this);
		set_push_ImageView.setOnClickListener(this);
		set_pri_imageview.setOnClickListener(this);
		set_yanqi_imageview.setOnClickListener(this);
		findViewById(R.id.set_star_set_lay).setOnClickListener(this);
		findViewById(R.id.set_alarm_set_lay).setOnClickListener(this);

		// Only 1 and 7 have icons, so any other stored value leaves the layout's default image.
		int weekstart = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
		if (weekstart == 1) {
			set_first_week_imageview.setImageResource(R.drawable.set_first_week_set_1);
		} else if (weekstart == 7) {
			set_first_week_imageview.setImageResource(R.drawable.set_first_week_set_7);
		}
		
		set_pri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
		refreshSchpri();
		
		set_yanqi = MyPreference.getInstance().getStringValue("yanqi_set_choose");
		refreshYanqi();

		refreshFont();
		
		refreshPushState();
	}
	
	private void refreshFont() {
		// Exactly one of the two is visible: VIP users see the font control, and everyone else
		// sees the tip.
		if (UserUtils.isVip()) {
			fontsize_ImageView.setVisibility(View.VISIBLE);
			
			fontsizeVipTipLinearLayout.setVisibility(View.GONE);
		} else {
			fontsize_ImageView.setVisibility(View.GONE);
			
			fontsizeVipTipLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新接收日程推送状态
	 */
	private void refreshPushState() {
		// Defaults to 1 when nothing is stored, so push counts as on. Any value other than 1, for
		// example 2, is treated as 0 and shows the closed icon.
		int pushState = MyPreference.getInstance().getIntValueBindUserId("ps_msg_push", 1);
		if (pushState == 1) {
			pushState = 1;
		} else {
			pushState = 0;
		}
		
		if (0 == pushState) {
			set_push_ImageView.setImageResource(R.drawable.melvalor_set_close);
		} else {
			set_push_ImageView.setImageResource(R.drawable.melvalor_set_open);
		}
	}

	private void refreshSchpri() {
		if (set_pri==0) {
			set_pri_imageview.setImageResource(R.drawable.set_sch_pri_pub);
		} else if (set_pri == 1) {
			set_pri_imageview.setImageResource(R.drawable.set_sch_pri_pri);
		}
	}
	
	private void refreshYanqi() {
		if (StringUtil.isNull(set_yanqi)) {
			set_yanqi_imageview.setImageResource(R.drawable.melvalor_set_no);
		} else {
			set_yanqi_imageview.setImageResource(R.drawable.melvalor_set_yes);
		}
	}

	private void changeSchPri() {
		if (set_pri == 0) {
			set_pri = 1;

			set_pri_imageview.setImageResource(R.drawable.set_sch_pri_pri);
		} else if (set_pri == 1) {
			set_pri = 0;

			set_pri_imageview.setImageResource(R.drawable.set_sch_pri_pub);
		}
		
		// The local preference is written first, and then the same value is sent to the server
		// under "ps_sch_ispriv".
		MyPreference.getInstance().setIntValue("pri_set_choose", set_pri);

		saveDefaultPri();
	}
	
	private void changeYanqi() {
		if (StringUtil.isNull(set_yanqi)) {
			// Switching on stores today's date string. Switching off stores an empty string, which
			// saveDefaultYanqi also sends to the server as "ps_sch_autodelay".
			set_yanqi = DateUtil.getTodayDate();
			
			set_yanqi_imageview.setImageResource(R.drawable.melvalor_set_yes);
		} else {
			set_yanqi = "";
			
			set_yanqi_imageview.setImageResource(R.drawable.melvalor_set_no);
		}
		
		MyPreference.getInstance().setStringValue("yanqi_set_choose", set_yanqi);
		
		saveDefaultYanqi();
	}

	private void chooseFirstWeekSet() {
		int weekstart = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
		// Any stored value other than 1 is treated as 7 and switches to 1, so the setting
		// alternates only between 1 and 7.
		if (weekstart == 1) {
			MyPreference.getInstance().setIntValue("weekstart_choose", 7);

			set_first_week_imageview.setImageResource(R.drawable.set_first_week_set_7);
		} else {
			MyPreference.getInstance().setIntValue("weekstart_choose", 1);

			set_first_week_imageview.setImageResource(R.drawable.set_first_week_set_1);
		}
		// Sends a local broadcast with this action so any receiver registered in the app can
		// redraw its calendar with the new week start.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.vxia.vxia.needToRefreshCalendarBecauseOfChooseWeekAgain"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.set_star_set_lay:
				startActivity(SetScheduleStarActivity.class);

				MtaManager.getInstance(context).trackCustomEvent(context, "event14", "日程重要级设置");
				break;
            case R.id.set_alarm_set_lay:
                startActivity(SoundsetActivity.class);

                MtaManager.getInstance(context).trackCustomEvent(context, "event15", "提醒设置");
                break;
			case R.id.set_first_week_set_ImageView:
				chooseFirstWeekSet();
			break;
			case R.id.set_cal_pri_ImageView:
				changeSchPri();
			break;
			case R.id.set_yanqi_ImageView:
				changeYanqi();
			break;
			case R.id.set_push_ImageView:
				// The local value is not changed here. The request carries the opposite value: a
				// stored 1 sends "0", and anything else sends "1". onDataSucess then flips the
				// stored value to match.
				int state = MyPreference.getInstance().getIntValueBindUserId("ps_msg_push", 1);
				showDialog(this);

				String param = (state == 1 ? 0 : 1) + "";
				ServerUtil.set_ps_setting(getUniqueRequestClassName(), "ps_msg_push", param);
				break;
		}
	}

	private void saveDefaultPri() {
		Map<String, String> map = new HashMap<>();
        map.put("ps_sch_ispriv", set_pri + "");
        
        ServerUtil.saveSchDefaultStar(context, map);
	}
	
	private void saveDefaultYanqi() {
		Map<String, String> map = new HashMap<>();
        map.put("ps_sch_autodelay", set_yanqi);
        
        ServerUtil.saveSchDefaultStar(context, map);
	}

	@Override
	public void onDataSucess(String requestId, String action, JSONObject jsonObj) {
		super.onDataSucess(requestId, action, jsonObj);
		// Only the push-setting reply for this screen, matched on both requestId and action, flips
		// the state. A stored 1 becomes 0 and anything else becomes 1, mirroring the parameter
		// sent from onClick. endDialog runs for every reply.
		if (getUniqueRequestClassName().equalsIgnoreCase(requestId) && "set_ps_setting".equalsIgnoreCase(action)) {
			int tmpstate = MyPreference.getInstance().getIntValueBindUserId("ps_msg_push", 1);
			int pushStateInt;
			if (tmpstate == 1) {
				pushStateInt = 0;
			} else {
				pushStateInt = 1;
			}

			MyPreference.getInstance().setIntValueBindUserId("ps_msg_push", pushStateInt);

			refreshPushState();
		}
		
		endDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * 得到最新默认日程级别
		 */
		star = MyPreference.getInstance().getScheduleStar();

		// An empty star leaves both views as they were. Stars A to D choose an icon. Any other
		// non-empty star keeps the previous icon, but its text is still set from starMap, or to
		// empty if starMap has no entry for it.
		if (StringUtil.isNotNull(star)) {
			if (star.equalsIgnoreCase("A")) {
				set_star_imageview.setImageResource(R.drawable.imp_a);
			} else if (star.equalsIgnoreCase("B")) {
				set_star_imageview.setImageResource(R.drawable.imp_b);
			} else if (star.equalsIgnoreCase("C")) {
				set_star_imageview.setImageResource(R.drawable.imp_c);
			} else if (star.equalsIgnoreCase("D")) {
				set_star_imageview.setImageResource(R.drawable.imp_d);
			}
			set_star_textview.setText(Constants.starMap.get(star) == null ? "" : Constants.starMap.get(star));
		}
	}
}
