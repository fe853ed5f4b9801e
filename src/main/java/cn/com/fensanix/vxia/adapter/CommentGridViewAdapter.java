/*
 * Shows picture thumbnails for a comment or note as a grid of LocalFile entries, each loaded at a
 * quarter of the screen width. When state is non-zero, each cell shows a delete icon; clicking it
 * posts COMMENT_IMAGE_DEL with the cell position in arg1 to the Handler. When state is 0 the icon
 * is hidden. addBeas appends and refreshes the grid, clear empties it without refreshing, and
 * setState changes the mode for cells bound afterwards.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ZENTEVIA.RoundedImageView.RoundedImageView;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import cn.com.melvalor.baselib.utils.LocalImageHelper.LocalFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论、笔记图片缩略图适配器
 */
public class CommentGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<LocalFile> paths;
	/**
	 * Cell image size in pixels, a quarter of the screen width; a 1080-pixel-wide screen gives 270
	 * for both width and height.
	 */
	private int width = 0;
	private int state = 0; // 0：不显示删除按钮，其他：显示删除按钮
	private Handler handler;

	public static final class ViewHolder {
		RoundedImageView imageView;
		ImageView gridView_del_lay;
	}

	/**
	 * This constructor leaves handler null and state 0, so cells start with the delete icon
	 * hidden.
	 */
	public CommentGridViewAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.paths = new ArrayList<LocalImageHelper.LocalFile>();
		width = ScreenUtil.getScreenWidth(context) / 4;
	}

	public CommentGridViewAdapter(Context context, Handler handler, int state) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.paths = new ArrayList<LocalImageHelper.LocalFile>();
		width = ScreenUtil.getScreenWidth(context) / 4;
		this.state = state;
		this.handler = handler;
	}

	/**
	 * Unlike clear, this calls notifyDataSetChanged, so the grid redraws immediately with the
	 * appended files.
	 */
	public void addBeas(List<LocalFile> newNews) {
		this.paths.addAll(newNews);
		notifyDataSetChanged();
	}

	public void clear() {
		if (paths != null) {
			paths.clear();
		}
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.schview_comment_layout_item, null);
			holder = new ViewHolder();
			holder.imageView = (RoundedImageView) convertView.findViewById(id.gridView_imageview);
			holder.gridView_del_lay = (ImageView) convertView.findViewById(id.gridview_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalFile localFile = paths.get(position);
		// When a thumbnail URI or an original URI is present, the original URI is loaded.
		// Otherwise the HTTP URL is passed through getImageUrl with 0 and 0. If none of the three
		// is set, nothing is loaded and the cell keeps its current image.
		if (StringUtil.isNotNull(localFile.getThumbnailUri())) {
			GlideManager.Companion.getInstance().loadSizedImage(MyApp.getMyApplicationContext(), localFile.getOriginalUri(), holder.imageView,
					R.drawable.default_avatar, R.drawable.default_avatar, width, width);
		} else if (StringUtil.isNotNull(localFile.getOriginalUri())) {
			GlideManager.Companion.getInstance().loadSizedImage(MyApp.getMyApplicationContext(), localFile.getOriginalUri(), holder.imageView,
					R.drawable.default_avatar, R.drawable.default_avatar, width, width);
		} else if (StringUtil.isNotNull(localFile.getHttpUrl())) {
			GlideManager.Companion.getInstance().loadSizedImage(MyApp.getMyApplicationContext(),
					StringUtil.getImageUrl(localFile.getHttpUrl(),0,0), holder.imageView,
					R.drawable.default_avatar, R.drawable.default_avatar, width, width);
		}
		if (state == 0) {
			holder.gridView_del_lay.setVisibility(View.INVISIBLE);
			// Removing the listener keeps a recycled cell that was bound in delete mode from
			// firing a stale click.
			holder.gridView_del_lay.setOnClickListener(null);
		} else {
			holder.gridView_del_lay.setVisibility(View.VISIBLE);
			holder.gridView_del_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = Constants.COMMENT_IMAGE_DEL;
					// position is captured as final at bind time. The adapter does not remove the
					// file itself; the handler's receiver is expected to use arg1 to do that.
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
		}
		return convertView;
	}

	/**
	 * Does not notify the adapter; cells change their delete-icon visibility only when they are
	 * next bound.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
