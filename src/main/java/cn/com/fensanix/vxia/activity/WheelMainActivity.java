/*
 * Lets the user pick a date on wheel pickers in either solar or lunar mode and returns the choice
 * to the caller. onCreate reads the starting mode from the "isLunar" extra before initView builds
 * the WheelMain picker from the "year", "month" and "day" extras. Tapping the mode icon flips
 * isLunar and the picker together. The confirm button returns the picker's formatted dates with
 * result code 1.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.WheelMain;

import java.util.Calendar;

public class WheelMainActivity extends Activity implements View.OnClickListener{
	
	private WheelMain wheelMain;
	private ImageView imageView;//农历公历的切换按钮
	/**
	 * 0 means solar mode and any other value means lunar; the toggle only ever writes 0 or 1.
	 */
	private int isLunar=0;//是否农历显示
	private Button comeToNow;//回到当前时间

	private void initView() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
		LinearLayout view = (LinearLayout) findViewById(R.id.wheelmian_view_lay);
		
		ScreenInfo screenInfo = new ScreenInfo(this);
		
		// month is zero-based like Calendar.MONTH, matching the values the come-to-now button
		// passes to initDateTimePicker.
		int year = getIntent().getIntExtra("year", 1900);
		int month = getIntent().getIntExtra("month", 0);
		int day = getIntent().getIntExtra("day", 1);
		
		if(isLunar != 0){
			// A lunar pick comes in as lunar year, month and day; the picker starts from the solar day.
			int[] solar = LunarCalendar.INSTANCE.getSolarDateByLunarDate(year, month + 1, day, 0);
			// The converter takes and returns one-based months, hence month + 1 going in and - 1
			// coming out. For example, a lunar first month arrives as 0 and goes in as 1.
			year = solar[0];
			month = solar[1] - 1;
			day = solar[2];
		}
		wheelMain = new WheelMain(timepickerview, false, true, isLunar != 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day);

		
		view.addView(timepickerview);
		//add listener
		findViewById(R.id.wheelmian_cancel).setOnClickListener(this);
		findViewById(R.id.wheelmian_sure).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.wheelmain_islunar_imageview);
		imageView.setOnClickListener(this);
		comeToNow = (Button) findViewById(R.id.wheelmain_cometonow_button);
		comeToNow.setOnClickListener(this);
		
		
		// The icon reflects the starting mode: switch_one for solar, switch_two for lunar.
		if(isLunar == 0){
			imageView.setImageResource(R.drawable.wheelmain_switch_one);
		}else{
			imageView.setImageResource(R.drawable.wheelmain_switch_two);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.wheelmian_cancel:
			// Closing here sets no result, so the caller receives the default cancelled code and
			// no extras.
			finish();
			break;
		case R.id.wheelmian_sure:
				// Entry 1 of the array goes out as "time" and entry 2 as "lunartime", together
				// with the mode that was showing.
				SparseArray<String> dateTime = wheelMain.getSpecifiedDate();
				Intent it = new Intent();
				it.putExtra("time", dateTime.get(1));
				it.putExtra("lunartime", dateTime.get(2));
				it.putExtra("isLunar",isLunar);
				setResult(1,it);
				finish();
			break;
		case R.id.wheelmain_islunar_imageview:
				if(isLunar == 0){
					isLunar = 1;
					imageView.setImageResource(R.drawable.wheelmain_switch_two);
				}else{
					isLunar = 0;
					imageView.setImageResource(R.drawable.wheelmain_switch_one);
				}
				// The flag and icon are flipped first, then the picker switches calendars. For
				// example, isLunar 0 becomes 1 and switch_two is shown.
				wheelMain.changeToReserse();
				break;
		case R.id.wheelmain_cometonow_button:
			if(wheelMain != null){
				Calendar ca = Calendar.getInstance();
				// Resets the wheels to today's date from the device clock, passing the zero-based
				// Calendar.MONTH as the other calls do.
				wheelMain.initDateTimePicker(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE));
			}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheelmain);
		// Read before initView, which uses it to decide the date conversion and the icon.
		isLunar = getIntent().getIntExtra("isLunar", 0);
		initView();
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
