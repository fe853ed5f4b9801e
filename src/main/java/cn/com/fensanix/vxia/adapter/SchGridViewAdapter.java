/*
 * Fills a grid of square image cells from a list of LocalImageHelper.LocalFile entries. An entry
 * whose original URI equals Constants.SCH_ADD_PICTURE is drawn as an add-picture tile, and every
 * other entry is loaded through GlideManager, using its HTTP URL when present and otherwise its
 * original URI. In image cells a delete button appears when state is non-zero and canEdit is true;
 * pressing it sends a Constants.IMAGE_DEL message carrying the cell position to the handler.
 * Entries are appended with addBeas and removed with clear. The parent must be a MyGridView, whose
 * measuring flag makes getView skip binding.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.ZENTEVIA.RoundedImageView.RoundedImageView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

public class SchGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context        context;
    private List<LocalImageHelper.LocalFile> paths;
    /**
     * Side length of each square cell in pixels: a third of the screen width after a fixed dp
     * margin is taken off.
     */
    private int            width       = 0;
    private Handler handler;
    private int state = 0;   //0:不可编辑
    private boolean canEdit = true;

    public SchGridViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        paths = new ArrayList<LocalImageHelper.LocalFile>();
        // For example, on a 1080-pixel-wide screen where 45dp converts to 135 pixels, the cell
        // side is (1080 - 135) / 3 = 315 pixels; integer division drops any remainder.
        width = (ScreenUtil.getScreenWidth(context) - AppUtils.dip2px(45)) / 3;

    }

    /**
     * The handler receives the delete messages, so it must be non-null whenever state is non-zero
     * and canEdit is true.
     */
    public SchGridViewAdapter(Context context, Handler handler, int state) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        paths = new ArrayList<LocalImageHelper.LocalFile>();
        width = (ScreenUtil.getScreenWidth(context) - AppUtils.dip2px(45)) / 3;
        this.state = state;
        this.handler = handler;

    }

    public SchGridViewAdapter(Context context, Handler handler, int state, boolean canEdit) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        paths = new ArrayList<LocalImageHelper.LocalFile>();
        // A 37dp margin here, instead of 45dp, gives slightly wider cells.
        width = (ScreenUtil.getScreenWidth(context) - AppUtils.dip2px(37)) / 3;
        this.state = state;
        this.handler = handler;
        this.canEdit = canEdit;

    }

    public void setState(int state) {
        // No refresh is triggered here; cells already drawn keep their current delete button until
        // the grid redraws.
        this.state = state;
    }

    public void setCanEdit(boolean canEdit){
        this.canEdit = canEdit;
    }
    public void clear() {
        if (paths != null) {
            // Only empties the list; the grid is not refreshed by this call.
            paths.clear();
        }
    }

    public void addBeas(List<LocalImageHelper.LocalFile> data) {
        paths.addAll(data);
        notifyDataSetChanged();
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.schedule_gridview_layout, null);

            // The size is set only when a view is created; recycled views keep the square size
            // they already have.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(params);

            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.gridView_imageview);
            viewHolder.gridView_del_lay = convertView.findViewById(R.id.gridView_del_lay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The cast requires the parent to be a MyGridView; any other parent throws
        // ClassCastException.
        MyGridView gridView = (MyGridView)parent;
        // While the grid is only measuring, the cell is returned unbound, so no images are loaded
        // during measuring passes.
        if (gridView.isOnMeasure) {
            return convertView;
        }
        final LocalImageHelper.LocalFile localFile = paths.get(position);

        // The add tile never shows a delete button, and its listener is cleared because a recycled
        // view may still carry one from an earlier image.
        if (StringUtil.isNotNull(localFile.getOriginalUri()) && localFile.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE)) {
            viewHolder.imageView.setImageResource(R.drawable.post_add_pic);
            viewHolder.gridView_del_lay.setVisibility(View.INVISIBLE);
            viewHolder.gridView_del_lay.setOnClickListener(null);
        } else {
            if (StringUtil.isNotNull(localFile.getHttpUrl())) {
                // The remote URL goes through StringUtil.getImageUrl and is loaded at width by
                // width, with pic_green_bg used both as placeholder and as error image.
                GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(), StringUtil.getImageUrl(localFile.getHttpUrl(), 0, 0), viewHolder.imageView, R.drawable.pic_green_bg, R.drawable.pic_green_bg, width, width);
            } else {
                GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(), localFile.getOriginalUri(), viewHolder.imageView ,R.drawable.pic_green_bg, R.drawable.pic_green_bg, width, width);
            }
            if (state != 0 && canEdit) {
                viewHolder.gridView_del_lay.setVisibility(View.VISIBLE);
                viewHolder.gridView_del_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        msg.what = Constants.IMAGE_DEL;
                        // The position captured when the cell was bound, so the receiver can tell
                        // which entry was tapped.
                        msg.arg1 = position;
                        handler.sendMessage(msg);

                    }
                });
            } else {
                viewHolder.gridView_del_lay.setVisibility(View.INVISIBLE);
                // Cleared so that a recycled view does not keep a delete action from an editable
                // state.
                viewHolder.gridView_del_lay.setOnClickListener(null);
            }
        }
        return convertView;
    }

    public static final class ViewHolder {

        RoundedImageView imageView;

        RelativeLayout gridView_del_lay;
    }

}
