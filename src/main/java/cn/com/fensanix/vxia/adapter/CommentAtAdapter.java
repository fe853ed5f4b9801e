/*
 * Lists InviterBean users, each shown as a name and a round avatar, for choosing friends to
 * mention in a comment. addBeans appends users and clear empties the list; neither refreshes the
 * view. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表评论@自己的好友
 */
public class CommentAtAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<InviterBean> userlist;
	private LayoutInflater mInflater;

	public static final class ViewHolder {
		CircularImage circularImage;
		TextView name;
	}

	public CommentAtAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.userlist = new ArrayList<InviterBean>();
	}

	/**
	 * Appends the given users in order and keeps duplicates; the caller must notify the adapter
	 * afterwards.
	 */
	public void addBeans(List<InviterBean> newNews) {
		this.userlist.addAll(newNews);
	}

	public void clear() {
		if (userlist != null) {
			userlist.clear();
		}
	}

	@Override
	public int getCount() {
		return userlist.size();
	}

	@Override
	public Object getItem(int position) {
		return userlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout_ attributes from the XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.comment_at_list_item_layout,  null);
			holder = new ViewHolder();
			holder.circularImage = (CircularImage) convertView
					.findViewById(id.avatar);
			holder.name = (TextView) convertView.findViewById(id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviterBean collectionBean = userlist.get(position);
		holder.name.setText(collectionBean.getName());
		
		
		// 头像
		String avatar = collectionBean.getImg();
		// An empty avatar shows default_avatar directly. Otherwise the URL from getImageUrl with
		// 80 and 80 is loaded, with the same drawable as both fallbacks.
		if (StringUtil.isNull(avatar)) {
			holder.circularImage.setImageResource(R.drawable.default_avatar);
		} else {
			GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
							avatar, 80, 80), holder.circularImage,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
		return convertView;
	}
}
