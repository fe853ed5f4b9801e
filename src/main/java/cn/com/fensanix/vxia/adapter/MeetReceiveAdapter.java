/*
 * Binds a list of notice items to list rows, each describing an invitation, a change or a schedule
 * entry sent by another user. The constructor copies the notices. getView inflates a row or reuses
 * one through its tagged ViewHolder, reads the notice's meet_info JSON for address, times, title
 * and star level, and picks which buttons and panels show from the notice type. A recurring entry
 * is moved to its first occurrence from the start of today before its times are formatted. Each
 * tap is posted as a Message to the Handler given at construction, carrying the notice and its
 * position.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.NoticeBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.ical.compat.jodatime.DateTimeIterator;
import com.google.ical.compat.jodatime.DateTimeIteratorFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class MeetReceiveAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list for getCount, getItem and getView; addNoticeBeans and clear change it in place.
	 */
	private List<NoticeBean> noticebeans;
	private List<SchNewBean> schNewBeanList;
	private LayoutInflater mInflater;
	/**
	 * Receives every click from the rows; the listeners only build Messages, and the receiving
	 * side decides what each one does.
	 */
	private Handler handler;

	/**
	 * Both lists are new ArrayLists filled with addAll, so the adapter keeps its own lists rather
	 * than the caller's. data must be non-null because addAll is called on it directly, while
	 * schData may be null or empty.
	 */
	public MeetReceiveAdapter(Context c, Handler h, List<NoticeBean> data, List<SchNewBean> schData) {
		context = c;
		mInflater = LayoutInflater.from(context);
		handler = h;
		noticebeans = new ArrayList<>();
		schNewBeanList = new ArrayList<>();
		noticebeans.addAll(data);
		if (schData != null && schData.size() > 0) {
			schNewBeanList.addAll(schData);
		}

	}

	private boolean getCheckResult(long start, long end) {
		long st = 0;
		long et = 0;
		for (SchNewBean sch : schNewBeanList) {
			st = StringUtil.parseLong(sch.getSt());
			et = StringUtil.parseLong(sch.getEt());
			if (sch.getIsday().equalsIgnoreCase("0") && sch.getIsspan() == 0) {
				if (start <= st && st < end) {
					return true;
				}
				if (start < et && et <= end) {
					return true;
				}
				if (st <= start && et >= end) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Maps star levels "a" to "d", in either case, to their drawables. Any other value sets no
	 * image, so a reused row keeps the drawable it showed before.
	 */
	private void setStar(ImageView img, String level) {
		if (level.equalsIgnoreCase("a")) {
			img.setImageResource(R.drawable.melvalor_sch_new_star_a);
		} else if (level.equalsIgnoreCase("b")) {
			img.setImageResource(R.drawable.melvalor_sch_new_star_b);
		} else if (level.equalsIgnoreCase("c")) {
			img.setImageResource(R.drawable.melvalor_sch_new_star_c);
		} else if (level.equalsIgnoreCase("d")) {
			img.setImageResource(R.drawable.melvalor_sch_new_star_d);
		}
	}

	/**
	 * Neither this method nor clear notifies observers; the list view redraws only after
	 * notifyDataSetChanged is called on the adapter.
	 */
	public void addNoticeBeans(List<NoticeBean> data) {
		this.noticebeans.addAll(data);
	}

	public void clear() {
		noticebeans.clear();
	}

	@Override
	public int getCount() {

		return noticebeans.size();
	}

	@Override
	public Object getItem(int i) {
		return noticebeans.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Uses the position as the id, so ids are not stable when items are added or cleared.
		return i;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	public final static class ViewHolder {
		CircularImage image;
		TextView title;
		TextView subTitle;
		TextView sdate;
		TextView stime;
		TextView edate;
		TextView etime;
		TextView addr;
		View notice;
		TextView timeline;
		TextView no_btn;
		TextView ok_btn;
		Button know_btn;
		Button del_btn;
		LinearLayout volit_lay, unvolit_lay, layout;
		View view;
		ImageView star_imageview;
		View alarmView;
		TextView alarmTextview;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup group) {

		View v;
		ViewHolder holder;
		// A position past the end or a null notice gets a bare View with no tag instead of
		// throwing.
		if (noticebeans.size() <= pos || noticebeans.get(pos) == null) {
			v = new View(context);
			return v;
		}
		final NoticeBean noticebean = noticebeans.get(pos);

		// Checks the tag type because getView can return untagged bare Views; such a view is not
		// reused and a fresh row is inflated in its place.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			v = mInflater.inflate(R.layout.activity_notice_reveive_item, null);

			holder = new ViewHolder();
			holder.image = (CircularImage) v.findViewById(R.id.notice_receve_imageview);
			holder.title = (TextView) v.findViewById(R.id.notice_receve_title_textview);
			holder.subTitle = (TextView) v.findViewById(R.id.notice_receve_subtitle_textview);
			holder.sdate = (TextView) v.findViewById(R.id.notice_receve_sdate_textview);
			holder.stime = (TextView) v.findViewById(R.id.notice_receve_stime_textview);
			holder.edate = (TextView) v.findViewById(R.id.notice_receve_edate_textview);
			holder.etime = (TextView) v.findViewById(R.id.notice_receve_etime_textview);
			holder.timeline = (TextView) v.findViewById(R.id.notice_receve_timeline_textview);
			holder.addr = (TextView) v.findViewById(R.id.notice_receve_addr_textview);
			holder.notice = v.findViewById(R.id.notice_receve_notice_textview);
			holder.no_btn = (TextView) v.findViewById(R.id.notice_receive_no_button);
			holder.ok_btn = (TextView) v.findViewById(R.id.notice_receive_yes_button);
			holder.know_btn = (Button) v.findViewById(R.id.notice_receive_know_button);
			holder.volit_lay = (LinearLayout) v.findViewById(R.id.notice_receive_valid_layout);
			holder.unvolit_lay = (LinearLayout) v.findViewById(R.id.notice_receive_unvalid_layout);
			holder.layout = (LinearLayout) v.findViewById(R.id.notice_receve_lay);
			holder.view = v.findViewById(R.id.notice_receive_view);
			holder.del_btn = (Button) v.findViewById(R.id.notice_receive_create_know_button);
			holder.star_imageview = (ImageView) v.findViewById(R.id.notice_receve_star_imageview);
			holder.alarmView = v.findViewById(R.id.notice_receve_alarm_layout);
			holder.alarmTextview = (TextView) v.findViewById(R.id.notice_receve_alarm_textview);
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		// The view looked up as notice_receive_view is hidden on the last row and shown on all
		// others.
		if (pos == noticebeans.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		final String type = noticebean.getType();
		Map<String, String> sender = noticebean.getSender();
		// The sender's "img" value is turned into a 100x100 image URL, and default_avatar serves
		// as both the placeholder and the error image.
		GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(sender.get("img"), 100, 100), holder.image,
				R.drawable.default_avatar, R.drawable.default_avatar);
		// Rows with meet_info show times and action panels; rows without it take the simpler
		// branch further down.
		if (StringUtil.isNotNull(noticebean.getMeet_info())) {
			JSONObject meetInfoObject = JSON.parseObject(noticebean.getMeet_info());
			if (StringUtil.isNotNull(meetInfoObject.getString("addr"))) {
				holder.addr.setVisibility(View.VISIBLE);
				holder.addr.setText(String.format("%s%s", "地 址: ", meetInfoObject.getString("addr")));
			} else {
				holder.addr.setVisibility(View.GONE);
			}
			long st = 0;
			long et = 0;
			// When isre is 1 the entry is treated as recurring and its times come from the rrule;
			// otherwise st and et are read directly as longs.
			if (meetInfoObject.getIntValue("isre") == 1) {

				String rruleStr = meetInfoObject.getString("rrule");
				if (StringUtil.isNotNull(rruleStr)) {
					try {
						st = StringUtil.parseLong(meetInfoObject.getString("st"));
						et = StringUtil.parseLong(meetInfoObject.getString("et"));
						// The stored rule is prefixed with "RRULE:" before parsing, and the
						// iterator starts at the stored start time in the entry's tzid time zone.
						String rulestr = "RRULE" + ":" + rruleStr;
						MutableDateTime nowTime = new MutableDateTime(st);
						DateTimeZone timeZone = DateTimeZone.forID(meetInfoObject.getString("tzid"));
						DateTimeIterator it = DateTimeIteratorFactory.createDateTimeIterable(rulestr, nowTime, timeZone, true).iterator();
						// Skip to the first occurrence from the start of today
						java.util.Calendar calendar = java.util.Calendar.getInstance();
						calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
						calendar.set(java.util.Calendar.MINUTE, 0);
						calendar.set(java.util.Calendar.SECOND, 0);
						calendar.set(java.util.Calendar.MILLISECOND, 0);
						MutableDateTime mtc = new MutableDateTime(calendar.getTimeInMillis());
						it.advanceTo(mtc);
						// Example: an entry from 09:00 to 10:00 that repeats daily has steps of
						// 3,600,000 ms; if today's 09:00 is the next occurrence, st becomes today
						// 09:00 and et today 10:00. If no occurrence is left, the stored st and et
						// are kept.
						if (it.hasNext()) {
							long steps = et - st;
							st = it.next().getMillis();
							et = st + steps;
						}

					} catch (ParseException e) {
						BuglyManager.INSTANCE.uploadExceptionToBugly(e);
						st = 0;
						et = 0;
					}
				}

			} else {
				st = meetInfoObject.getLongValue("st");
				et = meetInfoObject.getLongValue("et");
			}
			int sch_type = meetInfoObject.getIntValue("sch_type");

			// Returns a bare View when either time is zero, except for sch_type 4, which shows no
			// times at all.
			if ((0 == st || 0 == et) && sch_type != 4) {
				v = new View(context);
				return v;
			}
			if (sch_type == 4) {
				holder.timeline.setVisibility(View.GONE);
				holder.sdate.setVisibility(View.GONE);
				holder.edate.setVisibility(View.GONE);
				holder.stime.setVisibility(View.GONE);
				holder.etime.setVisibility(View.GONE);
			} else {
				holder.timeline.setVisibility(View.VISIBLE);
				holder.sdate.setVisibility(View.VISIBLE);
				holder.edate.setVisibility(View.VISIBLE);
				holder.stime.setVisibility(View.VISIBLE);
				holder.etime.setVisibility(View.VISIBLE);

				// When isspan is "0", only the start date and time are shown; a time range is
				// added only for sch_type 1.
				boolean isSpan = meetInfoObject.getString("isspan").equalsIgnoreCase("0") ? false : true;
				if (!isSpan) {
					// isDay is true when isday is "0", which gives the timed layout; any other
					// value gives the "全天" label with only the date.
					boolean isDay = meetInfoObject.getString("isday").equalsIgnoreCase("0") ? true : false;
					if (isDay) {
						if (sch_type != 1) {
							holder.timeline.setVisibility(View.GONE);
							holder.sdate.setText(DateUtil.getStrFromUtcMs(st, "yyyy年M月d日"));
							holder.edate.setText("");
							holder.stime.setText(DateUtil.getStrFromUtcMs(st, "E HH:mm"));
							holder.etime.setText("");
						} else {
							holder.timeline.setVisibility(View.VISIBLE);
							holder.sdate.setText(DateUtil.getStrFromUtcMs(st, "yyyy年M月d日"));
							holder.edate.setText("");
							holder.stime.setText(DateUtil.getStrFromUtcMs(st, "E HH:mm"));
							holder.etime.setText(DateUtil.getStrFromUtcMs(et, "HH:mm"));
						}

					} else {
						holder.timeline.setVisibility(View.GONE);
						holder.sdate.setText("全天");
						holder.edate.setText("");
						holder.stime.setText(DateUtil.getStrFromUtcMs(st, "M月d日 E"));
						holder.etime.setText("");
					}
				} else {
					holder.timeline.setVisibility(View.VISIBLE);
					// For a spanning entry, both ends are shown: full date plus weekday and time
					// when isday is "0", or month, day and weekday otherwise.
					boolean isDay = meetInfoObject.getString("isday").equalsIgnoreCase("0") ? true : false;
					if (isDay) {
						holder.sdate.setText(DateUtil.getStrFromUtcMs(st, "yyyy年M月d日"));
						holder.edate.setText(DateUtil.getStrFromUtcMs(et, "yyyy年M月d日"));
						holder.stime.setText(DateUtil.getStrFromUtcMs(st, "E HH:mm"));
						holder.etime.setText(DateUtil.getStrFromUtcMs(et, "E HH:mm"));
					} else {
						holder.sdate.setText("全天");
						holder.edate.setText("");
						holder.stime.setText(DateUtil.getStrFromUtcMs(st, "M月d日 E"));
						holder.etime.setText(DateUtil.getStrFromUtcMs(et, "M月d日 E"));
					}
				}
			}

			// Notices that are not sch_create or sch_edit show the reply panel and alarm area;
			// those two types show only the delete button.
			if (!type.equalsIgnoreCase("sch_create") && !type.equalsIgnoreCase("sch_edit")) {

				holder.del_btn.setVisibility(View.GONE);
				if (type.equalsIgnoreCase("meet_join")) {

					// A one-off meet_join expires once the current time is past et, which switches
					// the row to the unvalid panel and hides the alarm area.
					if (meetInfoObject.getIntValue("isre") == 0) {
						boolean isDay = false;
						isDay = meetInfoObject.getString("isday").equalsIgnoreCase("0") ? true : false;
						if (isDay) {
							if (System.currentTimeMillis() > et) {
								holder.volit_lay.setVisibility(View.GONE);
								holder.unvolit_lay.setVisibility(View.VISIBLE);
								holder.alarmView.setVisibility(View.GONE);
							} else {
								holder.volit_lay.setVisibility(View.VISIBLE);
								holder.unvolit_lay.setVisibility(View.GONE);
								holder.alarmView.setVisibility(View.VISIBLE);
							}
						} else {
							// When isday is not "0", expiry waits two more days after et: 2 * 24 *
							// 3600 * 1000 = 172,800,000 ms.
							if (System.currentTimeMillis() > (et + 2 * 24 * 3600 * 1000L)) {
								holder.volit_lay.setVisibility(View.GONE);
								holder.unvolit_lay.setVisibility(View.VISIBLE);
								holder.alarmView.setVisibility(View.GONE);
							} else {
								holder.volit_lay.setVisibility(View.VISIBLE);
								holder.unvolit_lay.setVisibility(View.GONE);
								holder.alarmView.setVisibility(View.VISIBLE);
							}
						}

					} else {
						// Recurring invitations and all other reply-type notices always keep the
						// reply panel and alarm area visible.
						holder.volit_lay.setVisibility(View.VISIBLE);
						holder.unvolit_lay.setVisibility(View.GONE);
						holder.alarmView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.volit_lay.setVisibility(View.VISIBLE);
					holder.unvolit_lay.setVisibility(View.GONE);
					holder.alarmView.setVisibility(View.VISIBLE);
				}

				// The conflict marker is set only on reply-type notices; create and edit rows
				// always hide it.
				if (noticebean.getConflictStatus()) {
					holder.notice.setVisibility(View.VISIBLE);
				} else {
					holder.notice.setVisibility(View.GONE);
				}
			} else {
				holder.del_btn.setVisibility(View.VISIBLE);
				holder.volit_lay.setVisibility(View.GONE);
				holder.unvolit_lay.setVisibility(View.GONE);
				holder.notice.setVisibility(View.GONE);
				holder.alarmView.setVisibility(View.GONE);

			}

		} else {
			// Without meet_info, all address and time views are hidden, and the button set is
			// still chosen from whether the type is sch_create or sch_edit.
			holder.addr.setVisibility(View.GONE);
			holder.timeline.setVisibility(View.GONE);
			holder.sdate.setVisibility(View.GONE);
			holder.edate.setVisibility(View.GONE);
			holder.stime.setVisibility(View.GONE);
			holder.etime.setVisibility(View.GONE);
			boolean created = type.equalsIgnoreCase("sch_create") || type.equalsIgnoreCase("sch_edit");
			holder.del_btn.setVisibility(created ? View.VISIBLE : View.GONE);
			holder.volit_lay.setVisibility(created ? View.GONE : View.VISIBLE);
			holder.unvolit_lay.setVisibility(View.GONE);
			holder.alarmView.setVisibility(created ? View.GONE : View.VISIBLE);
			holder.notice.setVisibility(!created && noticebean.getConflictStatus() ? View.VISIBLE : View.GONE);
		}

		String title = "";
		String star = "";
		int sch_type = 0;
		// meet_info is parsed again here so the title, star and sch_type are also read for rows
		// that skipped the block above; when it is absent they keep their empty defaults.
		if (StringUtil.isNotNull(noticebean.getMeet_info())) {
			JSONObject meetInfoObject = JSON.parseObject(noticebean.getMeet_info());
			if (meetInfoObject != null) {
				sch_type = meetInfoObject.getIntValue("sch_type");
				title = meetInfoObject.getString("title");
				star = meetInfoObject.getString("star");
			}
		}

		if (StringUtil.isNotNull(star)) {
			holder.star_imageview.setVisibility(View.VISIBLE);
			setStar(holder.star_imageview, star);
		} else {
			holder.star_imageview.setVisibility(View.GONE);
		}

		// The alarm text is refreshed on every bind, including rows where the alarm area is
		// hidden.
		holder.alarmTextview.setText(AlarmUtils.getAlarmStr(noticebean.getAlarmlist()));

		// Both lines are reset first because rows are reused; any type not matched below, or a
		// re_sch notice that fails the checks, is left with blank title and subtitle.
		holder.title.setText("");
		holder.subTitle.setText("");
		holder.title.setVisibility(View.VISIBLE);
		holder.subTitle.setVisibility(View.VISIBLE);
		String sendName = sender.get("name");
		// For each matched type, a meet_info title gives a "sender + action" header above that
		// title; without one, the header is hidden and the notice's own title is shown as the
		// subtitle.
		if (type.equalsIgnoreCase("meet_join")) {

			if (StringUtil.isNotNull(title)) {
				holder.title.setText(sendName + " 邀请你参加");
				holder.subTitle.setText(title);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.subTitle.setText(noticebean.getTitle());
			}
		} else if (type.equalsIgnoreCase("meet_change")) {

			if (StringUtil.isNotNull(title)) {
				holder.title.setText(sendName + " 调整了时间/地点");
				holder.subTitle.setText(title);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.subTitle.setText(noticebean.getTitle());
			}
		} else if (type.equalsIgnoreCase("re_sch")) {
			// A re_sch notice gets text only when its ext JSON has vx_type "re_meet_change" and
			// person "in_all_confirm".
			JSONObject contentObject = JSON.parseObject(noticebean.getExt());
			if (contentObject != null && contentObject.size() > 0) {
				String vx_type = contentObject.getString("vx_type");
				if (vx_type != null && vx_type.equalsIgnoreCase("re_meet_change")) {
					String person = contentObject.getString("person");
					if (StringUtil.isNotNull(person) && person.equalsIgnoreCase("in_all_confirm")) {

						if (StringUtil.isNotNull(title)) {
							holder.title.setText(sendName + " 调整了时间/地点");
							holder.subTitle.setText(title);
						} else {
							holder.title.setVisibility(View.GONE);
							holder.subTitle.setText(noticebean.getTitle());
						}
					}
				}
			}
		} else if (type.equalsIgnoreCase("sch_create")) {

			if (StringUtil.isNotNull(title)) {
				if (sch_type == 4) {
					holder.title.setText(sendName + " 给你创建ToDo,请查看");
				} else {
					holder.title.setText(sendName + " 给你创建日程,请查看");
				}
				holder.subTitle.setText(title);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.subTitle.setText(noticebean.getTitle());
			}

		} else if (type.equalsIgnoreCase("sch_edit")) {

			if (StringUtil.isNotNull(title)) {
				if (sch_type == 4) {
					holder.title.setText(sendName + " 给你调整ToDo,请查看");
				} else {
					holder.title.setText(sendName + " 给你调整日程,请查看");
				}
				holder.subTitle.setText(title);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.subTitle.setText(noticebean.getTitle());
			}

		}
		// Listeners are set again on every bind so a reused row reports its current notice and
		// position, not those of the item it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_VIEW;
				msg.obj = noticebean;
				msg.arg2 = pos;
				handler.sendMessage(msg);

			}
		});
		// A final copy of the holder is needed so the anonymous listener can reach the button.
		final ViewHolder holder2 = holder;
		holder.ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clicks on this button are turned off before the message is sent;
				// setOnClickListener on the next bind makes it clickable again.
				holder2.ok_btn.setClickable(false);
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_RECEIVE;
				// arg1 tells the receiver which button was pressed: 0 here, 1 for no, 2 for know
				// and 4 for delete, all under HANDLER_NOTICE_RECEIVE.
				msg.arg1 = 0;
				msg.arg2 = pos;
				msg.obj = noticebean;
				handler.sendMessage(msg);

			}
		});

		holder.no_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_RECEIVE;
				msg.arg1 = 1;
				msg.arg2 = pos;
				msg.obj = noticebean;
				handler.sendMessage(msg);

			}
		});
		holder.know_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_RECEIVE;
				msg.arg1 = 2;
				msg.arg2 = pos;
				msg.obj = noticebean;
				handler.sendMessage(msg);

			}
		});

		holder.del_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_RECEIVE;
				msg.arg1 = 4;
				msg.arg2 = pos;
				msg.obj = noticebean;
				handler.sendMessage(msg);

			}
		});

		// The alarm area uses its own message code and sets no arg1.
		holder.alarmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.what = HandlerWhatsManage.HANDLER_NOTICE_SET_ALARM;
				msg.arg2 = pos;
				msg.obj = noticebean;
				handler.sendMessage(msg);

			}
		});
		// Returns the inflated or reused row; the bare-View early returns above skip all of this
		// binding.
		return v;
	}

}
