/*
 * Shows the tips list in a pull-to-refresh XListView, fetched from the server ten rows at a time
 * by inclusive begin and end indices. initData and onRefresh request rows 0 to 9, and onLoadMore
 * asks for the next window after end. Responses come back through onDataSucess and onDataError,
 * matched on the request tab and the method name. isLoading keeps a second request from starting
 * while one is pending. isOnRefresh tells the success handler whether to replace the adapter or
 * append to it.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.XWTipsAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.server.ServerUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class XWTipsActivity extends AbstractActivity implements XListView.IXListViewListener{

	private Context mContext;
	private XListView listView;
	private XWTipsAdapter xwTipsAdapter;
	/**
	 * Inclusive row window of the last request: 0 and 9 for the first page, then 10 and 19, and so
	 * on.
	 */
	private int begin = 0;
	private int end = 0;
	/**
	 * Page size, used to derive end from begin.
	 */
	private int tips_count = 10;
	/**
	 * Set when a request is sent and cleared in either callback; refresh and load-more send
	 * nothing while it is set.
	 */
	private boolean isLoading = false;
	private boolean isOnRefresh = true;

	private void initView(){
		listView = findViewById(R.id.xListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		xwTipsAdapter = new XWTipsAdapter(this);
		listView.setAdapter(xwTipsAdapter);
		
		begin = 0;
		end = begin + tips_count -1;

		// Uses mContext, which onCreate assigns before calling initData.
		showCustomProgressDialog(mContext,"",true,true);
		isLoading = true;
		isOnRefresh = true;
		ServerUtil.list_xw_tips(getUniqueRequestClassName(),begin+"",end+"",System.currentTimeMillis());
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private void setTitleBar() {
		absSetBarTitleText("小薇Tips");
						
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		absGetButtonRight().setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_xwtips);
		mContext = this;
		setTitleBar();
		initView();
		initData();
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

	@Override
	public void onDataSucess(String tab, String method, JSONObject result) {
		super.onDataSucess(tab, method, result);
		
		if(tab.equalsIgnoreCase(getUniqueRequestClassName())){
			if(method.equalsIgnoreCase("list_xw_tips")){
				isLoading = false;
				JSONArray data = result.getJSONArray("list");
				if(data != null && data.size() > 0){
					// A refresh swaps in a new adapter so the old rows are dropped; a load-more
					// keeps the adapter and appends to it.
					if(isOnRefresh){
						xwTipsAdapter = new XWTipsAdapter(this);
						listView.setAdapter(xwTipsAdapter);
					}
					ArrayList<JSONObject> beans = new ArrayList<JSONObject>();
					for (int i = 0; i < data.size(); i++) {
						beans.add(data.getJSONObject(i));
					}

					xwTipsAdapter.addBeans(beans);
					xwTipsAdapter.notifyDataSetChanged();
					int total = result.getInteger("total");
					// Load-more stays on only while the adapter count minus one is below the
					// server's total. With total 25 and getCount() returning 26, 25 >= 25 turns it
					// off.
					if(xwTipsAdapter.getCount() - 1 >= total){//已经加载完了,不再显示按钮
						listView.setPullLoadEnable(false);
					}else{//说明还有记录,需要保留加载按钮
						listView.setPullLoadEnable(true);
					}
				}else{
					// An empty page turns load-more off. Even on a refresh the existing rows stay,
					// since the adapter is only replaced when data arrives.
					listView.setPullLoadEnable(false);
				}
				
			}
			
			// The list indicators and the progress dialog are closed for any response on this tab,
			// whatever the method.
			onLoad();
			endDialog();
		}
	}

	@Override
	public void onDataError(String tab, String method, JSONObject result) {
		super.onDataError(tab, method, result);
		
		if(tab.equalsIgnoreCase(getUniqueRequestClassName())){
			if(method.equalsIgnoreCase("list_xw_tips")){
				isLoading = false;
				if(!isOnRefresh){
					// A failed load-more rolls end back so the retry asks for the same rows. If
					// begin 10 and end 19 fail, end becomes 9 and the next attempt again starts at
					// 10.
					end = begin - 1;
				}
			}
			
			onLoad();
			endDialog();
		}
	}

	@Override
	public void onRefresh() {
		if(!isLoading){
			begin = 0;
			end = begin + tips_count -1;
			isLoading = true;
			isOnRefresh = true;
			ServerUtil.list_xw_tips(getUniqueRequestClassName(),begin+"",end+"",System.currentTimeMillis());
		}
		// Called even while a request is pending, so the pull indicator stops at once instead of
		// waiting for the response.
		onLoad();
	}
	@Override
	public void onLoadMore() {
		
		if(!isLoading){
			// The next window starts right after the last one requested.
			begin = end + 1;
			end = begin + tips_count -1;
			isLoading = true;
			isOnRefresh = false;
			ServerUtil.list_xw_tips(getUniqueRequestClassName(),begin+"",end+"",System.currentTimeMillis());
		}
		onLoad();
	}


}
