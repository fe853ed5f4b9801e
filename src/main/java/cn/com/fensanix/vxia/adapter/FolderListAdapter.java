package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoDao;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private TodoDao todoDao;
	private List<TodoTypeBean> todoTypeBeans;
	public FolderListAdapter(Context context,Handler handler) {
		this.context = context;
		todoTypeBeans = new ArrayList<TodoTypeBean>();
		todoDao = new TodoDao(context);
		this.handler = handler;
	}
	
	public void addBeans(List<TodoTypeBean> todoTypeBeans){
		// Appends without notifying the view, so the caller must call notifyDataSetChanged.
		this.todoTypeBeans.addAll(todoTypeBeans);
	}

	public void clear(){
		todoTypeBeans.clear();
	}
	@Override
	public int getCount() {
		return todoTypeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: an out-of-range position throws.
		return todoTypeBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.folder_item, null);
			holder = new ViewHolder();
			holder.text = (TextView)convertView.findViewById(R.id.folder_item_text);
			holder.del_btn = (TextView)convertView.findViewById(R.id.folder_item_del);
			holder.edit_btn = (TextView)convertView.findViewById(R.id.folder_item_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TodoTypeBean bean = todoTypeBeans.get(position);
		// Queries the database on every bind, so the count is always current but each scroll costs
		// a query.
		List<?> todoBeans = todoDao.getTodoListByType(bean.getTypeid());

		// Folder type 300 hides its delete and edit buttons. INVISIBLE keeps their space, so the
		// row layout stays aligned.
		if (bean.getTypeid() == 300) {
			holder.del_btn.setVisibility(View.INVISIBLE);
			holder.edit_btn.setVisibility(View.INVISIBLE);
		} else {
			holder.del_btn.setVisibility(View.VISIBLE);
			holder.edit_btn.setVisibility(View.VISIBLE);

		}
		// A non-empty folder shows its count, for example "Work(3)". An empty folder shows just
		// its name.
		if (todoBeans.size() > 0) {
			holder.text.setText(bean.getTypename() + "(" + todoBeans.size() + ")");
		} else {
			holder.text.setText(bean.getTypename());
		}
		// Listeners are set again on every bind so a recycled row sends the bean it now shows, not
		// the one it showed before.
		holder.del_btn.setOnClickListener(view -> {
			Message del_msg = new Message();
            del_msg.what = Constants.FOLDER_DEL;
            del_msg.obj = bean;
            handler.sendMessage(del_msg);
        });
		holder.edit_btn.setOnClickListener(view -> {
			// 编辑分组名称
			Message edit_msg = new Message();
            edit_msg.what = Constants.FOLDER_EDIT;
            edit_msg.obj = bean;
            handler.sendMessage(edit_msg);
        });
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		TextView del_btn;
		TextView edit_btn;
	}
}
