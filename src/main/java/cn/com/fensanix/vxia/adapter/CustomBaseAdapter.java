/*
 * Gives subclasses a BaseAdapter that shows nothing by default (zero items, null items and views),
 * plus helpers to inflate layouts.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.fensanix.vxia.base.MyApp;

public class CustomBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context mContext;

	protected View createView(int layoutResourceId) {
		return getLayoutInflater().inflate(layoutResourceId, null);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Returns the cached inflater if a subclass set one; otherwise it builds a new one each call
	 * from mContext, or from the application context when mContext is null.
	 */
	protected LayoutInflater getLayoutInflater() {
		if (inflater != null) {
			return inflater;
		}
		if (mContext == null) {
			return LayoutInflater.from(MyApp.getMyApplicationContext());
		} else {
			return LayoutInflater.from(mContext);
		}
	}
}
