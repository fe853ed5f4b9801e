package cn.com.fensanix.vxia.activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.ical.values.Frequency;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDayList;

import callback.ActionDispatcher.ActionCallback;
import recurrence.DateValue;
import recurrence.RecurrenceRule;

public class NewSchTodoAnndaysActivity extends BaseActivity implements
		View.OnClickListener, ActionCallback {


	private TextView member_textview;

	private Handler handler;

	/**
	 * "new" marks a schedule not yet saved; checkIsShowRepeat and checkItemForStEt compare against
	 * it.
	 */
	private String sch_id = "new";

	private int schpow_friend_for_me, schpow_friend_for_me_for_create;

	private boolean sch_stime_select = true;

	private boolean sch_etime_select = false;

	private TextView repeat_textview;

	/**
	 * Read once when the activity is created. A value of 0 adds the notice to the tip text that
	 * the schedule will be made private.
	 */
	private int ispri = MyPreference
			.getInstance().getIntValue("pri_set_choose", 0);

	private StrangerDao strangerDao;

	private boolean isEdit = true;

	private boolean sch_isday = false;

	private String stime = "";

	private String etime = "";

	private User[] hx_members = null;

	private int editType = 0;

	private List<String> alarmList = new ArrayList<>();

	private String refun;

	private String rrule;

	private String oldRrul;

	private String redesc;

	/**
	 * Fills hx_members and the member label. With creatorStr set, members come from the canjia_id
	 * JSON array and the creator is appended last. Otherwise they come from vxids, and ids found
	 * in neither the contacts nor the strangers map are skipped. Any early return leaves
	 * hx_members and the label untouched.
	 */
	private void changeMember(String canjia_id, String orgInfoStr,
			String creatorStr, String mycreatorInfo, List<String> vxids) {
		if (StringUtil.isNull(canjia_id)) {
			return;
		}
		JSONObject org_info_json;
		if (StringUtil.isNull(orgInfoStr)) {
			org_info_json = new JSONObject();
		} else {
			org_info_json = JSON.parseObject(orgInfoStr);
		}
		if (org_info_json == null) {
			org_info_json = new JSONObject();
		}
		List<User> users_list = new ArrayList<User>();

		UserDao dao = new UserDao(this);
		Map<String, User> contacts = dao.getContactList();
		if (strangerDao == null) {
			strangerDao = new StrangerDao(context);
		}
		Map<String, User> strangerContacts = strangerDao.getContactList();
		if (contacts == null) {
			return;
		}
		if (strangerContacts == null) {
			return;
		}

		String str_memeber = "";
		if (StringUtil.isNotNull(creatorStr)) {
			ArrayList<UserBean> users = JSON.parseObject(canjia_id,
					new TypeReference<ArrayList<UserBean>>() {
					});
			String my_id = MyPreference.getInstance().getLoginUserId();
			if (StringUtil.isNull(my_id)) {
				return;
			}
			for (int i = 0; i < users.size(); i++) {
				// The logged-in user is left out of both the list and the label.
				if (my_id.equalsIgnoreCase(users.get(i).getId())) {
				} else {
					String hx_id = StringUtil.getHXId(users.get(i).getId());
					User user = contacts.get(hx_id);
					if (str_memeber.equalsIgnoreCase("")) {
						if (user != null) {
							str_memeber = str_memeber + user.getNick();
						} else {
							str_memeber = str_memeber + users.get(i).getName();
							User stranger = strangerContacts.get(hx_id);
							if (stranger == null) {
								User n_stranger = new User(hx_id);
								n_stranger.setNick(users.get(i).getName());
								n_stranger.setAvatar(users.get(i).getImg());
								// Unknown members are saved as strangers so their name and avatar
								// exist later. The stranger map was read before the loop and is
								// not refreshed inside it.
								strangerDao.saveContact(n_stranger);
							}
						}
					} else {
						if (user != null) {
							str_memeber = str_memeber + "," + user.getNick();
						} else {
							str_memeber = str_memeber + ","
									+ users.get(i).getName();
							User stranger = strangerContacts.get(hx_id);
							if (stranger == null) {
								User n_stranger = new User(hx_id);
								n_stranger.setNick(users.get(i).getName());
								n_stranger.setAvatar(users.get(i).getImg());
								strangerDao.saveContact(n_stranger);
							}
						}
					}
					String org_id = org_info_json.getString(StringUtil
							.getVXId(hx_id));
					if (StringUtil.isNull(org_id)) {
						// Members with no entry in the org info get org "0".
						org_id = "0";
					}
					// members missing from the contact list have no User object here
					if (user != null) {
						user.setOrg_id(org_id);
						users_list.add(user);
					}
				}
			}
			JSONObject jsonObject = JSON.parseObject(mycreatorInfo);
			if (jsonObject == null) {
				return;
			}
			if (str_memeber.equalsIgnoreCase("")) {
				str_memeber = str_memeber + jsonObject.getString("name");
			} else {
				str_memeber = str_memeber + ","
						+ jsonObject.getString("name");
			}
			String crea_hx_id = StringUtil.getHXId(jsonObject
					.getString("id"));
			// The creator always gets a new User built from mycreatorInfo, even when already a
			// contact, and is added to the list regardless of the lookup.
			User ncreator = new User(crea_hx_id);
			ncreator.setAvatar(jsonObject.getString("img"));
			ncreator.setNick(jsonObject.getString("name"));
			users_list.add(ncreator);
			if (contacts.get(crea_hx_id) == null
					&& strangerContacts.get(crea_hx_id) == null) {
				User n_stranger = new User(crea_hx_id);
				n_stranger.setNick(jsonObject.getString("name"));
				n_stranger.setAvatar(jsonObject.getString("img"));
				strangerDao.saveContact(n_stranger);
			}
		} else {
			if (vxids == null) {
				return;
			}
			for (String vxid : vxids) {
				String hx_id = StringUtil.getHXId(vxid);
				User user = contacts.get(hx_id);
				if (user != null) {
					if (str_memeber.equalsIgnoreCase("")) {
						str_memeber = str_memeber + user.getNick();
					} else {
						str_memeber = str_memeber + "," + user.getNick();
					}
					String org_id = org_info_json.getString(StringUtil
							.getVXId(hx_id));
					if (StringUtil.isNull(org_id)) {
						org_id = "0";
					}
					user.setOrg_id(org_id);
					users_list.add(user);
				} else {
					User user_s = strangerContacts.get(hx_id);
					if (user_s != null) {
						if (str_memeber.equalsIgnoreCase("")) {
							str_memeber = str_memeber + user_s.getNick();
						} else {
							str_memeber = str_memeber + "," + user_s.getNick();
						}
						String org_id = org_info_json.getString(StringUtil
								.getVXId(hx_id));
						if (StringUtil.isNull(org_id)) {
							org_id = "0";
						}
						user_s.setOrg_id(org_id);
						users_list.add(user_s);
					}
				}
			}
		}

		hx_members = users_list
				.toArray(new User[users_list.size()]);

		member_textview.setText(str_memeber);
	}

	private void changeRepeate() {
		String time_to_count;
		// The end time is used only when the start time is not selected.
		if (sch_stime_select) {
			time_to_count = stime;
		} else {
			time_to_count = etime;
		}
		if (sch_isday) {
			Calendar calendar = DateUtil.StringToDate(time_to_count,
					"yyyy-MM-dd");
			if (calendar == null) {
				return;
			}

			// Calendar months start at 0, so March reads as 2 and is stored as 3.
			int month = calendar.get(Calendar.MONTH) + 1;
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// The minus one here and the plus one at the call below cancel out, so
			// calendarDayToDay gets the Calendar value. For a Wednesday, DAY_OF_WEEK is 4,
			// dayofweek is 3, and 4 is passed.
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			if (refun.equalsIgnoreCase("0")) {
				redesc = "不重复";
				rrule = "";
			} else if (refun.equalsIgnoreCase("1")) {
				redesc = DateUtil.getNewString(calendar, "每1天");
				// A count of -1 leaves the rule without an occurrence limit.
				Recur recur = new Recur("DAILY", -1);
				recur.setInterval(1);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("2")) {
				redesc = DateUtil.getNewString(calendar, "每1周，E");
				Recur recur = new Recur("WEEKLY", -1);
				recur.setInterval(1);
				WeekDayList weekDayList = recur.getDayList();
				weekDayList.add(DateUtil.calendarDayToDay(dayofweek + 1));
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("3")) {
				redesc = DateUtil.getNewString(calendar, "每1月，d日");
				Recur recur = new Recur("MONTHLY", -1);
				recur.setInterval(1);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("4")) {
				redesc = DateUtil.getNewString(calendar, "每1年，M月d日");
				Recur recur = new Recur("YEARLY", -1);
				recur.setInterval(1);
				recur.getMonthList().add(month);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			}
		} else {
			Calendar calendar = DateUtil.StringToDate(time_to_count,
					"yyyy-MM-dd HH:mm");
			if (calendar == null) {
				return;
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			if (refun.equalsIgnoreCase("0")) {
				redesc = "不重复";
				rrule = "";
			} else if (refun.equalsIgnoreCase("1")) {
				redesc = DateUtil.getNewString(calendar, "每1天，H:mm");
				Recur recur = new Recur("DAILY", -1);
				recur.setInterval(1);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("2")) {
				redesc = DateUtil.getNewString(calendar, "每1周，E H:mm");
				Recur recur = new Recur("WEEKLY", -1);
				recur.setInterval(1);
				WeekDayList weekDayList = recur.getDayList();
				weekDayList.add(DateUtil.calendarDayToDay(dayofweek + 1));
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("3")) {
				redesc = DateUtil.getNewString(calendar, "每1月，d日 H:mm");
				Recur recur = new Recur("MONTHLY", -1);
				recur.setInterval(1);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("4")) {
				redesc = DateUtil.getNewString(calendar, "每1年，M月d日 H:mm");
				Recur recur = new Recur("YEARLY", -1);
				recur.setInterval(1);
				recur.getMonthList().add(month);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			}
		}
		// This check comes after both branches, so it applies to all-day and timed schedules
		// alike. It is reached only when the chosen time parsed, because an unparsable time
		// returns above.
		if (refun.equalsIgnoreCase("5")) {
			redesc = "工作日";
			Recur recur = new Recur("WEEKLY", -1);
			for (int i = 1; i < 7; i++) {
				recur.getDayList().add(DateUtil.calendarDayToDay(i + 1));
			}
			recur.getDayList().add(DateUtil.calendarDayToDay(1));
			rrule = recur.toString();
		}
		// For a refun with no branch here, such as "6", redesc and rrule keep their earlier values
		// and the old text is shown again.
		repeat_textview.setText(redesc);
	}

	private void changeRrule() {
		if (refun.equalsIgnoreCase("6")) {
			if (StringUtil.isNotNull(rrule)) {
				try {
					if (rrule.toUpperCase().contains("EXDATE")) {
						// The stored rule holds its EXDATE line after a CRLF. rules[0] is parsed
						// as the rule and only rules[1] is carried over. An EXDATE rule with no
						// CRLF throws at rules[1]; the catch below reports it and rrule stays
						// unchanged.
						String[] rules = rrule.split("\\r\\n");
						RecurrenceRule rule = new RecurrenceRule(
								"RRule:" + rules[0]);
						// Only yearly rules are rebuilt, so their month and day follow the current
						// start date. Rules of any other frequency keep their stored text.
						if (rule.getFrequency().compareTo(Frequency.YEARLY) == 0) {
							int intervalcount = rule.getInterval();
							// An interval of 0 means none was given, so it is written back as 1.
							if (intervalcount == 0) {
								intervalcount = 1;
							}

							Calendar calendar = DateUtil.StringToDate(stime,
									"yyyy-MM-dd");
							if (calendar == null) {
								return;
							}
							int month = calendar.get(Calendar.MONTH) + 1;
							int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

							Recur recur = new Recur("YEARLY", -1);
							recur.getMonthList().add(month);
							recur.getMonthDayList().add(dayofmonth);
							recur.setInterval(intervalcount);
							DateValue dtStart = rule
									.getDtStart();
							if (dtStart != null) {
								// Zero-pads the start date, e.g. year 2024, month 3, day 5 gives
								// "2024-03-05".
								String finalstr = String.format("%d-%02d-%02d",
										dtStart.getYear(),
										dtStart.getMonth(),
										dtStart.getDay());
								rrule = StringUtil.getNewRrule(
										recur.toString(), getNewTime(finalstr))
										+ "\r\n" + rules[1];
							} else {
								rrule = recur.toString() + "\r\n" + rules[1];
							}
						}
					} else {
						RecurrenceRule rule = new RecurrenceRule(
								"RRule:" + rrule);
						if (rule.getFrequency().compareTo(Frequency.YEARLY) == 0) {
							int intervalcount = rule.getInterval();
							if (intervalcount == 0) {
								intervalcount = 1;
							}
							Calendar calendar = DateUtil.StringToDate(stime,
									"yyyy-MM-dd");
							if (calendar == null) {
								return;
							}

							int month = calendar.get(Calendar.MONTH) + 1;
							int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

							Recur recur = new Recur("YEARLY", -1);
							recur.getMonthList().add(month);
							recur.getMonthDayList().add(dayofmonth);
							recur.setInterval(intervalcount);
							DateValue dtStart = rule
									.getDtStart();
							if (dtStart != null) {
								String finalstr = String.format("%d-%02d-%02d",
										dtStart.getYear(),
										dtStart.getMonth(),
										dtStart.getDay());
								rrule = StringUtil.getNewRrule(
										recur.toString(), getNewTime(finalstr));
							} else {
								rrule = recur.toString();
							}
						}
					}
				} catch (Exception e) {
					// On any parse failure the error is reported and the previous rrule stays in
					// place.
					BuglyManager.INSTANCE.uploadExceptionToBugly(e);
				}
			}
		}
	}

	/**
	 * Uses the end time whenever it is selected, otherwise the start time. "1" marks an all-day
	 * schedule and "0" a timed one. Returns false when neither time is selected.
	 */
	private boolean checkIsOver() {
		if (sch_stime_select && sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", etime);
			} else {
				return SchUtils.checkIsOver("0", etime);
			}
		} else if (sch_stime_select && !sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", stime);
			} else {
				return SchUtils.checkIsOver("0", stime);
			}
		} else if (!sch_stime_select && sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", etime);
			} else {
				return SchUtils.checkIsOver("0", etime);
			}
		}
		return false;
	}

	private void checkIsShowRepeat() {
		if (sch_id.equalsIgnoreCase("new")) {
			saveSchOverDialog();
		} else {
			// The value 303 sends the schedule straight to save, with no dialog.
			if (schpow_friend_for_me == 303) {
				saveSchBean(null);
			} else if (isEdit || schpow_friend_for_me_for_create == 303) {
				if (StringUtil.isNotNull(oldRrul)) {
					// runOldRruleCheck runs on a worker thread, so it must not touch views
					// directly.
					new Thread(this::runOldRruleCheck).start();
				} else {
					if (editType == 3) {
						copyShowOverDialog();
					} else {
						saveSchOverDialog();
					}
				}
			} else {
				memberEditOverDialog();
			}
		}
	}

	private void checkItemForStEt() {
		// An existing schedule that cannot be edited and has members may not have its times
		// cleared.
		if (!sch_id.equalsIgnoreCase("new") && !isEdit) {
			if (hx_members != null && hx_members.length > 0) {
				ToastUtil.show(this, "请选择开始时间和结束时间", 1);
				return;
			}
		}
		StringBuilder tipSb = new StringBuilder("同时将清空");
		boolean tipwrited = false;
		if (hx_members != null) {
			if (hx_members.length > 0) {
				tipwrited = true;
				tipSb.append("参与人");
			}
		}

		if (alarmList != null) {
			if (alarmList.size() > 0) {
				if (tipwrited) {
					tipSb.append("，");
				} else {
					tipwrited = true;
				}
				tipSb.append("提醒时间");
			}
		}

		if (StringUtil.equalsIgnoreCase("0", refun)) {
		} else {
			if (tipwrited) {
				tipSb.append("及");
			} else {
				tipwrited = true;
			}
			tipSb.append("重复设置");
		}
		if (ispri == 0) {
			if (tipwrited) {
				tipSb.insert(0, "将自动转为保密,");
			} else {
				tipSb.insert(0, "将自动转为保密");
				tipwrited = true;
			}
		}
		tipSb.insert(0, "清空日程时间");
		StringBuilder tipToDo = new StringBuilder("清空日程起止时间，将创建一条无提醒无参与人的待办。可在首页右上角“todo”中看到哦");
		boolean isCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
		if (!isCreateToDo && tipwrited) {
			// This Handler binds to the Looper of the calling thread, so the method must run on
			// the main thread. Message 1785 resets repeat, alarms and members, then continues to
			// the save flow.
			Handler han = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1785) {
						NewSchTodoAnndaysActivity.setRrule(NewSchTodoAnndaysActivity.this, "");
						NewSchTodoAnndaysActivity.setRefun(NewSchTodoAnndaysActivity.this, "0");
						NewSchTodoAnndaysActivity.setRedesc(NewSchTodoAnndaysActivity.this, "");
						if (NewSchTodoAnndaysActivity.getAlarmList(NewSchTodoAnndaysActivity.this) != null) {
							NewSchTodoAnndaysActivity.getAlarmList(NewSchTodoAnndaysActivity.this).clear();
						}
						if (NewSchTodoAnndaysActivity.getHxMembers(NewSchTodoAnndaysActivity.this) != null) {
							NewSchTodoAnndaysActivity.setHxMembers(NewSchTodoAnndaysActivity.this, null);
						}
						NewSchTodoAnndaysActivity.callCheckIsShowRepeat(NewSchTodoAnndaysActivity.this);
					}
				}
			};

			// When this preference is off, the reset is applied at once without asking.
			if (!MyPreference.getInstance().getBooleanValue("can_start_end_time_when_sc_create", true)) {
				han.sendEmptyMessage(1785);
			} else {
				DialogUtil.showSureDeleteAgainDialog(NewSchTodoAnndaysActivity.this, 5, tipToDo.toString(), "去调整",
						"确定", han);
			}
		} else {
			checkIsShowRepeat();
		}
	}

	private void checkSchedule() {
		// Conflicts are checked only for timed schedules; all-day ones go straight on.
		if (!sch_isday) {
			long st = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
			long et = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");

			SchNewBean schBean = SchUtils.checkTimeConflict(context, sch_id, st, et);
			if (schBean != null) {
				String sttime = DateUtil.getStrFromUtcMs(
						StringUtil.parseLong(schBean.getSt()), "H:mm");
				String ettime = DateUtil.getStrFromUtcMs(
						StringUtil.parseLong(schBean.getEt()), "H:mm");
				String str;
				// When start and end format to the same time, a single time is shown.
				if (StringUtil.equalsIgnoreCase(sttime, ettime)) {
					str = "该日程与" + schBean.getTitle() + "(" + sttime + ")时间冲突";
				} else {
					str = "该日程与" + schBean.getTitle() + "(" + sttime + "-"
							+ ettime + ")时间冲突";
				}

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle("日程冲突");
				builder.setMessage(str);
				builder.setPositiveButton("继续保存", (dialog, which) -> onKeepSavingClicked(dialog, which));
				builder.setNegativeButton("调整时间", (dialog, which) -> onAdjustTimeClicked(dialog, which));
				builder.create();
				builder.show();
			} else {
				checkIsShowRepeat();
			}
		} else {
			checkIsShowRepeat();
		}
	}
}
