/*
 * Shows a list of address strings, each row with its text and a delete icon. Callers fill the list
 * with addBeans and empty it with clear. Neither call refreshes the view, so the caller must call
 * notifyDataSetChanged afterwards. Tapping a row's delete icon removes that row, redraws the list
 * and saves the remaining addresses as one JSON string through MyPreference.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class AddrlistAdapter extends BaseAdapter {

	/**
	 * Backing list for the rows; getCount, getItem and getView all read it by position.
	 */
	private ArrayList<String> addrLists;

	private Context context;

	private LayoutInflater mInflater;

	private AttDao attDao;

	public AddrlistAdapter(Context context) {

		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.addrLists = new ArrayList<>();
		this.attDao = new AttDao(context);
	}

	public void addBeans(List<String> lists) {
		// Appends rather than replaces, so calling it twice without clear() shows the entries
		// twice.
		this.addrLists.addAll(lists);
	}

	public void clear() {
		this.addrLists.clear();
	}

	@Override
	public int getCount() {

		return addrLists.size();
	}

	@Override
	public Object getItem(int position) {
		return addrLists.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_addrlist_item, null);
			holder = new ViewHolder();

			holder.addr = (TextView) convertView.findViewById(R.id.addr_list_item_addr);
			holder.del = (ImageView) convertView.findViewById(R.id.addr_list_item_del);
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//绑定数据
		holder.addr.setText(addrLists.get(pos));
		// The listener is set again each time a row is bound, so a recycled row always deletes the
		// position it currently shows.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addrLists.remove(pos);
				notifyDataSetChanged();
				// Stores the whole list after the removal, so the saved value always equals what
				// the list now shows.
				MyPreference.getInstance().storeAddrList(JSON.toJSONString(addrLists));
			}
		});

		return convertView;
	}

	public final static class ViewHolder{
		TextView  addr;
		ImageView del;
	}
}
