package cn.com.fensanix.vxia.activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import callback.CallbackHandler;
import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.ViewIds;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.controller.MediaManager;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.f_2;
import picker.ImagePicker;

public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
	private ScrollViewExtend todoScrollview;
	private boolean sch_isday = false;// 是全天事件吗
	private long old_st;
	private long old_et;
	private String stime = "";// 日程开始时间
	private String etime = "";// 日程结束时间
	private User[] hx_members = null;// 日程参与人员
	private String sch_id = "new";
	private String ref = "";
	private boolean sch_stime_select = true;
	private boolean sch_etime_select = false;
	private int onlyIndex = 0;
	public static int onlyIndex_jishi = 2;
	public static int onlyIndex_annday = 3;
	private int currIndex;
	private TextView rigth_textview;
	private View sch_member_view;
	private TextView todo_biaoti_desc;
	private EditText todo_biaoti_edit;
	private TextView addr_textview;
	private TextView sch_num_textview;
	private EditText sch_title_text;
	private EditText todo_title_edit;
	private ImageView todo_bottom_imageview;
	private View todo_bottom_layout;
	private TextView todo_type_textview;
	private TextView todo_num_textview;
	private int schMaxCount;
	private TextView todo_title_desc;
	private View todo_voice_view;
	private View voice_layout;
	private View voice_del_view;
	private String todo_voice_path;
	private String todo_http_voice_path;
	private boolean todoIsEdit;
	private View anndaysView;
	private EditText anndays_edit;
	private View anndays_time_layout;
	private TextView anndays_time_textview;
	private TextView anndays_time_lunar_textview;
	private View anndays_alarm_view;
	private TextView anndays_alarm_textview;
	private View anndays_desc_view;
	private TextView anndays_desc_textview;
	private String annday_id;
	private String annday_mogo_id;
	private int annday_isLunar;
	private String lunarDesc;
	private String annday_time;
	private CalendarDao calendarDao;

	private void checkTodoSave() {
		String biaoti = todo_biaoti_edit.getText().toString();
		String title = todo_title_edit.getText().toString();
		if (StringUtil.isNotNull(biaoti)) {
			biaoti = biaoti.trim();
		}
		if (StringUtil.isNotNull(title)) {
			title = title.trim();
		}
		if (StringUtil.isNull(biaoti) && StringUtil.isNull(title)) {
			ToastUtil.show(context, "请输入标题或内容", Toast.LENGTH_SHORT);
			return;
		}
		new Thread(() -> todoSave()).start();
	}


	private void copySchBean() {
		if (calendarDao == null) {
			calendarDao = new CalendarDao(context);
		}
		SchNewBean newBean = calendarDao.getSchOne(sch_id);
		boolean isUpdate = false;
		// Title is compared trimmed, but the address is compared as shown, so a trailing space in
		// the address alone counts as a change.
		if (!sch_title_text.getText().toString().trim().equals(newBean.getTitle())) {
			isUpdate = true;
		}
		if (!addr_textview.getText().toString().equals(newBean.getAddr())) {
			isUpdate = true;
		}
		long st, et;
		// A zero start or end means the original times were never loaded, so there is nothing to
		// compare against and the copy is refused.
		if (old_st == 0 || old_et == 0) {
			ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
			return;
		}
		// All-day events carry only a date, so they are parsed without hours and minutes. A zero
		// result from the parse is treated as a failure.
		if (sch_isday) {
			st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
			if (st == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
			et = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
			if (et == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
		} else {
			st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
			if (st == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
			et = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
			if (et == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
		}
		if (st != old_st) {
			isUpdate = true;
		}
		if (et != old_et) {
			isUpdate = true;
		}

		int sch_type;
		// The type comes from which of the two times the user kept: both 1, start only 2, end only
		// 3, neither 4.
		if (sch_stime_select && sch_etime_select) {
			sch_type = 1;// 开始时间和结束时间
		} else if (sch_stime_select && !sch_etime_select) {
			sch_type = 2;// 开始时间
		} else if (!sch_stime_select && sch_etime_select) {
			sch_type = 3;// 结束时间
		} else if (!sch_stime_select && !sch_etime_select) {
			sch_type = 4;// 无固定时间
		} else {
			sch_type = 1;
		}
		if (sch_type != newBean.getSch_type()) {
			isUpdate = true;
		}

		// A copy is saved only if the title, address, times or type differ from the stored
		// schedule. Resetting sch_id to its initial "new" value keeps the save from reusing the
		// source schedule's id.
		if (isUpdate) {
			sch_id = "new";
			saveSchBean(null);
		} else {
			ToastUtil.show(context, getResources().getString(R.string.copy_sch_save_notice), Toast.LENGTH_LONG);
		}

	}

	/**
	 * The worker thread only posts to the UI thread, so the dialog and copySchBean both run on the
	 * UI thread. The try block covers just the posting, not the copy itself.
	 */
	private void copySchBeanTread() {
		new Thread(() -> {
			try {
				NewSchTodoAnndaysActivity.this.runOnUiThreadNotDestory(() -> {
					NewSchTodoAnndaysActivity.this.showWaitDialog();
					NewSchTodoAnndaysActivity.this.copySchBean();
				});
			} catch (Exception ignored) {
			} finally {
				NewSchTodoAnndaysActivity.this.runOnUiThreadNotDestory(() -> NewSchTodoAnndaysActivity.this.hideWaitDialog());
			}
		}).start();
	}

	/**
	 * The expired warning appears only when participants are set and the schedule is over.
	 * Otherwise the copy starts without asking.
	 */
	private void copyShowOverDialog() {
		CallbackHandler cb = new CallbackHandler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Only message 1792 from the dialog starts the copy; any other message is consumed
				// and ignored.
				if (msg.what == 1792) {
					startCopySch(NewSchTodoAnndaysActivity.this);
				}
				return true;
			}
		});
		boolean hx_member_is_set = false;
		if (hx_members != null) {
			if (hx_members.length > 0) {
				hx_member_is_set = true;
			}
		}
		if (hx_member_is_set) {
			if (checkIsOver()) {
				String notice = "日程已过期,保存并发给相关人员?";
				String msgno = "取消";
				String msgok = "确定";
				DialogUtil.showYesOrNoDialog(NewSchTodoAnndaysActivity.this, notice, msgno, msgok, cb);
			} else {
				copySchBeanTread();
			}
		} else {
			copySchBeanTread();
		}

	}

	static int getOnlyIndex(NewSchTodoAnndaysActivity activity) {
		return activity.onlyIndex;
	}

	static void doRefreshAlarmView(NewSchTodoAnndaysActivity activity) {
		activity.refreshAlarmView();
	}

	private void delTodoDialog() {
		String notice = "确定删除此事件";
		String msgno = "取消";
		String msgok = "确定";
		DialogUtil.showYesOrNoDialog(NewSchTodoAnndaysActivity.this, notice, msgno, msgok, new CallbackHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1792) {
					if (getIntent().getBooleanExtra("virtualDelete", false)) {
						final TodoBean todoBean = getTodoDao(NewSchTodoAnndaysActivity.this).getTodoOne(getTodoId(NewSchTodoAnndaysActivity.this));
						final String mongo_id = getIntent().getStringExtra("sch_mongo_id");
						final String sch_pkid = getIntent().getStringExtra("sch_pkid");
						// With no server id the schedule exists only locally. It is updated at
						// once and queued as a save_schedule for later sync, and the screen closes
						// without waiting.
						if (StringUtil.isNull(mongo_id)) {
							CalendarDao.getInstance().updateSchBecauseOfTodoDeleteBySchPKID(sch_pkid,0);
							SchNewBean schNewBean = getCalendarDao(NewSchTodoAnndaysActivity.this).getSchOne(sch_pkid);
							SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
							syncDataFromLocalToServerByQueunBean.setMethod("save_schedule");
							syncDataFromLocalToServerByQueunBean.setBean(schNewBean);
							syncDataFromLocalToServerByQueunBean.setClassName(SchNewBean.class.getCanonicalName());
							SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataFromLocalToServerByQueunBean);
							ec.c_2.c().j(new EventBusModel(25, todoBean));
							finish();
							return true;
						}
						String url = UrlUtil.getMysessPostUrl("save_schedule");
						ContentValues values = new ContentValues();
						values.put("id", mongo_id);
						values.put("todo_id", "");
						values.put("vx_ver", "20160421");
						ConnServer.postAsyncMySess(url, 10000, values, new HttpCallBack() {

							@Override
							public void onMyFailure(String result) {
								ToastUtil.showLengthLong("删除失败");
							}

							@Override
							public void onMySuccess(String result) {
								JSONObject jsonObject = JSON.parseObject(result);
								if (jsonObject != null) {
									int status = jsonObject.getIntValue("status");
									if (status == 200) {
										ToastUtil.showLengthLong("删除成功");
										CalendarDao.getInstance().updateSchBecauseOfTodoDeleteBySchPKID(sch_pkid,1);
										ec.c_2.c().j(new EventBusModel(25, todoBean));
										finish();

									} else {
										ToastUtil.showLengthLong("删除失败");
									}
								} else {
									ToastUtil.showLengthLong("删除失败");
								}
							}

						});
					} else {
						final TodoBean todoBean = getTodoDao(NewSchTodoAnndaysActivity.this).getTodoOne(getTodoId(NewSchTodoAnndaysActivity.this));
						if (todoBean != null) {
							// A zero return means the delete failed. The screen stays open so the
							// user can retry.
							int ret = DoTodo.delTodo(context, todoBean);
							if (ret == 0) {
								ToastUtil.show(context, "删除失败", Toast.LENGTH_LONG);
								return true;
							}
							if (StringUtil.isNotNull(todoBean.getMongo_id())) {
								CalendarDao.getInstance().updateSchBecauseOfTodoDeleteByMongoID(todoBean.getMongo_id());
							} else {
								CalendarDao.getInstance().updateSchBecauseOfTodoDeleteByID(todoBean.getPkid() + "");
							}
							if (MainActivity.instance != null) {
								MainActivity.instance.RefreshCalendar(null);
							}
							ec.c_2.c().j(new EventBusModel(25, todoBean));
						}
						finish();
					}
				}
				return true;
			}
		}));
	}

	private void delTodoVoice() {
		// Both the local and the remote path are cleared, so neither recording survives the save.
		// Playback is stopped too.
		todo_voice_path = "";
		todo_http_voice_path = "";
		if (MediaManager.getIsplay()) {
			MediaManager.reSet();
		}
		voice_layout.setVisibility(View.GONE);
		todo_voice_view.setVisibility(View.VISIBLE);
	}

	private boolean direct_to_yunyin_action() {
		if (getIntent() != null) {
			boolean direct_to_yunyin_action = getIntent().getBooleanExtra("direct_to_yunyin_action", false);
			if (direct_to_yunyin_action) {
				// The extra is cleared first so this action fires once per intent, not on every
				// later call. A bare View with the voice id is passed through onClick, so the
				// normal voice button path runs.
				getIntent().putExtra("direct_to_yunyin_action", false);
				View view = new View(NewSchTodoAnndaysActivity.this);
				view.setId(ViewIds.new_sch_voice_imageview);
				NewSchTodoAnndaysActivity.this.onClick(view);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	private void doSchAndFinsh(SchNewBean newBean, int status) {
		doSchAndFinsh(newBean, status, null);
	}

	static String getRef(NewSchTodoAnndaysActivity activity) {
		return activity.ref;
	}

	static void doRefreshEtimeView(NewSchTodoAnndaysActivity activity) {
		activity.refreshEtimeView();
	}

	private void editTodo() {
		// Edit mode drops the scroll view's touch listener and swaps the read-only descriptions
		// for editable fields holding the same text.
		todoScrollview.setOnTouchListener(null);
		todoIsEdit = true;
		todo_bottom_layout.setVisibility(View.VISIBLE);
		todo_bottom_imageview.setVisibility(View.VISIBLE);
		rigth_textview.setText("保存");
		todo_title_edit.setVisibility(View.VISIBLE);
		todo_biaoti_edit.setVisibility(View.VISIBLE);
		todo_type_textview.setClickable(true);
		todo_num_textview.setVisibility(View.VISIBLE);
		todo_biaoti_edit.setText(todo_biaoti_desc.getText().toString());
		if (StringUtil.isNull(todo_title_desc.getText().toString())) {
			todo_title_edit.setText("");
		} else {
			todo_title_edit.setText(todo_title_desc.getText().toString());
		}
		todo_title_desc.setVisibility(View.GONE);
		todo_biaoti_desc.setVisibility(View.GONE);
		todo_title_edit.requestFocus();
		todo_title_edit.setSelection(todo_title_edit.length());
		// When a recording exists, local or remote, only the delete control is shown; otherwise
		// the record entry is shown.
		if (StringUtil.isNotNull(todo_voice_path) || StringUtil.isNotNull(todo_http_voice_path)) {
			voice_del_view.setVisibility(View.VISIBLE);
		} else {
			todo_voice_view.setVisibility(View.VISIBLE);
		}
		refreshPic();
	}

	static int getSchMaxCount(NewSchTodoAnndaysActivity activity) {
		return activity.schMaxCount;
	}

	static void doRefreshFlag(NewSchTodoAnndaysActivity activity) {
		activity.refreshFlag();
	}

	static boolean isSchEtimeSelect(NewSchTodoAnndaysActivity activity) {
		return activity.sch_etime_select;
	}

	static void doRefreshIsDay(NewSchTodoAnndaysActivity activity) {
		activity.refreshIsDay();
	}

	/**
	 * Sets the given day to 23:59 with seconds and milliseconds zeroed. The pattern writes seconds
	 * as a fixed "00" and Z as a literal letter, so no zone conversion happens here.
	 */
	private String getNewTime(String time) {
		Calendar calendar = Calendar.getInstance();
		long st = DateUtil.StringToLong(time, "yyyy-MM-dd");
		calendar.setTimeInMillis(st);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		return DateUtil.longToString(calendar.getTimeInMillis(), "yyyyMMdd'T'HHmm00'Z'");
	}

	private int getOffDays(AnndayBean anndayBean) {
		return DateUtil.getOffDaysFromNow(anndayBean.getMonth(), anndayBean.getDay(), anndayBean.getIslunar(), anndayBean.getLeap_month());
	}

	static View getSchMemberView(NewSchTodoAnndaysActivity activity) {
		return activity.sch_member_view;
	}

	static void doRefreshRepeatView(NewSchTodoAnndaysActivity activity) {
		activity.refreshRepeatView();
	}

	private void hideSoftInput() {
		// 隐藏当前显示界面输入框的软键盘
		if (onlyIndex == 0) {
			if (onlyIndex == 0 && currIndex == 1) {
				f_2.m(todo_biaoti_edit);
			} else if (onlyIndex == 0 && currIndex == 2) {
				f_2.m(anndays_edit);
			} else {
				f_2.m(NewSchTodoAnndaysActivity.this.sch_title_text);
			}
		} else {
			if (onlyIndex == onlyIndex_jishi) {
				f_2.m(todo_biaoti_edit);
			} else if (onlyIndex == onlyIndex_annday) {
				f_2.m(anndays_edit);
			} else {
				f_2.m(sch_title_text);
			}
		}
	}

	static TextView getSchNumTextview(NewSchTodoAnndaysActivity activity) {
		return activity.sch_num_textview;
	}

	static void doRefreshStar(NewSchTodoAnndaysActivity activity) {
		activity.refreshStar();
	}

	private void initAnndays() {
		anndays_edit = anndaysView.findViewById(ViewIds.annday_new_title);
		anndays_time_layout = anndaysView.findViewById(ViewIds.annday_new_time_lay);
		anndays_time_textview = anndaysView.findViewById(ViewIds.annday_new_time_text);
		anndays_time_lunar_textview = anndaysView.findViewById(ViewIds.annday_new_lunar_time_text);
		anndays_alarm_view = anndaysView.findViewById(ViewIds.annday_new_alarm_lay);
		anndays_alarm_textview = anndaysView.findViewById(ViewIds.melvalor_new_anndays_alarm_textview);
		anndays_desc_view = anndaysView.findViewById(ViewIds.annday_new_desc_lay);
		anndays_desc_textview = anndaysView.findViewById(ViewIds.annday_new_desc_textview);
		anndaysView.findViewById(ViewIds.melvalor_new_anndays_bottom_cancel).setOnClickListener(this);
		anndaysView.findViewById(ViewIds.melvalor_new_anndays_bottom_save).setOnClickListener(this);
		anndays_time_layout.setOnClickListener(this);
		anndays_alarm_view.setOnClickListener(this);
		anndays_desc_view.setOnClickListener(this);
	}

	/**
	 * A new anniversary takes its date from the saved SELECT_TIME and falls back to today. Its
	 * alarm list defaults to the single entry "0".
	 */
	private void initAnndaysData() {
		Serializable serializable = getIntent().getSerializableExtra("anndayBean");
		if (serializable == null) {
			annday_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
			if (StringUtil.isNull(annday_time)) {
				Date date = new Date();
				annday_time = DateUtil.formatToString(date, "yyyy-MM-dd");
			}
			String time = DateUtil.formatToString(annday_time, "yyyy/MM/dd");
			anndays_time_textview.setText(time);

			lunarDesc = LunarCalendar.INSTANCE.getLunarDescBySolarDate(annday_time);
			anndays_time_lunar_textview.setText(String.format("%s%s", "农历 ", lunarDesc));

			List<String> time_list = new ArrayList<>();
			time_list.add("0");
			setAnndaysAlarmText(time_list);
		} else {
			AnndayBean bean = (AnndayBean) serializable;
			annday_id = bean.getPkid();
			annday_mogo_id = bean.getMongo_id();
			annday_isLunar = bean.getIslunar();
			lunarDesc = bean.getLunardesc();
			if (annday_isLunar == 0) {//公历
				// Solar dates are joined without padding, so month 3 and day 5 give "-3-5"; the
				// display form comes from formatToString.
				annday_time = bean.getYear() + "-" + bean.getMonth() + "-" + bean.getDay();
				String time = DateUtil.formatToString(annday_time, "yyyy/MM/dd");
				anndays_time_textview.setText(time);

				anndays_time_lunar_textview.setText(String.format("%s%s", "农历 ", lunarDesc));
			} else {//农历
				// For a lunar date the main line shows the lunar text. The converted solar date
				// goes on the second line, zero-padded, so month 3 shows as "03".
				anndays_time_textview.setText(lunarDesc);
				int[] time = LunarCalendar.INSTANCE.getSolarDateByLunarDate(bean.getYear(), bean.getMonth(), bean.getDay(), bean.getLeap_month());
				annday_time = time[0] + "-" + time[1] + "-" + time[2];
				String solar = String.format("%d/%02d/%02d", time[0], time[1], time[2]);
				anndays_time_lunar_textview.setText(String.format("%s%s", "公历 ", solar));
			}
			anndays_edit.setText(bean.getTitle() == null ? "" : bean.getTitle());
			anndays_edit.setSelection(anndays_edit.length());
			String alarm = bean.getAlarm();
			// An empty stored alarm leaves the alarm text as it is rather than clearing it.
			if (StringUtil.isNotNull(alarm)) {
				setAnndaysAlarmText(StringUtil.strToList(alarm));
			}
			anndays_desc_textview.setText(bean.getMemo() == null ? "" : bean.getMemo());
		}
	}


}
