/*
 * Lets the user choose a time range and returns it to the caller with result code 3 and the extras
 * stime and etime in HH:mm form, plus str as a display label. A preset button returns its fixed
 * range at once. The custom button reveals an editor in which start and end are picked in a wheel
 * dialog and held in the stime and etime fields. Save returns those values only when the end is
 * later than the start. The xUtils injection in onCreate binds both the annotated views and the
 * click handlers.
 */
package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.wheel.JudgeDate;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：时间段
 */
public class TimePartActivity extends AbstractActivity {
	
	@ViewInject(R.id.time_part_stime_text)
	TextView stime_text;
	@ViewInject(R.id.time_part_etime_text)
	TextView etime_text;
	@ViewInject(R.id.time_part_custom_lay)
	RelativeLayout custom_lay;
	@ViewInject(R.id.time_part_lay)
	LinearLayout part_lay;
	
	/**
	 * Defaults shown when the custom editor opens; they change only when a wheel dialog is
	 * confirmed.
	 */
	private String stime="09:00",etime="18:00";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_time_part);
		setTitleBar();
		// Injection must follow absSetContentView so the annotated views exist; it also wires up
		// every @Event handler.
		org.xutils.x.view().inject(this);
	}

	private void setTitleBar() {
		absSetBarTitleText("时间段");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		absHideButtonRight(true);
	}

	@Event(value = R.id.time_part_stime_lay, type = View.OnClickListener.class)
	private void stimeOnclick(View v) {//设置开始时间
		// select 0 writes the result to stime, and any other value writes it to etime.
		setDate(stime_text,stime,0);
	}

	@Event(value = R.id.time_part_etime_lay, type = View.OnClickListener.class)
	private void etimeOnclick(View v) {//设置结束时间
		setDate(etime_text,etime,1);
	}

	@Event(value = R.id.time_part_all, type = View.OnClickListener.class)
	private void allOnclick(View v) {//9点到18点
		saveTime("09:00","18:00","9点至18点");
	}

	@Event(value = R.id.time_part_morning, type = View.OnClickListener.class)
	private void morningOnclick(View v) {//9点钟之前
		saveTime("05:00","09:00","9点之前");
	}

	@Event(value = R.id.time_part_am, type = View.OnClickListener.class)
	private void amOnclick(View v) {//9点到12点
		saveTime("09:00","12:00","9点至12点");
	}

	@Event(value = R.id.time_part_noon, type = View.OnClickListener.class)
	private void noonOnclick(View v) {//12点到13点
		saveTime("12:00","13:00","12点至13点");
	}

	@Event(value = R.id.time_part_pm, type = View.OnClickListener.class)
	private void pmOnclick(View v) {//13点到18点
		saveTime("13:00","18:00","13点至18点");
	}

	@Event(value = R.id.time_part_night, type = View.OnClickListener.class)
	private void nightOnclick(View v) {//18点之后
		saveTime("18:00","23:30","18点之后");
	}

	@Event(value = R.id.time_part_custom, type = View.OnClickListener.class)
	private void customOnclick(View v) {//自定义
		// Swaps the presets panel for the custom editor and shows the current stime and etime.
		custom_lay.setVisibility(View.GONE);
		part_lay.setVisibility(View.VISIBLE);
		stime_text.setText(stime);
		etime_text.setText(etime);
	}

	@Event(value = R.id.time_part_save, type = View.OnClickListener.class)
	private void saveOnclick(View v) {//自定义方式点击保存
		// Both strings use the same pattern, so only the time of day differs; for example 09:00
		// and 18:00 give et greater than st and are saved, while equal times are rejected.
		long st = DateUtil.StringToLong(stime,"HH:mm");//开始时间毫秒
		long et = DateUtil.StringToLong(etime,"HH:mm");//结束时间毫秒
		if(et> st){
			saveTime(stime,etime,stime+"至"+etime);
		}else{
			ToastUtil.show(context,"结束时间不能早于开始时间",0);
		}
	}

	private void saveTime(String stime,String etime,String str) {
		Intent intent = new Intent();
		intent.putExtra("stime",stime);
		intent.putExtra("etime",etime);
		intent.putExtra("str",str);
		// Result code 3 and the extra names stime, etime and str are what the caller reads back.
		setResult(3,intent);
		finish();
	}

	private void setDate(final TextView text,String oldtime,final int select){
		final DateFormat format = new SimpleDateFormat("HH:mm");
		final android.app.AlertDialog.Builder timeSelectDialog = new android.app.AlertDialog.Builder(
				this);
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// Only a valid HH:mm string is parsed; otherwise the calendar keeps the current time as
		// the wheel's start position.
		if (JudgeDate.isDate(oldtime,"HH:mm")) {
			try {
				// The parsed date carries just an hour and minute, so only HOUR_OF_DAY and MINUTE
				// reflect the old value.
				calendar.setTime(format.parse(oldtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		timeSelectDialog.setTitle("选择时间");
		timeSelectDialog.setView(timepickerview);
		timeSelectDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty wheel time shows a toast and leaves both the field and the text
						// unchanged.
						if (StringUtil.isNull(wheelMain.getTime())) {
							ToastUtil.showLengthShort("请选择合适的时间");
						} else {
							// Reformatting to HH:mm keeps the field parseable by saveOnclick and
							// setDate.
							String str = DateUtil.formatToString(wheelMain.getTime(), "HH:mm");
							if(select==0){//开始时间
								stime = str;
							}else{//结束时间
								etime = str;
							}
							text.setText(str);
						}
					}
				});
		timeSelectDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		timeSelectDialog.create();
		timeSelectDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {
		}
	}
}
