/*
 * Lets the user pick a duration from 0.5 to 8 in half steps and returns it. The select listener
 * keeps result in step with the wheel; confirm returns it as the "result" extra with result code
 * 1, while cancel just finishes.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PickerViewActivity extends Activity {

	/**
	 * Default "2" matches index 3 selected below (0.5, 1, 1.5, 2), so confirming without scrolling
	 * returns it.
	 */
	private String result = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickerview);
		PickerView minute_pv = (PickerView) this.findViewById(id.minute_pv);

		//取消按钮
		this.findViewById(id.picker_text_concel)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		//确定按钮
		this.findViewById(id.picker_text_sure)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//返回结果
						Intent intent = new Intent();
						intent.putExtra("result", result);
						setResult(1, intent);
						finish();
					}
				});

		List<String> data = new ArrayList<String>();
		for (double i = 0.5; i <= 8; i = i + 0.5) {
			// The pattern is a regex whose dot matches any character; for these values it only
			// drops a trailing ".0", so 1.0 becomes "1" and 1.5 stays.
			data.add(String.valueOf(i).replaceAll(".0", ""));
		}

		minute_pv.setData(data);
		minute_pv.setSelected(3);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				result = text;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {

		} else {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {

		} else {
		}

	}
}
