/*
 * Runs the screen that creates a new schedule or edits a stored one. initData fills the form from
 * launch extras when sch_id is "new", and otherwise from the stored row and its voice and image
 * attachments. Editable state lives in fields such as stime, etime, isday, stemp, refun,
 * hx_members and sch_pictures, which click handlers change directly or through picker screens
 * whose results return in onActivityResult. A TextWatcher on the start-time label rebuilds the
 * repeat rule and moves the end time whenever the start changes. The save button runs validation,
 * then checkSchedule, then saveComit, which hands a SchNewBean and its attachment list to
 * SaveServerAndDb and closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.ScheduleFlagDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.server.SaveServerAndDb;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.CommonUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.fensanix.vxia.wheel.JudgeDate;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDayList;

import org.quartz.CronExpression;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

public class ScheduleNewAcitivity extends AbstractActivity {
	@ViewInject(R.id.schedule_new_title)
	EditText title_text;
	@ViewInject(R.id.schedule_new_addr_textview)
	TextView addr_text;
	@ViewInject(R.id.schedule_new_repeat_textview)
	TextView repeat_text;
	@ViewInject(R.id.schedule_new_member_textview)
	TextView member_text;
	@ViewInject(R.id.schedule_new_stime_textview)
	TextView stime_text;
	@ViewInject(R.id.schedule_new_etime_textview)
	TextView etime_text;
	@ViewInject(R.id.schedule_new_desc)
	EditText desc_text;
	@ViewInject(R.id.schedule_new_alarm_textview)
	TextView alarm_text;
	@ViewInject(R.id.schedule_new_desc_lay)
	RelativeLayout desc_lay;
	@ViewInject(R.id.schedule_new_repeat_lay)
	RelativeLayout repeat_lay;
	@ViewInject(R.id.schedule_new_member_lay)
	RelativeLayout member_lay;
	@ViewInject(R.id.schedule_new_addr_lay)
	RelativeLayout addr_lay;
	@ViewInject(R.id.schedule_new_etime_lay)
	RelativeLayout etime_lay;
	@ViewInject(R.id.schedule_ispriv_lay)
	RelativeLayout isprive_lay;
	@ViewInject(R.id.schedule_new_pri_text)
	TextView pri_text;
	@ViewInject(R.id.schedule_new_star)
	ImageView star_imageview;
	@ViewInject(R.id.schedule_new_pri_imageview)
	ImageView pri_imageview;
	@ViewInject(R.id.schedule_switch_close_vibrate)
	ImageView switch_close;
	@ViewInject(R.id.schedule_switch_open_vibrate)
	ImageView switch_open;
	@ViewInject(R.id.schedule_new_piclist_lay)
	LinearLayout pic_lay;
	/**
	 * The grid shows the attached pictures. While fewer than the limit are attached, it also shows
	 * one extra tile whose original URI is Constants.SCH_ADD_PICTURE, which acts as the add
	 * button.
	 */
	private SchGridViewAdapter schGridViewAdapter;
	private MyGridView myGridView;

	/**
	 * Chat-side member ids for the meeting. Null and an empty array both mean there are no
	 * members, and saveComit then stores ismeet "0" and an empty user list.
	 */
	private String[] hx_members = null;
	private String isday = "0"; // 0:非全天 ; 1:全天
	private String ispriv = "0"; // 0:公开 ; 1:私密
	/**
	 * Holds "new" for a schedule not yet saved; otherwise it holds the local row id, which
	 * saveComit parses as an integer when it deletes old flags.
	 */
	private String sch_id = "new";
	/**
	 * Stays "new" until a stored schedule is loaded. memberOnclick tests this field, not sch_id,
	 * to choose between the contact picker and the stored member list.
	 */
	private String mongo_id = "new";
	/**
	 * Length in minutes that changeEndtime adds to a timed start to get the end. It is -1 for
	 * all-day schedules, and also for loaded timed schedules longer than four hours; -1 stops the
	 * end time from following the start.
	 */
	private int stemp = 60;
	/**
	 * Uses the pattern "yyyy-MM-dd HH:mm" when isday is "0" and "yyyy-MM-dd" when it is "1". Every
	 * parse of stime and etime must use the pattern that matches the current isday.
	 */
	private String stime = "";
	private String etime = "";
	/**
	 * The local voice file path and its uploaded URL. A new recording clears the URL so that only
	 * the local file is saved.
	 */
	private String sch_voice_path = "";
	private String sch_http_voice_path = "";
	private int grpid = 0;
	private String hx_grpid = "";
	private String isMeet = "0"; // 是否有会议 与会人
	/**
	 * Set when the stored-member screen is opened, so that onResume reloads the member list from
	 * the database exactly once after returning.
	 */
	private boolean isRefresh = false;
	/**
	 * The pictures that are really attached, never including the add tile. This list is what
	 * saveComit turns into image attachments.
	 */
	private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<LocalImageHelper.LocalFile>();

	@Override
	public void initData()
	{
		super.initData();
		// The grid is wired before the intent is read, so an early finish() for a missing sch_id
		// still leaves a usable view.
		myGridView = (MyGridView) findViewById(R.id.schedule_new_mygridview);
		schGridViewAdapter = new SchGridViewAdapter(context);
		myGridView.setAdapter(schGridViewAdapter);
		myGridView.setSelector(R.color.white);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long arg3)
			{
				LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) parent.getAdapter()
						.getItem(position);
				// Tapping the add tile opens the album chooser, and the result returns under
				// REQUEST_CODE_GETIMAGE_BYCROP. Tapping a real picture opens the viewer instead.
				if(StringUtil.isNotNull(item.getOriginalUri()) && item.getOriginalUri()
						.equalsIgnoreCase(Constants.SCH_ADD_PICTURE))
				{
					Intent intent = new Intent(context, LocalAlbumDetail.class);
					// Passes the configured maximum from preferences, defaulting to 3, not the
					// number of slots still free.
					intent.putExtra("ChoosePictureCount",
							MyPreference.getInstance()
									.getIntValueBindUserId("sch_max_image_num", 3));
					intent.putExtra("local_folder_name", "");
					startActivityForResult(intent,
							IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP);
				}
				else
				{
					// The viewer reads the shared selection list, so it is reset and refilled with
					// the current pictures first. The REQUEST_CODE_GETIMAGE_DEL result then reads
					// the kept pictures back from that same list.
					LocalImageHelper.getInstance().getSelectedFiles().clear();
					LocalImageHelper.getInstance().getSelectedFiles().addAll(sch_pictures);
					Intent intent = new Intent(context, ShowPicActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("isShow", 1);
					startActivityForResult(intent,
							IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL);
				}

			}
		});

		// A null or empty sch_id ends the screen with a toast. The return is needed because the
		// code below dereferences sch_id.
		sch_id = getIntent().getStringExtra("sch_id");
		if(StringUtil.isNull(sch_id))
		{
			ToastUtil.show(this, "日称ID错误,请删除该日称并重新新建", 1);
			finish();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		// A "selectTime" extra means a day was chosen from the calendar. The start is that day at
		// the current clock time rounded up, and the end is set 30 minutes later. Without it, the
		// start and end come as millisecond strings in the "st" and "et" extras.
		String time = bundle.getString("selectTime");
		if(sch_id.equalsIgnoreCase("new"))
		{
			if(time != null)
			{
				String desc = getIntent().getStringExtra("desc");
				desc_text.setText(desc);
				String userid = getIntent().getStringExtra("userid");
				if(userid != null)
				{
					String nickname = getIntent().getStringExtra("nick");
					List<String> userlst = new ArrayList<String>();
					// A single preselected user becomes a one-element member array, and the "nick"
					// extra becomes the member label.
					userlst.add(StringUtil.getHXId(userid));
					hx_members = (String[]) userlst.toArray(
							new String[userlst.size()]);
					member_text.setText(nickname);
				}
				// 当前时间
				String clock = DateUtil.formatToString(new Date(), "HH:mm");
				try {
					// The Quartz expression fires on every second of each fifth minute. The next
					// valid time after the parsed moment therefore rounds up to a five-minute
					// mark: a start of 14:07 becomes 14:10, and 14:10 gives 14:10:01, which still
					// formats as 14:10.
					CronExpression expression = new CronExpression(
							"* 0/5 * * * ?");
					Date nextTime = expression.getNextValidTimeAfter(
							DateUtil.parseStringToDate(time + " " + clock));
					stime = DateUtil.formatToString(nextTime, "yyyy-MM-dd HH:mm");
					// 60 * 30 * 1000 = 1,800,000 ms, so the end is 30 minutes after the rounded
					// start. stemp keeps its default of 60, which changeEndtime uses once the
					// start is edited.
					etime = DateUtil.formatToString(new Date(nextTime.getTime() + 60 * 30 * 1000),
							"yyyy-MM-dd HH:mm");
					stime_text.setText(DateUtil.formatToString(nextTime, "MM-dd(E) HH:mm"));
					etime_text.setText(DateUtil.formatToString(new Date(nextTime.getTime() + 60 * 30 * 1000),
							"MM-dd(E) HH:mm"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else
			{
				String st = getIntent().getStringExtra("st");
				String et = getIntent().getStringExtra("et");
				// The millisecond strings are formatted in the device's zone, because a null zone
				// id is passed, for both the stored pattern and the shorter label pattern.
				stime = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(st),
						null,
						"yyyy-MM-dd HH:mm");
				etime = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(et),
						null,
						"yyyy-MM-dd HH:mm");

				stime_text.setText(DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(st),
						null,
						"MM-dd(E) HH:mm"));
				etime_text.setText(DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(et),
						null,
						"MM-dd(E) HH:mm"));
			}
			// A "uids" list replaces any single preselected member. Each id is mapped to a chat id
			// and its nickname is appended, separated by commas; every id is assumed to be in the
			// contact map.
			String uids = getIntent().getStringExtra("uids");
			if(uids != null)
			{
				List<String> uid_list = StringUtil.strToList(uids);
				List<String> hx_list = new ArrayList<String>();
				UserDao dao = new UserDao(this);
				Map<String, User> users = dao.getContactList();
				String nickname_sum = "";
				for(String uid : uid_list)
				{
					String hx_id = StringUtil.getHXId(uid);
					User user = users.get(hx_id);
					if(nickname_sum.equalsIgnoreCase(""))
						nickname_sum = nickname_sum + user.getNick();
					else
						nickname_sum = nickname_sum + "," + user.getNick();
					hx_list.add(hx_id);
				}
				if(hx_list.size() > 0)
				{
					hx_members = (String[]) hx_list.toArray(new String[hx_list.size()]);
				}
				else
				{
					hx_members = new String[0];
				}
				member_text.setText(nickname_sum);
			}
			// Group ids come as strings and are parsed only when present; otherwise grpid stays 0.
			String grpid_str = getIntent().getStringExtra("grpid");
			if(grpid_str != null)
			{
				grpid = Integer.parseInt(grpid_str);
			}
			hx_grpid = getIntent().getStringExtra("hx_grpid");
			// A preset title is placed in the field with the cursor at its end.
			String title = getIntent().getStringExtra("title");
			if(title != null)
			{
				title_text.setText(title);
				title_text.setSelection(title.length());
			}
		}
		else
		{
			// Editing path: the stored row supplies every field, and the controls below are
			// restyled to match it.
			if(calendarDao == null)
			{
				calendarDao = new CalendarDao(context);
			}
			SchNewBean sch = calendarDao.getSchOne(sch_id);
			mongo_id = sch.getMongo_id();
			grpid = sch.getGrpid();
			hx_grpid = sch.getHx_grpid();
			title_text.setText(sch.getTitle());
			title_text.setSelection(title_text.length());
			if(StringUtil.isNotNull(sch.getDesc()))
			{
				desc_lay.setVisibility(View.VISIBLE);
				desc_text.setText(sch.getDesc());
			}
			if(StringUtil.isNotNull(sch.getAddr()))
			{
				addr_text.setText(sch.getAddr());
			}

			// The stored repeat fields are taken as they are; changeRepeate only rebuilds them
			// later if the start or the repeat choice changes.
			rrule = sch.getRrule();
			int is_repeat = sch.getIsre();
			refun = sch.getRefun();
			repeat = sch.getRepeat();
			redesc = sch.getRedesc();
			repeat_text.setText(redesc);
			if(is_repeat == 1)
			{
				repeat_lay.setVisibility(View.VISIBLE);
			}

			// For repeating schedules the date shown is taken from the "SELECT_TIME" preference,
			// split on "-" into year, month and day. The time of day from the stored start and the
			// stored duration are both kept.
			String max_repeat = MyPreference.getInstance().getStringValue("SELECT_TIME");
			String[] max_repeat_str = max_repeat.split("-");


			Calendar stCal = Calendar.getInstance();
			Calendar etCal = Calendar.getInstance();
			stCal.setTimeInMillis(StringUtil.parseLong(sch.getSt()));
			// The absolute difference guards against an end stored before the start, so the
			// duration is never negative.
			long tmp = Math.abs(StringUtil.parseLong(sch.getEt()) - StringUtil.parseLong(sch.getSt()));
			if(sch.getIsday().equalsIgnoreCase("0")) // 非全天
			{
				isday = "0";
				switch_open.setVisibility(View.INVISIBLE);
				switch_close.setVisibility(View.VISIBLE);
				if(is_repeat == 0) // 不重复
				{
					stime = DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getSt()),
							"yyyy-MM-dd HH:mm");
					etime = DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getEt()),
							"yyyy-MM-dd HH:mm");
					stime_text.setText(DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getSt()),
							"MM-dd(E) HH:mm"));
					etime_text.setText(DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getEt()),
							"MM-dd(E) HH:mm"));
					// 4 hours is 14,400,000 ms. Longer events get stemp -1 so the end no longer
					// follows the start. Shorter ones get their length in minutes: 5,400,000 ms
					// gives 90.
					if(tmp > 1000 * 60 * 60 * 4) // 超过4小时
					{
						stemp = -1;
					}
					else
					{
						stemp = (int) tmp / 60 / 1000;
					}
				}
				else
				{
					// Calendar months are zero-based, hence the -1. etCal is built from the
					// shifted start plus the original duration, so a 09:00–10:30 event keeps its
					// 90 minutes on the new date.
					stCal.set(Calendar.YEAR, Integer.valueOf(max_repeat_str[0]));
					stCal.set(Calendar.MONTH, Integer.valueOf(max_repeat_str[1]) - 1);
					stCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(max_repeat_str[2]));
					etCal.setTimeInMillis(stCal.getTimeInMillis() + tmp);
					stime = DateUtil.getStrFromUtcMs(stCal.getTimeInMillis(),
							"yyyy-MM-dd HH:mm");
					etime = DateUtil.getStrFromUtcMs(etCal.getTimeInMillis(),
							"yyyy-MM-dd HH:mm");

					stime_text.setText(DateUtil.getStrFromUtcMs(stCal.getTimeInMillis(),
							"MM-dd(E) HH:mm"));
					etime_text.setText(DateUtil.getStrFromUtcMs(etCal.getTimeInMillis(),
							"MM-dd(E) HH:mm"));
					if(tmp > 1000 * 60 * 60 * 4) // 超过4小时
					{
						stemp = -1;
					}
					else
					{
						stemp = (int) tmp / 60 / 1000;
					}
				}
			}
			else
			{
				// All-day schedules never move the end automatically, so stemp is -1, and both
				// times use date-only strings.
				stemp = -1;
				isday = "1";
				switch_open.setVisibility(View.VISIBLE);
				switch_close.setVisibility(View.INVISIBLE);
				if(is_repeat == 0) // 不重复
				{
					stime = DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getSt()), "yyyy-MM-dd");
					etime = DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getEt()), "yyyy-MM-dd");

					stime_text.setText(DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getSt()),
							"MM-dd(E)"));
					etime_text.setText(DateUtil.getStrFromUtcMs(StringUtil.parseLong(sch.getEt()),
							"MM-dd(E)"));
				}
				else
				{
					stCal.set(Calendar.YEAR, Integer.valueOf(max_repeat_str[0]));
					stCal.set(Calendar.MONTH, Integer.valueOf(max_repeat_str[1]) - 1);
					stCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(max_repeat_str[2]));
					etCal.setTimeInMillis(stCal.getTimeInMillis() + tmp);
					stime = DateUtil.getStrFromUtcMs(stCal.getTimeInMillis(), "yyyy-MM-dd");
					etime = DateUtil.getStrFromUtcMs(etCal.getTimeInMillis(), "yyyy-MM-dd");

					stime_text.setText(DateUtil.getStrFromUtcMs(stCal.getTimeInMillis(),
							"MM-dd(E)"));
					etime_text.setText(DateUtil.getStrFromUtcMs(etCal.getTimeInMillis(),
							"MM-dd(E)"));
				}
			}
			// Only the private state needs restyling here; the public look is the layout's
			// default.
			ispriv = sch.getIspriv();
			if(ispriv.equalsIgnoreCase("1"))
			{
				pri_text.setTextColor(getResources().getColor(R.color.white));
				isprive_lay.setBackgroundResource(R.color.textcolor_blue);
				pri_imageview.setImageResource(R.drawable.schedule_new_lock);
			}
			// Importance is one of the letters A to D; changeStar leaves the icon unchanged for
			// any other value.
			star = sch.getStar();
			changeStar(star);
			// The alarm code is a key into Constants.alarmMap, which gives the label shown.
			alarm = sch.getAlarm();
			String alarmStr = Constants.alarmMap.get(alarm);
			alarm_text.setText(alarmStr);
			isMeet = sch.getIsmeet();
			if(isMeet.equalsIgnoreCase("0"))
			{
				member_text.setText("");
			}
			else
			{
				// Members are rebuilt only from the contact list; ids with no contact are dropped
				// from both the names and hx_members.
				List<String> userlst = StringUtil.strToList(sch.getUserlst());
				List<String> hxlst = new ArrayList<String>();
				UserDao dao = new UserDao(this);
				Map<String, User> users = dao.getContactList();
				String nickname_sum = "";
				for(String id : userlst)
				{
					String hxid = StringUtil.getHXId(id);
					User user = users.get(hxid);
					if(user != null)
					{
						if(nickname_sum.equalsIgnoreCase(""))
							nickname_sum = nickname_sum + user.getNick();
						else
							nickname_sum = nickname_sum + "," + user.getNick();
						hxlst.add(hxid);
					}
				}
				if(hxlst.size() > 0)
				{
					hx_members = (String[]) hxlst.toArray(new String[hxlst.size()]);
				}
				else
				{
					hx_members = new String[0];
				}
				member_text.setText(nickname_sum);
			}
			// Attachments are looked up by the numeric schedule id under the table name
			// "schedule"; the voice lookup returns at most one bean.
			AttDao attdao = new AttDao(context);
			AttBean bean = attdao.getAttVoice(Integer.parseInt(sch.getId()), "schedule");
			if(bean != null)
			{
				sch_voice_path = bean.getL_path();
				sch_http_voice_path = bean.getHttp_path();
			}
			// Each stored image becomes a LocalFile using its local path for both the thumbnail
			// and original URI, and keeping its remote URL for saving.
			List<AttBean> imageList = attdao.getAttImgaeList(Integer.parseInt(sch.getId()), "schedule");
			if(imageList.size() > 0)
			{
				pic_lay.setVisibility(View.VISIBLE);
				for(AttBean bean2 : imageList)
				{
					LocalImageHelper.LocalFile localfie = new LocalImageHelper.LocalFile();
					localfie.setThumbnailUri(bean2.getL_path());
					localfie.setOriginalUri(bean2.getL_path());
					localfie.setHttpUrl(bean2.getHttp_path());
					sch_pictures.add(localfie);
				}
			}
			// The shared helper's count is set to the number of pictures already attached.
			LocalImageHelper.getInstance().setCount(sch_pictures.size());
			// This branch uses a fixed limit of 3, whereas onActivityResult reads the limit from
			// preferences. At or above the limit the add tile is left out.
			if(sch_pictures.size() >= 3)
			{
				schGridViewAdapter.clear();
				schGridViewAdapter.addBeas(sch_pictures);
			}
			else
			{
				List<LocalImageHelper.LocalFile> temp = new ArrayList<LocalImageHelper.LocalFile>();
				temp.addAll(sch_pictures);
				LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
				lf.setOriginalUri(Constants.SCH_ADD_PICTURE);
				temp.add(lf);
				schGridViewAdapter.clear();
				schGridViewAdapter.addBeas(temp);
			}
		}
	}

	/**
	 * Maps the letters A to D to the four importance icons, ignoring case; any other value leaves
	 * the current icon.
	 */
	private void changeStar(String star)
	{
		if(star.equalsIgnoreCase("A"))
		{
			star_imageview.setImageResource(R.drawable.imp_a);
		}
		else if(star.equalsIgnoreCase("B"))
		{
			star_imageview.setImageResource(R.drawable.imp_b);
		}
		else if(star.equalsIgnoreCase("C"))
		{
			star_imageview.setImageResource(R.drawable.imp_c);
		}
		else if(star.equalsIgnoreCase("D"))
		{
			star_imageview.setImageResource(R.drawable.imp_d);
		}
	}

	/*
	 * 检查是否有日程冲突,如果非全天日程才进行检查
	 */
	private void checkSchedule()
	{
		// Overlap is checked only for timed schedules, using the current stime and etime; all-day
		// schedules go straight to saving.
		if(isday.equalsIgnoreCase("0")) // 非全天
		{
			long mStartTime = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
			long mEndTime = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");
			// The current sch_id is passed along with the times, so the schedule being edited is
			// handled by SchUtils as well.
			SchNewBean old = SchUtils.checkTimeConflict(context, sch_id, mStartTime, mEndTime);
			if(old != null)
			{
				String startstr = DateUtil.getStrFromUtcMs(StringUtil.parseLong(old.getSt()),
						"H:mm");
				String endstr = DateUtil.getStrFromUtcMs(StringUtil.parseLong(old.getEt()),
						"H:mm");
				// The message names the clashing schedule and its start and end in H:mm form.
				String msg = "该日程与" + old.getTitle() + "(" + startstr + "-" + endstr + ")" + "时间冲突";
				android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(this);
				build.setTitle("日程冲突");
				build.setMessage(msg);
				// Keeping the clashing times still saves; the other button just dismisses the
				// dialog so the times can be changed.
				build.setPositiveButton("继续保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which)
					{
						saveComit();
					}
				});
				build.setNegativeButton("调整时间", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which)
					{
					}
				});
				build.create();
				build.show();
			}
			else
			{
				saveComit();
			}
		}
		else
		{
			saveComit();
		}
	}

	/**
	 * Builds the full SchNewBean from the screen state, validates it, saves it with its
	 * attachments, refreshes other screens and finishes. Every early return leaves the screen open
	 * with nothing saved.
	 */
	private void saveComit()
	{
		// The start is parsed at day precision to get the year, month and day that are stored on
		// the bean below.
		long lday = DateUtil.StringToLong(stime, "yyyy-MM-dd");

		// 保存日程
		SchNewBean sch = new SchNewBean();
		sch.setId(sch_id);
		sch.setMongo_id(mongo_id);
		sch.setTitle(title_text.getText()
				.toString()
				.trim());

		sch.setFlaglst(flag);
		sch.setStar(star);
		sch.setIspriv(ispriv); // 0:公开 1:私密
		// ismeet is "1" only when at least one member id is present.
		if(hx_members == null)
		{
			sch.setIsmeet("0"); // 0:无人列表 1:与会人多人
		}
		else if(hx_members.length > 0)
		{
			sch.setIsmeet("1");
		}
		else
		{
			sch.setIsmeet("0");
		}
		// A meeting needs an address. If it is missing, the user is prompted and saving stops
		// here, to be retried by pressing save again.
		if(sch.getIsmeet()
				.equalsIgnoreCase("1") && StringUtil.isNull(addr_text.getText()
				.toString()
				.trim()))
		{
			showAddrAlart();
			return;
		}

		sch.setIsday(isday);
		if(isday.equalsIgnoreCase("0"))
		{
			// A result of 0 is treated as a parse failure, and the save is cancelled with a
			// failure toast.
			long mStartTime = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
			if(mStartTime == 0)
			{
				ToastUtil.show(this, "保存失败", 1);
				return;
			}
			long mEndTime = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
			if(mEndTime == 0)
			{
				ToastUtil.show(this, "保存失败", 1);
				return;
			}
			sch.setSt(String.valueOf(mStartTime));
			sch.setEt(String.valueOf(mEndTime));
		}
		else
		{
			// All-day schedules are converted at date precision, matching the date-only strings
			// set for that mode.
			long mStartTime = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
			if(mStartTime == 0)
			{
				ToastUtil.show(this, "保存失败", 1);
				return;
			}
			long mEndTime = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
			if(mEndTime == 0)
			{
				ToastUtil.show(this, "保存失败", 1);
				return;
			}
			sch.setSt(String.valueOf(mStartTime));
			sch.setEt(String.valueOf(mEndTime));
		}
		// The repeat fields are those last computed by changeRepeate, or those loaded from the
		// stored row.
		sch.setRefun(refun);
		sch.setRepeat(repeat);
		sch.setRedesc(redesc);
		sch.setAlarm(alarm);
		sch.setAddr(addr_text.getText()
				.toString());
		sch.setDesc(desc_text.getText()
				.toString()
				.trim());
		sch.setGrpid(grpid);
		sch.setHx_grpid(hx_grpid);
		if(hx_members == null)
		{
			sch.setUserlst("");
		}
		else if(hx_members.length > 0)
		{
			// StringUtil converts the chat ids back into the stored user-list string.
			String userlst = StringUtil.getVXUsers(hx_members);
			sch.setUserlst(userlst);
		}
		else
		{
			sch.setUserlst("");
		}
		// The device's current zone id is stored with the schedule. Creation and modification
		// stamps share one reading of the clock.
		Calendar cal = Calendar.getInstance();
		sch.setTzid(cal.getTimeZone().getID());
		sch.setRrule(rrule);
		long current = System.currentTimeMillis();
		sch.setC(current);
		sch.setM(current);
		sch.setSync_flag(0);
		sch.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
		sch.setIsend(0);
		// cal is reused for the day fields; Calendar.MONTH is zero-based, so 1 is added.
		cal.setTimeInMillis(lday);
		sch.setYear(cal.get(Calendar.YEAR));
		sch.setMonth(cal.get(Calendar.MONTH) + 1);
		sch.setDay(cal.get(Calendar.DAY_OF_MONTH));

		// 保存附件
		List<AttBean> attList = new ArrayList<AttBean>();
		// A voice attachment is written when either the local path or the remote URL is set, so a
		// stored voice with only a URL is kept.
		if(StringUtil.isNotNull(sch_voice_path) || StringUtil.isNotNull(sch_http_voice_path))
		{
			AttBean bean = new AttBean();
			bean.setTbl_name("schedule");
			bean.setFile_type("table_voice");
			bean.setFlag(0);
			bean.setL_path(sch_voice_path);
			bean.setHttp_path(sch_http_voice_path);
			attList.add(bean);
		}
		// Every picture becomes an image attachment with its original URI as the local path and
		// any known remote URL.
		if(sch_pictures != null)
		{
			for(LocalImageHelper.LocalFile bean : sch_pictures)
			{
				AttBean att = new AttBean();
				att.setTbl_name("schedule");
				att.setFile_type("table_img");
				att.setFlag(0);
				att.setL_path(bean.getOriginalUri());
				att.setHttp_path(bean.getHttpUrl());
				attList.add(att);
			}
		}
		// isre is derived from refun: "0" means no repeat, and any other code means repeating.
		if(refun.equalsIgnoreCase("0"))
		{
			sch.setIsre(0);
		}
		else
		{
			sch.setIsre(1);
		}

		// 跨天日程不能设置重复
		if(SchUtils.isSpanSch(StringUtil.parseLong(sch.getEt()),StringUtil.parseLong(sch.getSt()))
			&&!repeat.equalsIgnoreCase(""))
		{
			// A schedule that crosses days loses every repeat field at once, even when the user
			// chose a repeat, and a toast tells the user.
			sch.setRefun("0");
			sch.setIsre(0);
			sch.setRepeat("");
			sch.setRedesc("不重复");
			sch.setRrule("");
			ToastUtil.show( ScheduleNewAcitivity.this,"跨天日程，重复设置无效",1);
		}

		// 删除原有标签
		ScheduleFlagDao flagDao = new ScheduleFlagDao();
		// Existing flags of a stored schedule are removed before the save, so the flags saved with
		// it replace them.
		if(!sch_id.equalsIgnoreCase("new"))
		{
			flagDao.delAllFlag(Integer.valueOf(sch_id));
		}
		// The actual persistence happens here; the steps after it only refresh or close other
		// screens.
		SaveServerAndDb.saveSchToServerAndDb(context, sch, attList);
		// Open setup screens reached through static instance fields are closed, so returning does
		// not land on them.
		if(PactSetActivity.instance != null)
		{
			PactSetActivity.instance.finish();
		}
		if(UsableTimeActivity.instance != null)
		{
			UsableTimeActivity.instance.finish();
		}
		// For a group schedule, the group's schedule marker is cleared to an empty string after
		// saving.
		if(StringUtil.isNotNull(hx_grpid))
		{
			GroupDao groupDao = new GroupDao(context);
			groupDao.updateGroupSch(hx_grpid, "");
		}
		// The main calendar is moved to the saved start date when that can be parsed; otherwise it
		// does a plain refresh.
		String time = sch.getSt();
		if(TextUtils.isEmpty(time))
		{
			if(MainActivity.instance != null)
				MainActivity.instance.RefreshCalendar(null);
		}
		else
		{
			try {
				Calendar ca = Calendar.getInstance();
				ca.setTimeInMillis(Long.parseLong(time));
				int ryear = ca.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, and the refresh call receives a one-based month.
				int rmonth = ca.get(Calendar.MONTH) + 1;
				int rday = ca.get(Calendar.DAY_OF_MONTH);
				if(MainActivity.instance != null)
					MainActivity.instance.RefreshCalendarToDate(null, ryear, rmonth, rday);
			} catch (Exception e) {
				if(MainActivity.instance != null)
					MainActivity.instance.RefreshCalendar(null);
			}
		}
		finish();
	}

	/**
	 * Shows a date-and-time wheel for the start of a timed schedule, seeded from the given text or
	 * from now if it is empty or does not match the pattern.
	 */
	private void setFullDate(final TextView text, String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();
		if("".equals(date))
		{
			date = sdf.format(new Date(System.currentTimeMillis()));
		}
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(date, "yyyy-MM-dd HH:mm"))
		{
			try {
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, hour, min);
		builder.setTitle("选择时间");
		builder.setView(timepickerview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which)
			{
				if(StringUtil.isNull(wheelMain.getTime()))
				{
					ToastUtil.showLengthShort("请选择合适的时间");
					return;
				}
				String temp_str = DateUtil.formatToString(wheelMain.getTime(),
						"MM-dd(E) HH:mm");
				// stime is updated before the label is set. Setting the label fires the watcher,
				// which then rebuilds the repeat rule and end time from the new stime.
				stime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd HH:mm");
				text.setText(temp_str);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which)
			{
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Date-only picker for all-day schedules: a from value of "0" writes stime, and any other
	 * value writes etime, before the given label is updated.
	 */
	private void setDate(final TextView text, String date, final String from)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		if("".equals(date))
		{
			date = sdf.format(new Date(System.currentTimeMillis()));
		}
		Calendar calendar = Calendar.getInstance();
		if(JudgeDate.isDate(date, "yyyy-MM-dd"))
		{
			try {
				calendar.setTime(sdf.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		builder.setTitle("选择时间");
		builder.setView(timepickerview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which)
			{
				if(StringUtil.isNull(wheelMain.getTime()))
				{
					ToastUtil.showLengthShort("请选择合适的时间");
					return;
				}
				String mdhm = DateUtil.formatToString(wheelMain.getTime(), "MM-dd(E)");
				// When the start label is updated this way, the watcher runs after stime has its
				// new value; an end label has no watcher.
				if(from.equalsIgnoreCase("0"))
				{
					stime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");
				}
				else
				{
					etime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");
				}
				text.setText(mdhm);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which)
			{
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Opens the album chooser only while fewer than three pictures are attached; otherwise a toast
	 * states the configured maximum.
	 */
	@Event(value = 2131363952, type = View.OnClickListener.class)
	private void picOnclick(View v)
	{
		if(sch_pictures.size() < 3)
		{
			Intent intent = new Intent(context, LocalAlbumDetail.class);
			intent.putExtra("ChoosePictureCount",
					MyPreference.getInstance()
							.getIntValueBindUserId("sch_max_image_num", 3));
			intent.putExtra("local_folder_name", "");
			startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP);
		}
		else
		{
			ToastUtil.show(context,
					"最多可添加" + MyPreference.getInstance()
								.getIntValueBindUserId("sch_max_image_num", 3) + "张图片",
					1);
		}
	}

	/**
	 * Shown when a meeting has no address. Confirming opens the address screen under request code
	 * 5, the same code addrOnclick uses.
	 */
	private void showAddrAlart()
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请填写会议地址");
		//设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which)
			{
				Intent intent = new Intent(context, ScheduleAddr.class);
				intent.putExtra("addr", addr_text.getText()
						.toString());
				startActivityForResult(intent, 5);
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Reveals the hidden description box if needed, focuses it and puts the cursor at the end.
	 */
	@Event(value = 2131363944, type = View.OnClickListener.class)
	private void deOnclick(View v)
	{
		if(desc_lay.getVisibility() == View.GONE)
		{
			desc_lay.setVisibility(View.VISIBLE);
		}
		desc_text.requestFocus();
		desc_text.setSelection(desc_text.length());
	}

	/**
	 * Timed schedules pick the end on a separate screen, which receives the start as "btm" and
	 * returns under request code 3. All-day schedules use the date wheel, which writes etime.
	 */
	@Event(value = 2131363946, type = View.OnClickListener.class)
	private void etimeOnclick(View v)
	{
		if(isday.equalsIgnoreCase("0"))
		{
			Intent intent = new Intent(this, ScheduleEtimeActivity.class);
			intent.putExtra("btm", stime);
			startActivityForResult(intent, 3);
		}
		else
		{
			setDate(etime_text, etime, "1");
		}
	}

	@Event(value = 2131363960, type = View.OnClickListener.class)
	private void stimeOnclick(View v)
	{
		// The visible switch image stands for the all-day state. alldayOnclick always sets it
		// together with isday.
		if(switch_open.getVisibility() == View.VISIBLE) // 全天
		{
			setDate(stime_text, stime, "0");
		}
		else
		{
			setFullDate(stime_text, stime);
		}
	}

	/**
	 * Toggles all-day mode and rewrites the start, end, repeat rule and alarm so they match the
	 * new mode.
	 */
	@Event(value = 2131363910, type = View.OnClickListener.class)
	private void alldayOnclick(View v)
	{
		if(switch_open.getVisibility() == View.VISIBLE) // 切换为非全天
		{
			stemp = 60;
			isday = "0";
			switch_open.setVisibility(View.INVISIBLE);
			switch_close.setVisibility(View.VISIBLE);
			// 当前时间
			String clock = DateUtil.formatToString(new Date(), "HH:mm");
			try {
				CronExpression expression = new CronExpression(
						"* 0/5 * * * ?");
				Date nextTime = expression.getNextValidTimeAfter(
						DateUtil.parseStringToDate(stime + " " + clock));
				// The watcher is detached while the labels change, so it cannot run changeRepeate
				// or changeEndtime against the old date-only stime. It is reattached after stime
				// and etime are set, and the repeat rule is rebuilt explicitly.
				stime_text.removeTextChangedListener(textWatcher);
				stime_text.setText(DateUtil.formatToString(nextTime, "MM-dd(E) HH:mm"));
				etime_text.setText(DateUtil.formatToString(new Date(nextTime.getTime() + stemp * 60 * 1000),
						"MM-dd(E) HH:mm"));
				stime = DateUtil.formatToString(nextTime, "yyyy-MM-dd HH:mm");
				etime = DateUtil.formatToString(new Date(nextTime.getTime() + stemp * 60 * 1000),
						"yyyy-MM-dd HH:mm");
				stime_text.addTextChangedListener(textWatcher);
				changeRepeate();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Timed mode gets alarm code "10", and all-day mode gets code "-1", each with its
			// label from alarmMap.
			alarm = "10";
			alarm_text.setText(Constants.alarmMap.get("10"));
		}
		else // 切换为全天
		{
			// Into all-day mode: the start is reduced to its date, the end is set to the same day,
			// and automatic end moves are turned off.
			stemp = -1;
			isday = "1";
			switch_open.setVisibility(View.VISIBLE);
			switch_close.setVisibility(View.INVISIBLE);
			String date_str = DateUtil.formatToString(stime, "MM-dd(E)");
			etime = stime = DateUtil.formatToString(stime, "yyyy-MM-dd");
			stime_text.removeTextChangedListener(textWatcher);
			stime_text.setText(date_str);
			etime_text.setText(date_str);
			stime_text.addTextChangedListener(textWatcher);
			changeRepeate();
			alarm = "-1";
			alarm_text.setText(Constants.alarmMap.get("-1"));
		}
	}

	@Event(value = 2131363939, type = View.OnClickListener.class)
	private void alarmOnclick(View v)
	{
		Intent intent = new Intent(this, ScheduleAlarmActivity.class);
		startActivityForResult(intent, 6);
	}

	@Event(value = 2131363937, type = View.OnClickListener.class)
	private void addrOnclick(View v)
	{
		Intent intent = new Intent(this, ScheduleAddr.class);
		intent.putExtra("addr", addr_text.getText()
				.toString());
		startActivityForResult(intent, 5);
	}

	/**
	 * Target file for the camera capture, and the request code that goToCameraActivity launches
	 * with. The code is 10, which onActivityResult checks on its camera branch.
	 */
	private File cameraFile;
	private int cameraRequestCode;

	@Event(value = 2131363941, type = View.OnClickListener.class)
	private void camOnclick(View v)
	{
		if(sch_pictures.size() < 3)
		{
			try {
				if(CommonUtils.isExitsSdcard())
				{
					// The file name combines the user name and the current milliseconds. Missing
					// parent folders are created first so the camera app can write the file.
					cameraFile = new File(Constants.IMGAGE_PATH,
							MyApp.getMyApp().getUserName() + "_" + System.currentTimeMillis() + ".jpg");
					cameraFile.getParentFile()
							.mkdirs();
					cameraRequestCode = 10;
					goToCameraActivity();
				}
				else
				{
					String st = getResources().getString(R.string.sd_card_does_not_exist);
					Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			ToastUtil.show(context, "最多可添加三张图片", 1);
		}
	}

	/**
	 * Requests the camera permission through Acp, with a prompt built from the app name and the
	 * text stored in preferences under the permission id. On grant it starts the capture with
	 * cameraFile as the output target.
	 */
	private void goToCameraActivity()
	{
		String permissionId = PermissionManager.CAMERA;
		Context context = ScheduleNewAcitivity.this;
		String permissiontext = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
		String permissionPrefix = MyPreference.getInstance().getStringValue(permissionId);
		final String permission_text = permissiontext + permissionPrefix + "\n";// 拼接权限提示语句

		com.mylhyl.acp.Acp.getInstance(context).request(new AcpOptions.Builder().setPermissions(permissionId)
				.setDeniedMessage(permission_text)
				.setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
				.setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
				.setRationalBtn(getResources().getString(R.string.RationalBtn))
				.setRationalMessage(permission_text)
				.build()

				, new AcpListener()
				{
					@Override
					public void onGranted()
					{
						// 创建intent以启动相机
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the picture is written to cameraFile, so the result
						// branch for code 10 checks that the file exists instead of reading the
						// returned data.
						startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT,
								UriUtils.fromFile(ScheduleNewAcitivity.this,
										cameraFile)),
								cameraRequestCode);

					}

					@Override
					public void onDenied(List<String> permissions)
					{
						Toast.makeText(ScheduleNewAcitivity.this,
								"权限授权失败",
								Toast.LENGTH_LONG)
								.show();

					}

				});
	}

	/**
	 * Rebuilds the repeat label, the cron-style repeat string and the RFC 5545 rule from stime and
	 * refun. Both branches read stime with the pattern that matches the all-day switch.
	 */
	private void changeRepeate()
	{
		if(switch_open.getVisibility() == View.VISIBLE) // 全天
		{
			// 重复：
			// 无重复：0
			// 每日：1
			// 每周：2
			// 每月：3
			// 每年：4
			int smonth = 0;
			// For a start on a Wednesday, DAY_OF_WEEK is 4, so sday_cal becomes 3 (Sunday is 0)
			// and sday_ical also becomes 3. calendarDayToDay later receives sday_ical + 1, which
			// is 4.
			int sday = 0;
			int sday_ical = 0;
			int sday_cal = 0;
			Calendar stCal = null;
			// If stime does not parse, stCal is null and every day part stays 0.
			stCal = DateUtil.StringToDate(stime, "yyyy-MM-dd");

			if(stCal != null)
			{
				smonth = stCal.get(Calendar.MONTH) + 1;
				sday = stCal.get(Calendar.DAY_OF_MONTH);
				sday_cal = stCal.get(Calendar.DAY_OF_WEEK);
				if(sday_cal == 1)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 0;
				}
				else if(sday_cal == 2)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 1;
				}
				else if(sday_cal == 3)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 2;
				}
				else if(sday_cal == 4)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 3;
				}
				else if(sday_cal == 5)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 4;
				}
				else if(sday_cal == 6)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 5;
				}
				else if(sday_cal == 7)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 6;
				}
			}

			// refun "0" clears all three repeat fields; any code outside 0 to 4 leaves them as
			// they were.
			if(refun.equalsIgnoreCase("0"))
			{
				redesc = "不重复";
				repeat = "";
				rrule = "";
			}
			else if(refun.equalsIgnoreCase("1"))
			{
				redesc = DateUtil.getNewString(stCal, "每日");
				// The all-day repeat string uses midnight, in the field order minute, hour, day of
				// month, month, day of week.
				repeat = "0 0 * * *";
				Recur recur = new Recur("DAILY", -1);
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("2")) // 每周
			{
				redesc = DateUtil.getNewString(stCal, "每周，E");
				repeat = "0 0 * * " + sday_cal;
				// Weekly rules carry a single weekday taken from the start date; the Recur is
				// created with -1 as its count argument.
				Recur recur = new Recur("WEEKLY", -1);
				WeekDayList dlist = recur.getDayList();
				dlist.add(DateUtil.calendarDayToDay(sday_ical + 1));
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("3")) // 每月
			{
				redesc = DateUtil.getNewString(stCal, "每月，d日");
				repeat = "0 0 " + sday + " * *";
				Recur recur = new Recur("MONTHLY", -1);
				recur.getMonthDayList()
						.add(sday);
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("4")) // 每年
			{
				redesc = DateUtil.getNewString(stCal, "每年，M月d日");
				// The yearly string for a start on March 5 is "0 0 5 3 *", and the rule lists
				// month 3 and month-day 5.
				repeat = "0 0 " + sday + " " + smonth + " *";
				Recur recur = new Recur("YEARLY", -1);
				recur.getMonthList()
						.add(smonth);
				recur.getMonthDayList()
						.add(sday);
				rrule = recur.toString();
			}

			repeat_text.setText(redesc);
		}
		else // 非全天
		{
			// 重复：
			// 无重复：0
			// 每日：1
			// 每周：2
			// 每月：3
			// 每年：4
			int smin = 0;
			int shour = 0;
			int smonth = 0;
			int sday = 0;
			int sday_ical = 0;
			int sday_cal = 0;
			Calendar stCal = null;
			// Timed branch: same mapping as above, but the repeat string carries the start's
			// minute and hour.
			stCal = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");

			if(stCal != null)
			{
				smonth = stCal.get(Calendar.MONTH) + 1;
				sday = stCal.get(Calendar.DAY_OF_MONTH);
				shour = stCal.get(Calendar.HOUR_OF_DAY);
				smin = stCal.get(Calendar.MINUTE);
				sday_cal = stCal.get(Calendar.DAY_OF_WEEK);
				if(sday_cal == 1)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 0;
				}
				else if(sday_cal == 2)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 1;
				}
				else if(sday_cal == 3)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 2;
				}
				else if(sday_cal == 4)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 3;
				}
				else if(sday_cal == 5)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 4;
				}
				else if(sday_cal == 6)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 5;
				}
				else if(sday_cal == 7)
				{
					sday_cal = sday_cal - 1;
					sday_ical = 6;
				}
			}

			if(refun.equalsIgnoreCase("0"))
			{
				redesc = "不重复";
				repeat = "";
				rrule = "";
			}
			else if(refun.equalsIgnoreCase("1"))
			{
				redesc = DateUtil.getNewString(stCal, "每日，H:mm");
				// A daily repeat at 09:30 gives "30 9 * * *".
				repeat = smin + " " + shour + " * * *";
				Recur recur = new Recur("DAILY", -1);
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("2")) // 每周
			{
				redesc = DateUtil.getNewString(stCal, "每周，E H:mm");
				// A weekly repeat on Wednesday at 09:30 gives "30 9 * * 3".
				repeat = smin + " " + shour + " * * " + sday_cal;
				Recur recur = new Recur("WEEKLY", -1);
				WeekDayList dlist = recur.getDayList();
				dlist.add(DateUtil.calendarDayToDay(sday_ical + 1));
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("3")) // 每月
			{
				redesc = DateUtil.getNewString(stCal, "每月，d日 H:mm");
				repeat = smin + " " + shour + " " + sday + " * *";
				Recur recur = new Recur("MONTHLY", -1);
				recur.getMonthDayList()
						.add(sday);
				rrule = recur.toString();
			}
			else if(refun.equalsIgnoreCase("4")) // 每年
			{
				redesc = DateUtil.getNewString(stCal, "每年，M月d日 H:mm");
				repeat = smin + " " + shour + " " + sday + " " + smonth + " *";
				Recur recur = new Recur("YEARLY", -1);
				recur.getMonthList()
						.add(smonth);
				recur.getMonthDayList()
						.add(sday);
				rrule = recur.toString();
			}

			repeat_text.setText(redesc);
		}
	}

	/**
	 * Opens the repeat picker, whose result under code 4 sets refun; reOnclick opens the same
	 * screen with the same code.
	 */
	@Event(value = 2131363955, type = View.OnClickListener.class)
	private void repeatOnclick(View v)
	{
		Intent intent = new Intent(this, ScheduleRepeatActivity.class);
		startActivityForResult(intent, 4);
	}

	@Event(value = 2131363958, type = View.OnClickListener.class)
	private void starOnclick(View v)
	{
		Intent intent = new Intent(this, ScheduleStarActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * New schedules open the contact picker preloaded with the current members and receive the
	 * result under code 0. Stored schedules open their member list screen instead and reload
	 * members in onResume.
	 */
	@Event(value = 2131363948, type = View.OnClickListener.class)
	private void memberOnclick(View v)
	{
		if(mongo_id.equalsIgnoreCase("new"))
		{
			// The current members are appended to Members before the list is turned into User
			// objects for "exitingMembers".
			if(hx_members != null)
				Collections.addAll(Members, hx_members);
			Intent intent = new Intent(this, SelectPickContactsActivity.class);
			List<User> exitingMembers = new ArrayList<User>();
			for(int i = 0; i < (Members == null ? 0 : Members.size()); i++)
			{
				User user = new User(StringUtil.getHXId(Members.get(i)));
				exitingMembers.add(user);
			}
			intent.putParcelableArrayListExtra("exitingMembers", (ArrayList<? extends Parcelable>) exitingMembers);
			startActivityForResult(intent, 0);
		}
		else
		{
			isRefresh = true;
			String ownid = MyPreference.getInstance().getLoginUserId();
			Bundle bundle = new Bundle();
			bundle.putString("sch_id", sch_id);
			bundle.putString("ownid", ownid);
			startActivity(SchLocalMemberActivity.class, bundle);
		}
	}

	@Event(value = 2131364091, type = View.OnClickListener.class)
	private void voiceOnclick(View v)
	{
		Intent intent = new Intent(context, VoiceMainActivity.class);
		intent.putExtra("from", "schedule");
		startActivityForResult(intent, 12);
	}

	@Event(value = 2131363956, type = View.OnClickListener.class)
	private void reOnclick(View v)
	{
		Intent intent = new Intent(context, ScheduleRepeatActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * Toggles ispriv between "0" and "1" and switches the row's text color, background and lock
	 * icon to match.
	 */
	@Event(value = 2131363921, type = View.OnClickListener.class)
	private void isprivOnclick(View v)
	{
		if(ispriv.equalsIgnoreCase("0"))
		{
			ispriv = "1";
			pri_text.setTextColor(getResources().getColor(R.color.white));
			isprive_lay.setBackgroundResource(R.color.textcolor_blue);
			pri_imageview.setImageResource(R.drawable.schedule_new_lock);
		}
		else
		{
			ispriv = "0";
			pri_text.setTextColor(getResources().getColor(R.color.textcolor_3));
			isprive_lay.setBackgroundResource(R.color.white);
			pri_imageview.setImageResource(R.drawable.schedule_new_unlock);
		}
	}

	/**
	 * The save button requires a non-empty trimmed title. Timed schedules also need the start
	 * strictly before the end, so equal times are refused; all-day schedules skip that check.
	 */
	private void setTitleBar() {
		absSetBarTitleText("日程编辑");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleNewAcitivity.this.finish();
			}
		});
		absGetButtonRight().setText("保存");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotNull(title_text.getText().toString().trim())) {
					if(isday.equalsIgnoreCase("0")) // 非全天
					{
						long mStartTime = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
						long mEndTime = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");
						if(mStartTime < mEndTime)
						{
							checkSchedule();
						}
						else
							ToastUtil.show(context, "结束时间不能早于开始时间", 0);
					}
					else
						checkSchedule();
				} else {
					ToastUtil.show(context, "请输入标题", 0);
				}
			}
		});
	}

	/**
	 * The order matters: injection before the title bar, which reads injected views; the shared
	 * image selection reset before initData fills it; Members created before any member click.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		absSetContentView(R.layout.activity_schedule_new);
		x.view().inject(this);
		setTitleBar();
		LocalImageHelper.getInstance().getSelectedFiles().clear();
		LocalImageHelper.getInstance().setCount(0);
		Members = new ArrayList<String>();
		initData();
		// The watcher is attached only after initData, so the labels set while loading do not
		// rebuild the stored repeat rule or move the end.
		stime_text.addTextChangedListener(textWatcher);
	}

	/**
	 * Clears the shared image selection so the next screen that uses the helper starts empty.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalImageHelper.getInstance().getSelectedFiles().clear();
		LocalImageHelper.getInstance().setCount(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean canUsePush = Constants.canUsePush;
		// Runs only after the stored-member screen. The schedule row is reread, and each stored
		// user is named from contacts first and then from strangers.
		if (isRefresh) {
			isRefresh = false;

			if (calendarDao == null) {
				calendarDao = new CalendarDao(context);
			}
			SchNewBean sch = calendarDao.getSchOne(sch_id);
			if (StringUtil.isNotNull(sch.getUserlst())) {
				List<String> userlst = StringUtil.strToList(sch.getUserlst());
				List<String> hxlst = new ArrayList<String>();
				if (dao == null) {
					dao = new UserDao(this);
				}
				if(strangerDao == null)
				{
					strangerDao = new StrangerDao(this);
				}
				Map<String, User> users = dao.getContactList();
				Map<String, User> strangerusers = strangerDao.getContactList();
				String nickname_sum = "";

				for (String id : userlst) {
					String hxid = StringUtil.getHXId(id);
					User user = users.get(hxid);
					if (user != null) {
						if (nickname_sum.equalsIgnoreCase("")) {
							nickname_sum = nickname_sum + user.getNick();
						} else {
							nickname_sum = nickname_sum + "," + user.getNick();
						}
					}
					else
					{
						user = strangerusers.get(hxid);
						if(user != null)
						{
							if(nickname_sum.equalsIgnoreCase(""))
							{
								nickname_sum = nickname_sum + user.getNick();
							}
							else
							{
								nickname_sum = nickname_sum + "," + user.getNick();
							}
						}
					}
					// Every id is kept as a member even if neither list knows it; only its name is
					// left out of the label.
					hxlst.add(hxid);
				}
				if (hxlst.size() > 0) {
					hx_members = (String[]) hxlst.toArray(new String[hxlst.size()]);
				} else {
					hx_members = new String[0];
				}

				member_text.setText(nickname_sum);
			} else {
				// An empty stored user list means no members, which saveComit stores as not a
				// meeting.
				hx_members = null;
				member_text.setText("");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;
	}

	/**
	 * Request codes: 0 members, 1 flag, 2 importance, 3 end time, 4 repeat, 5 address, 6 alarm, 12
	 * voice, 10 camera capture, plus the album-chooser and viewer codes. The camera and image
	 * branches run even without returned data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 0 that carries data and RESULT_OK is treated as the member-picker
		// result. The request-code branches below run for the other results that carry data.
		if(data != null)
		{
			if (resultCode == RESULT_OK && requestCode == 0) {
				Members.clear();
				// Members is emptied so the next picker launch starts from the new hx_members.
				// Each returned id is assumed to be in the app's contact map.
				hx_members = data.getStringArrayExtra("newmembers");
				Map contactList = MyApp.getMyApp().getContactList();
				String nickname_sum = "";

				for (String id : hx_members) {
					if(nickname_sum.equalsIgnoreCase(""))
					{
						nickname_sum = nickname_sum + ((User) contactList.get(id)).getNick();
					}
					else
					{
						nickname_sum = nickname_sum + ","+ ((User) contactList.get(id)).getNick();

					}
				}

				member_text.setText(nickname_sum);
			} else if (requestCode == 1) {
				flag = data.getStringExtra("flag");
			} else if (requestCode == 2) {
				star = data.getStringExtra("star");
				changeStar(star);
			} else if (requestCode == 3) {
				// The end screen returns a full "yyyy-MM-dd HH:mm" time and the new length in
				// minutes as "stmp", which later start edits use.
				etime = data.getStringExtra("time");
				String stmp = data.getStringExtra("stmp");
				stemp = Integer.parseInt(stmp);
				etime_text.setText(DateUtil.formatToString(etime, "MM-dd(E) HH:mm"));
			} else if (requestCode == 4) {
				// Repeat row visibility follows refun, and the rule strings are rebuilt from the
				// current start.
				refun = data.getStringExtra("refun");
				if(refun.equalsIgnoreCase("0"))
				{
					repeat_lay.setVisibility(View.GONE);
				}
				else
				{
					repeat_lay.setVisibility(View.VISIBLE);
				}
				changeRepeate();
			} else if (requestCode == 5) {
				String addr = data.getStringExtra("addr");
				addr_text.setText(addr);
			} else if (requestCode == 6) {
				alarm = data.getStringExtra("alarm");
				String alarmStr = Constants.alarmMap.get(alarm);
				alarm_text.setText(alarmStr);
			} else if (requestCode == 12) {
				// A new recording clears the remote URL, so saving stores only the local file, and
				// the recognition JSON in "text" fills in the form.
				sch_voice_path = data.getStringExtra("voice_path");
				sch_http_voice_path = "";
				String json = data.getStringExtra("text");
				saveSchVoice(json);
			}
		}
		// The pictures are listed again from sch_pictures, with the add tile appended while below
		// the limit taken from preferences, defaulting to 3.
		if (requestCode == 10)
		{
			if(cameraFile != null && cameraFile
					.exists())
			{
				if(pic_lay.getVisibility() == View.GONE)
				{
					pic_lay.setVisibility(View.VISIBLE);
				}
				Uri imgUri = UriUtils.fromFile(this,
						cameraFile);
				LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
				lf.setOriginalUri(imgUri.toString());
				lf.setThumbnailUri(imgUri.toString());
				sch_pictures.add(lf);

				LocalImageHelper.getInstance().setCount(sch_pictures.size());
				if(sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
				{
					schGridViewAdapter.clear();
					schGridViewAdapter.addBeas(sch_pictures);
				}
				else
				{
					List<LocalImageHelper.LocalFile> temp = new ArrayList<LocalImageHelper.LocalFile>();
					temp.addAll(sch_pictures);
					LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
					lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
					temp.add(lf2);
					schGridViewAdapter.clear();
					schGridViewAdapter.addBeas(temp);
				}
			}
		}
		else if(requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP)
		{
			// Pictures are added if the chooser reports a camera shot through its result code or
			// the helper is still flagged as scanning. The shared selection is cleared afterwards
			// in every case.
			if((resultCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA)
					|| LocalImageHelper.getInstance()
					.isScanning())
			{
				if(pic_lay.getVisibility() == View.GONE)
				{
					pic_lay.setVisibility(View.VISIBLE);
				}
				if(resultCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA)
				{
					LocalImageHelper.LocalFile lf = (LocalImageHelper.LocalFile) data.getSerializableExtra(
							"cameraFile");
					if(lf != null)
					{
						sch_pictures.add(lf);
						if(sch_pictures.size() >= MyPreference.getInstance()
								.getIntValueBindUserId("sch_max_image_num", 3))
						{
							schGridViewAdapter.clear();
							schGridViewAdapter.addBeas(sch_pictures);
						}
						else
						{
							List<LocalImageHelper.LocalFile> temp = new ArrayList<LocalImageHelper.LocalFile>();
							temp.addAll(sch_pictures);
							LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
							lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
							temp.add(lf2);
							schGridViewAdapter.clear();
							schGridViewAdapter.addBeas(temp);
						}
					}
				}
				else
				{
					// Chooser selections are copied from the shared list, and the scanning flag is
					// reset before the list is read.
					LocalImageHelper.getInstance()
							.setScanning(false);
					List<LocalImageHelper.LocalFile> temp = LocalImageHelper.getInstance()
							.getSelectedFiles();
					sch_pictures.addAll(temp);
					if(sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3))
					{
						schGridViewAdapter.clear();
						schGridViewAdapter.addBeas(sch_pictures);
					}
					else
					{
						List<LocalImageHelper.LocalFile> temp2 = new ArrayList<LocalImageHelper.LocalFile>();
						temp2.addAll(sch_pictures);
						LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
						lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
						temp2.add(lf2);
						schGridViewAdapter.clear();
						schGridViewAdapter.addBeas(temp2);
					}
					temp.clear();
				}
			}
			LocalImageHelper.getInstance()
					.getSelectedFiles()
					.clear();
		}
		else if(requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL)
		{
			// The viewer leaves the kept pictures in the shared list; they replace sch_pictures
			// completely.
			List<LocalImageHelper.LocalFile> temp = LocalImageHelper.getInstance()
					.getSelectedFiles();
			sch_pictures.clear();
			sch_pictures.addAll(temp);
			if(sch_pictures.size() >= MyPreference.getInstance()
					.getIntValueBindUserId("sch_max_image_num", 3))
			{
				schGridViewAdapter.clear();
				schGridViewAdapter.addBeas(sch_pictures);
			}
			else
			{
				LocalImageHelper.LocalFile lf2 = new LocalImageHelper.LocalFile();
				lf2.setOriginalUri(Constants.SCH_ADD_PICTURE);
				temp.add(lf2);
				schGridViewAdapter.clear();
				schGridViewAdapter.addBeas(temp);
			}
			LocalImageHelper.getInstance()
					.getSelectedFiles()
					.clear();
		}
	}

	/**
	 * Fills the form from a speech-recognition JSON result: "text" becomes the description and the
	 * "content" slot, with every "。" removed, becomes the title. Times are set only when "rc" is 0
	 * and a "datetime" slot is present.
	 */
	private void saveSchVoice(String json)
	{
		JSONObject obj = JSON.parseObject(json);
		JSONObject semantic = obj.getJSONObject("semantic");
		JSONObject slots = semantic.getJSONObject("slots");
		if(obj.getInteger("rc") == 0)
		{
			if(desc_lay.getVisibility() == View.GONE)
			{
				desc_lay.setVisibility(View.VISIBLE);
			}
			desc_text.setText(obj.getString("text"));
			title_text.setText(slots.getString("content")
					.replace("。", ""));
			title_text.setSelection(title_text.length());
			if(slots.containsKey("datetime"))
			{
				JSONObject datetime = slots.getJSONObject("datetime");
				// An interval sets both ends from their own date and time, each rounded up to a
				// five-minute mark. Any other type sets the start that way and the end one hour
				// later (60 * 60 * 1000 = 3,600,000 ms).
				if(datetime.getString("type")
						.equalsIgnoreCase("DT_INTERVAL"))
				{
					try {
						CronExpression expression = new CronExpression(
								"* 0/5 * * * ?");
						Date stdate = expression.getNextValidTimeAfter(
								DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time")));
						Date edate = expression.getNextValidTimeAfter(
								DateUtil.parseStringToDate(datetime.getString("endDate") + " " + datetime.getString("endTime")));
						stime = DateUtil.formatToString(stdate, "yyyy-MM-dd HH:mm");
						etime = DateUtil.formatToString(edate, "yyyy-MM-dd HH:mm");

						stime_text.setText(DateUtil.formatToString(stdate, "MM-dd(E) HH:mm"));
						etime_text.setText(DateUtil.formatToString(edate, "MM-dd(E) HH:mm"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else
				{
					try {
						CronExpression expression = new CronExpression(
								"* 0/5 * * * ?");
						Date nextTime = expression.getNextValidTimeAfter(
								DateUtil.parseStringToDate(datetime.getString("date") + " " + datetime.getString("time")));

						stime = DateUtil.formatToString(nextTime, "yyyy-MM-dd HH:mm");
						etime = DateUtil.formatToString(new Date(nextTime.getTime() + 60 * 60 * 1000),
								"yyyy-MM-dd HH:mm");
						stime_text.setText(DateUtil.formatToString(nextTime, "MM-dd(E) HH:mm"));
						Date nextEnd = new Date(nextTime.getTime() + 60 * 60 * 1000);
						etime_text.setText(DateUtil.formatToString(nextEnd, "MM-dd(E) HH:mm"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			// When rc is not 0, only the description and title are filled; the times stay as they
			// were.
			if(desc_lay.getVisibility() == View.GONE)
			{
				desc_lay.setVisibility(View.VISIBLE);
			}
			desc_text.setText(obj.getString("text"));
			title_text.setText(slots.getString("content")
					.replace("。", ""));
			title_text.setSelection(title_text.length());
		}
	}

	/**
	 * The DAOs are created lazily and reused by onResume; initData and saveComit create their own
	 * instances.
	 */
	private UserDao dao;
	private StrangerDao strangerDao;
	private CalendarDao calendarDao;

	/**
	 * Members pending for the contact picker; it is created in onCreate and cleared when the
	 * picker returns.
	 */
	private ArrayList<String> Members;
	/**
	 * Flag, importance, alarm and repeat defaults for a new schedule; a stored schedule overwrites
	 * all except flag, which only the code-1 result changes.
	 */
	private String flag = "other";
	private String star = "B"; // 重要性：A、B、C、D
	private String alarm = "10"; // 提前提醒
	private String rrule = ""; // 重复的规则
	/**
	 * Repeat choice code: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly. repeat and redesc hold
	 * the derived cron-style string and label.
	 */
	private String refun = "0";
	private String repeat = "";
	private String redesc = "不重复";

	/**
	 * 开始时间变化时更新重复规则和结束时间
	 */
	TextWatcher textWatcher = new TextWatcher() {
		// The start label's text from just before each edit, compared afterwards so that setting
		// the same text again does nothing.
		String mytext = "";

		@Override
		public void onTextChanged(CharSequence s,
				int start,
				int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start,
				int count,
				int after)
		{
			mytext = stime_text.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// A real change rebuilds the repeat rule; in timed mode it also moves the end to keep
			// the current length.
			if(!stime_text.getText()
					.toString()
					.equalsIgnoreCase(mytext))
			{
				changeRepeate();
				if(isday.equalsIgnoreCase("0"))
					changeEndtime();
			}
		}
	};

	/**
	 * Sets etime and its label to the start plus stemp minutes: a start of 09:30 with stemp 45
	 * gives an end of 10:15. When stemp is -1 both are left untouched.
	 */
	private void changeEndtime()
	{
		if(stemp != -1)
		{
			long mStartTime = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
			etime_text.setText(DateUtil.formatToString(new Date(
					new Date(mStartTime).getTime() + stemp * 60 * 1000),
					"MM-dd(E) HH:mm"));

			etime = DateUtil.formatToString(new Date(new Date(mStartTime).getTime() + stemp * 60 * 1000),
					"yyyy-MM-dd HH:mm");
		}
	}

}
