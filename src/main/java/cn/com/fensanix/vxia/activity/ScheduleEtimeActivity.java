/*
 * Picks the end time of a schedule from the start time passed in the "btm" extra, written as
 * "yyyy-MM-dd HH:mm". Five preset buttons add 30 minutes or 1, 2, 3 or 4 hours to that start and
 * return at once. A sixth opens a wheel dialog for any later time. Every choice goes back through
 * saveMessage with result code 3, carrying the end time under "time" and the duration in minutes
 * under "stmp", which is "-1" for a time picked in the dialog.
 */
package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.wheel.JudgeDate;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.x;

import org.xutils.view.annotation.Event;

public class ScheduleEtimeActivity extends AbstractActivity {
	
	/**
	 * Start time string from "btm". Each preset parses it again, so repeated taps never add one
	 * duration on top of another.
	 */
	private String time;

	/**
	 * 保存选定的结束时间
	 * @param sday
	 * @param eday
	 * @param cest
	 * @param stmp 
	 */
	private void checkDate(int sday, int eday, Calendar cest, String stmp)
	{
		// The returned end time is cest after the duration was added, formatted in the same
		// pattern as the start.
		saveMessage(DateUtil.formatToString(cest.getTime(), "yyyy-MM-dd HH:mm"), stmp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_schedule_etime);
		x.view().inject(this);
		setTitleBar();
		Bundle data = getIntent().getExtras();
		time = data.getString("btm");
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (Constants.canUsePush)
		{
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Constants.canUsePush)
		{
		}
	}

	/**
	 * 持续两小时
	 * @param view
	 */
	@Event(value = R.id.schedule_time_two, type = View.OnClickListener.class)
	private void fOnclick(View view) {

		int sday, eday;
		// A start string that does not parse gives null, and the tap then does nothing.
		Calendar cest = DateUtil.StringToDate(time, "yyyy-MM-dd HH:mm");
		if (cest != null)
		{
			sday = cest.get(Calendar.DAY_OF_MONTH);
			// Calendar.add carries into the date: a start of 23:00 plus two hours gives 01:00 on
			// the next day, so sday and eday differ.
			cest.add(Calendar.HOUR_OF_DAY, 2);
			eday = cest.get(Calendar.DAY_OF_MONTH);
			checkDate(sday, eday, cest,"120");
		}
	}

	/**
	 * 持续四小时
	 * @param view
	 */
	@Event(value = R.id.schedule_time_five, type = View.OnClickListener.class)
	private void fiveOnclick(View view) {

		int sday, eday;
		Calendar cest = DateUtil.StringToDate(time, "yyyy-MM-dd HH:mm");
		if (cest != null)
		{
			sday = cest.get(Calendar.DAY_OF_MONTH);
			cest.add(Calendar.HOUR_OF_DAY, 4);
			eday = cest.get(Calendar.DAY_OF_MONTH);
			// "240" is the four-hour duration expressed in minutes, matching the hours added
			// above.
			checkDate(sday, eday, cest, "240");
		}
	}

	/**
	 * 弹出时间选择框
	 * @param view
	 */
	@Event(value = R.id.schedule_time_new, type = View.OnClickListener.class)
	private void newOnclick(View view) {
		setDatetime();
	}

	/**
	 * 持续三小时
	 * @param view
	 */
	@Event(value = R.id.schedule_time_one, type = View.OnClickListener.class)
	private void oneOnclick(View view) {

		int sday = 0, eday = 0;
		Calendar cest = DateUtil.StringToDate(time, "yyyy-MM-dd HH:mm");
		if (cest != null)
		{
			sday = cest.get(Calendar.DAY_OF_MONTH);
			cest.add(Calendar.HOUR_OF_DAY, 3);
		}
		// When parsing failed, eday stays 0 and checkDate is not reached, so no result is
		// returned.
		eday = cest != null ? cest.get(Calendar.DAY_OF_MONTH) : 0;
		if (cest != null)
			checkDate(sday, eday, cest, "180");
	}

	/**
	 * 保存用户选择的时间
	 * @param time 时间
	 */
	private void saveMessage(String time, String stmp)
	{
		Intent intent = new Intent();
		intent.putExtra("time", time);
		intent.putExtra("stmp", stmp);
		setResult(3, intent);
		finish();
	}

	/**
	 * 生成时间对话框
	 */
	private void setDatetime() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		// If the start time is not a valid date in this pattern, the wheels open at the current
		// time instead.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		builder.setTitle("选择时间");
		builder.setView(timepickerview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (StringUtil.isNull(wheelMain.getTime())) {
					ToastUtil.showLengthShort("请选择合适的时间");
				} else {
					String timeString = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd HH:mm");

					// The chosen time must be strictly later than the start. An equal or earlier
					// time only shows a toast, and the screen stays open without a result.
					if (DateUtil.StringToLong(time, "yyyy-MM-dd HH:mm") < DateUtil.StringToLong(timeString, "yyyy-MM-dd HH:mm"))
					{
						// "-1" marks an end time picked freely rather than from one of the fixed
						// durations.
						saveMessage(timeString, "-1");
					} else {
						ToastUtil.show(context, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * 初始化 标题栏控件
	 */
	private void setTitleBar() {
		absSetBarTitleText("结束时间");

		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the screen without setting a result.
				finish();
			}
		});
		// There is no right-hand button; a choice is returned only through the preset buttons or
		// the dialog.
		absHideButtonRight(true);
	}

	/**
	 * 持续一小时
	 * @param view
	 */
	@Event(value = R.id.schedule_time_threep, type = View.OnClickListener.class)
	private void threeOnclick(View view) {

		int sday = 0, eday = 0;
		Calendar cest = DateUtil.StringToDate(time, "yyyy-MM-dd HH:mm");
		if (cest != null)
		{
			sday = cest.get(Calendar.DAY_OF_MONTH);
			cest.add(Calendar.HOUR_OF_DAY, 1);
		}
		eday = cest != null ? cest.get(Calendar.DAY_OF_MONTH) : 0;
		if (cest != null)
			checkDate(sday, eday, cest, "60");
	}

	/**
	 * 持续半小时
	 * @param view
	 */
	@Event(value = R.id.schedule_time_two_p, type = View.OnClickListener.class)
	private void twoOnclick(View view) {


		int sday, eday;
		Calendar cest = DateUtil.StringToDate(time, "yyyy-MM-dd HH:mm");

		if (cest == null)
			return;

		sday = cest.get(Calendar.DAY_OF_MONTH);
		// The half hour is added in minutes, so a start of 23:45 ends at 00:15 on the next day.
		cest.add(Calendar.MINUTE, 30);
		eday = cest.get(Calendar.DAY_OF_MONTH);
		checkDate(sday, eday, cest, "30");
	}
}
