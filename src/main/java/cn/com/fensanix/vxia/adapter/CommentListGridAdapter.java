/*
 * Shows a grid of image paths, loading each cell through GlideManager or showing the default
 * avatar when the path is empty. Tapping any cell opens ShowPicActivity with every path in the
 * grid and the index of the tapped cell. The adapter holds its own copy of the path list, which
 * addBeas extends and clear empties.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ZENTEVIA.RoundedImageView.RoundedImageView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.ShowPicActivity;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentListGridAdapter extends BaseAdapter {
	private List<String> paths;
	private Context context;
	private LayoutInflater mInflater;

	public CommentListGridAdapter(Context context, List<String> paths) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// The caller's list is copied here, so later changes to that list do not reach the grid;
		// only addBeas and clear change what is shown.
		this.paths = new ArrayList<>();
		this.paths.addAll(paths);
	}

	public void addBeas(List<String> paths) {
		this.paths.addAll(paths);
		notifyDataSetChanged();
	}

	/**
	 * Unlike addBeas, clear does not call notifyDataSetChanged, so the grid keeps its old cells
	 * until the caller notifies.
	 */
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
		// Every item reports id 0, so the id cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.schview_comment_layout_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = view.findViewById(R.id.gridView_imageview);
			viewHolder.gridView_del_lay = view.findViewById(R.id.gridview_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// An empty path still takes a cell and shows the default avatar; that avatar is also the
		// placeholder and error image for the Glide load.
		if (StringUtil.isNull(paths.get(position))) {
			viewHolder.imageView.setImageResource(R.drawable.default_avatar);
		} else {

			GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(paths.get(position)),
					viewHolder.imageView, R.drawable.default_avatar, R.drawable.default_avatar);
		}
		// Set on every bind, so recycled cells also keep the delete icon hidden.
		viewHolder.gridView_del_lay.setVisibility(View.GONE);
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture list is built when the cell is tapped, not when it is bound, so it
				// holds the paths present at tap time, empty ones included.
				ArrayList<LocalImageHelper.LocalFile> pictures_list = new ArrayList<>();
				for (String _path : paths) {
					LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
					localFile.setHttpUrl(_path);
					pictures_list.add(localFile);
				}
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("pictures_ls", pictures_list);
				// Because the full list is passed, index equals the tapped grid position; for
				// example, tapping the third cell sends index 2.
				intent.putExtra("index", position);
				intent.putExtra("isShow", 0);
				context.startActivity(intent);
			}
		});
		return view;
	}

	public static final class ViewHolder {
		RoundedImageView imageView;
		ImageView gridView_del_lay;
	}
}
