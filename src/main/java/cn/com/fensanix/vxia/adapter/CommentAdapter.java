/*
 * Draws a list of CommentBean comments. Each row shows the commenter's name, the text, the time,
 * an avatar, an optional grid of pictures and a private marker, and user actions are reported to
 * the Handler passed to the constructor. A long press on a comment whose userid matches the
 * logged-in user, and whose is_his is not "1", posts HANDLER_DEL_COMMENT. A tap on another user's
 * comment posts HANDLER_CALL_COMMENT. Both messages carry the bean in Message.obj. addBeans and
 * clear change the list without notifying the view.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.bean.CommentBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<CommentBean> commentList;
	/**
	 * Receives the delete and call messages built in the row listeners; it is set once in the
	 * constructor.
	 */
	private Handler handler;

	public static final class ViewHolder {
		LinearLayout linearLayout;
		CircularImage circularImage;
		TextView name;
		TextView priTextView;
		TextView time;
		TextView comtect;
		GridView gridView;
	}

	public CommentAdapter(Context context, Handler handler) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.commentList = new ArrayList<CommentBean>();
		this.handler = handler;
	}

	/**
	 * Appends newNews to the end of the list; duplicates are kept.
	 */
	public void addBeans(List<CommentBean> newNews) {
		this.commentList.addAll(newNews);
	}

	public void clear() {
		if (commentList != null) {
			commentList.clear();
		}
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the root's layout_ attributes are not resolved against
			// the list.
			convertView = mInflater.inflate(R.layout.comment_list_item_layout,
					null);
			holder = new ViewHolder();
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(id.comment_list_item_lay);
			holder.circularImage = (CircularImage) convertView
					.findViewById(id.comment_list_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(id.comment_list_item_name);
			holder.time = (TextView) convertView
					.findViewById(id.comment_list_item_tm);
			holder.comtect = (TextView) convertView
					.findViewById(id.comment_list_item_content);
			holder.gridView = (GridView) convertView
					.findViewById(id.comment_list_item_gridview);
			holder.priTextView = (TextView) convertView
					.findViewById(id.comment_list_item_ispri);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both listeners are rebuilt on every bind and capture this bean, so a recycled row
		// reports the comment it currently shows.
		final CommentBean commentBean = commentList.get(position);
		holder.name.setText(commentBean.getName());

		// Text that StringUtil.isNotNull rejects hides the text view entirely, which removes its
		// space from the row.
		if (StringUtil.isNotNull(commentBean.getText())) {
			holder.comtect.setVisibility(View.VISIBLE);
			holder.comtect.setText(commentBean.getText());
		} else {
			holder.comtect.setVisibility(View.GONE);
			holder.comtect.setText(commentBean.getText());
		}

		// ct is parsed by LongUtil.parseLong with 0 as the second argument, and the result is
		// taken by Date as epoch milliseconds before DateUtil formats it.
		holder.time.setText(DateUtil.getTimestampString(new Date(LongUtil
				.parseLong(commentBean.getCt(), 0))));

		// 头像
		if (StringUtil.isNull(commentBean.getAvatar())) {
			holder.circularImage.setImageResource(R.drawable.pic_green_bg);
		} else {
			GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
							commentBean.getAvatar()), holder.circularImage,
					R.drawable.pic_green_bg, R.drawable.pic_green_bg);
		}

		holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only the logged-in user's own comments react to a long press. A comment whose
				// is_his equals "1" returns false, which leaves the long press unconsumed and
				// sends nothing.
				if ((StringUtil.isNotNull(commentBean.getUserid()))
						&& commentBean.getUserid().equalsIgnoreCase(
								MyPreference.getInstance().getLoginUserId())) {
					if (StringUtil.equalsIgnoreCase("1",
							commentBean.getIs_his())) {
						return false;
					}

					// Message.obtain takes a message from the system pool instead of allocating
					// one.
					Message message = Message.obtain();
					message.obj = commentBean;
					message.what = HandlerWhatsManage.HANDLER_DEL_COMMENT;
					handler.sendMessage(message);
					// Returning true consumes the long press, so the click listener below does not
					// also fire.
					return true;
				}
				return false;
			}
		});
		
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends a call message only for comments from other users; the user's own comments
				// and comments with an empty userid do nothing on tap.
				if ((StringUtil.isNotNull(commentBean.getUserid()))
						&& !commentBean.getUserid().equalsIgnoreCase(
								MyPreference.getInstance().getLoginUserId())) {
					Message message = Message.obtain();
					message.obj = commentBean;
					message.what = HandlerWhatsManage.HANDLER_CALL_COMMENT;
					handler.sendMessage(message);
				}
			}
		});

		// The imgs_url string is split into URLs by StringUtil.strToList. A new
		// CommentListGridAdapter is built on each bind, and a white selector is set on the grid.
		if (StringUtil.isNotNull(commentBean.getImgs_url())) {
			holder.gridView.setVisibility(View.VISIBLE);

			List<String> imageUrlsList = StringUtil.strToList(commentBean
					.getImgs_url());
			CommentListGridAdapter commentListGridAdapter = new CommentListGridAdapter(
					context, imageUrlsList);
			holder.gridView.setAdapter(commentListGridAdapter);
			holder.gridView.setSelector(R.color.white);
		} else {
			holder.gridView.setVisibility(View.GONE);
		}

		// ispriv=1 时显示标记
		if (StringUtil.isNotNull(commentBean.getIspriv())
				&& commentBean.getIspriv().equalsIgnoreCase("1")) {
			holder.priTextView.setVisibility(View.VISIBLE);
		} else {
			holder.priTextView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
