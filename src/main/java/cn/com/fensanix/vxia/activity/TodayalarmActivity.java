package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.TodayAlarmAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.AlarmBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 今日提醒
 *
 */
public class TodayalarmActivity extends AbstractActivity {
	private LinearLayout list_lay;
	private TodayAlarmAdapter todayAlarmAdapter;
	/**
	 * This placeholder is inflated once in onCreate. It is put at index 0 of list_lay only while
	 * the list is empty.
	 */
	private LinearLayout view;

	/**
	 * 初始化TITLEBAR 标题
	 */
	private void setTitleBar() {
		absSetBarTitleText("今日提醒");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		absHideButtonRight(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_listview);
		setTitleBar();
		list_lay =  (LinearLayout) findViewById(R.id.listview_lay);
		ListView lv = (ListView) findViewById(R.id.list);
		todayAlarmAdapter = new TodayAlarmAdapter(this);
		lv.setAdapter(todayAlarmAdapter);
		lv.setOnItemClickListener(itemClickListener);

		LayoutInflater mInflater = LayoutInflater.from(context);
		view = (LinearLayout) mInflater.inflate( R.layout.default_view, null);
		ImageView default_view_imageview = (ImageView) view
				.findViewById(R.id.default_view_imageview);
		TextView default_view_textview = (TextView) view
				.findViewById(R.id.default_view_textview);
		default_view_imageview.setImageResource(R.drawable.today_alarm_default);
		default_view_textview.setText(getResources().getString(
				R.string.today_alarm_default));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) default_view_imageview
				.getLayoutParams();
		// The placeholder image is fixed at 140 by 72 dp, converted to pixels for the current
		// screen density.
		params.width = AppUtils.dip2px(context, 140f);
		params.height = AppUtils.dip2px(context, 72f);
		default_view_imageview.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog opened here is closed in onDataSucess when the matching response
		// arrives.
		showDialog(this);
		// The request is tagged with this activity's unique name so that onDataSucess can
		// recognise its own response.
		ServerUtil.todayAlarm(getUniqueRequestClassName());
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			AlarmBean listitem = (AlarmBean) parent.getAdapter().getItem(position);
			String typestr = listitem.getType();
			if (typestr.equalsIgnoreCase("task")) {
				Bundle bundle = new Bundle();
				bundle.putString("id", listitem.getId());
				startActivity(TaskDetailAcitivity.class, bundle);
			} else if (typestr.equalsIgnoreCase("sch")) {
				Bundle bundle = new Bundle();
				bundle.putString("sch_id", String.valueOf(new CalendarDao(context)
						.getPkidByMongoid(listitem.getId())));

				// The detail screen receives the currently selected time, which is read from the
				// SELECT_TIME preference.
				bundle.putString("selectTime", MyPreference.getInstance()
						.getStringValue("SELECT_TIME"));
				bundle.putString("from", "self");
				startActivity(SchLocalViewActivity.class, bundle);
			} else if (typestr.equalsIgnoreCase("todo")) {
				Bundle bundle = new Bundle();
				bundle.putString("id", String.valueOf(new TodoDao(context)
						.getPkidByMongoid(listitem.getId())));
				startActivity(ToDoDetailActivity.class, bundle);
			}
		}
	};

	/** 请求服务端返回的结果 */
	@Override
	public void onDataSucess(String resultCls, String text, JSONObject obj) {
		super.onDataSucess(resultCls, text, obj);
		// Responses for other requests are ignored and leave the progress dialog open.
		if (resultCls.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			String reg_value = obj.getString("list");
			ArrayList<AlarmBean> beans = JSON.parseObject(reg_value,
					new TypeReference<ArrayList<AlarmBean>>() {

					});
			// dayt values are compared as strings, so the order matches time order only when all
			// values share one fixed-width format.
			Collections.sort(beans, new Comparator<AlarmBean>() {

				@Override
				public int compare(AlarmBean bean1, AlarmBean bean2) {
					String dayt1 = bean1.getDayt();
					String dayt2 = bean2.getDayt();
					// 根据时间升序排序
					return dayt1.compareTo(dayt2);
				}
			});
			// The adapter is cleared before the new list is added, because each onResume requests
			// the full list again.
			todayAlarmAdapter.clear();
			todayAlarmAdapter.addNoticeBeans(beans);
			todayAlarmAdapter.notifyDataSetChanged();
			if (beans.size() == 0) {
				// 空视图可能已在上次刷新时加入
				if (view.getParent() == null) {
					list_lay.addView(view, 0);
				}
			} else {
				// removeView has no effect when the placeholder is not in the layout, so non-empty
				// results can always call it.
				list_lay.removeView(view);
			}
		}
	}
}
