/*
 * Shows pinned group entries in three row layouts: text, file, and one layout for every other
 * type, which shows a picture. getItemViewType picks the layout from each entry's type string.
 * getView uses that same type either to inflate a layout and holder or to take the matching holder
 * from a recycled view, then fills in the sender name and avatar, the formatted pin time and the
 * type's own content. The adapter owns its list: addNoticeBeans appends and clear empties it,
 * without notifying the view.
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
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.bean.GrpTopBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;

public class GrpTopAdapter extends BaseAdapter {
    /**
     * View types must run from 0 to getViewTypeCount() - 1, so these three values line up with the
     * count of 3.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private LayoutInflater mInflater;
    private ArrayList<GrpTopBean> grpTopBeans;

    public GrpTopAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.grpTopBeans = new ArrayList<GrpTopBean>();
    }

    public void addNoticeBeans(ArrayList<GrpTopBean> grpTopBeans) {
        this.grpTopBeans.addAll(grpTopBeans);
    }

    public void clear() {
        this.grpTopBeans.clear();
    }

    @Override
    public int getCount() {
        return grpTopBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return grpTopBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        GrpTopBean item = (GrpTopBean) getItem(position);
        // -1 is the value AdapterView uses for a view type it does not recycle.
        if (null == item) {
            return -1;
        } else if (item.getType().equalsIgnoreCase("TXT")) {
            return TYPE_1;
        } else if (item.getType().equalsIgnoreCase("FILE")) {
            return TYPE_2;
        } else {
            return TYPE_3;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder1 viewHolderOne = null;
        ViewHolder2 viewHolderTwo = null;
        ViewHolder3 viewHolderThree = null;

        if (convertView == null) {
            if (type == TYPE_1) {
                // Inflating against the parent with attachToRoot false applies the layout's root
                // size attributes without adding the view, which ListView does itself.
                convertView = mInflater.inflate(R.layout.collection_my_text, parent,
                        false);
                viewHolderOne = new ViewHolder1();
                viewHolderOne.image = (ImageView) convertView.findViewById(id.collection_text_user_imgview);
                viewHolderOne.name = (TextView) convertView.findViewById(id.collection_text_user_name);
                viewHolderOne.dec = (TextView) convertView.findViewById(id.collection_text_dec);
                viewHolderOne.from = (TextView) convertView.findViewById(id.collection_text_from);
                viewHolderOne.time = (TextView) convertView.findViewById(id.collection_text_time);
                convertView.setTag(viewHolderOne);
            } else if (type == TYPE_2) {
                convertView = mInflater.inflate(R.layout.collection_my_word, parent,
                        false);
                viewHolderTwo = new ViewHolder2();
                viewHolderTwo.image = (ImageView) convertView.findViewById(id.collection_word_user_imgview);
                viewHolderTwo.doc_img = (ImageView) convertView.findViewById(id.collection_word_imgeview);
                viewHolderTwo.name = (TextView) convertView.findViewById(id.collection_word_user_name);
                viewHolderTwo.doc_name = (TextView) convertView.findViewById(id.collection_word_dec);
                viewHolderTwo.from = (TextView) convertView.findViewById(id.collection_word_from);
                viewHolderTwo.time = (TextView) convertView.findViewById(id.collection_word_time);
                convertView.setTag(viewHolderTwo);
            } else if (type == TYPE_3) {
                convertView = mInflater.inflate(R.layout.collection_my_imge, parent,
                        false);
                viewHolderThree = new ViewHolder3();
                viewHolderThree.image = (ImageView) convertView.findViewById(id.collection_image_user_imgview);
                viewHolderThree.collect_img = (ImageView) convertView.findViewById(id.collection_image_imgeview);
                viewHolderThree.name = (TextView) convertView.findViewById(id.collection_image_user_name);
                viewHolderThree.from = (TextView) convertView.findViewById(id.collection_image_from);
                viewHolderThree.time = (TextView) convertView.findViewById(id.collection_image_time);
                convertView.setTag(viewHolderThree);
            }
        } else {
            // ListView only hands back a recycled view of the same view type, so the holder class
            // in the tag matches the branch taken here.
            if (type == TYPE_1) {
                viewHolderOne = (ViewHolder1) convertView.getTag();
            } else if (type == TYPE_2) {
                viewHolderTwo = (ViewHolder2) convertView.getTag();
            } else if (type == TYPE_3) {
                viewHolderThree = (ViewHolder3) convertView.getTag();
            }
        }

        // The entry is read again from the list rather than through getItem; both index the same
        // list.
        final GrpTopBean noticeBean = grpTopBeans.get(position);
        switch (type) {
            case TYPE_1:
                // The from map carries the sender's img and name. An empty img shows person_def;
                // otherwise a 50x50 URL is loaded with default_avatar as placeholder and error
                // image. A null img throws NullPointerException on equalsIgnoreCase.
                String imageurl = (String) noticeBean.getFrom().get("img");
                viewHolderOne.name.setText((CharSequence) noticeBean.getFrom().get("name"));
                if (imageurl.equalsIgnoreCase("")) {
                    viewHolderOne.image.setImageResource(R.drawable.person_def);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageurl, 50, 50), viewHolderOne.image, R.drawable.default_avatar, R.drawable.default_avatar);
                }
                viewHolderOne.time.setText(DateUtil.longToString(noticeBean.getTop_time()));
                viewHolderOne.dec.setText(noticeBean.getMsg());
                break;
            case TYPE_2:
                String imageurlTwo = (String) noticeBean.getFrom().get("img");
                viewHolderTwo.name.setText((CharSequence) noticeBean.getFrom().get("name"));
                if (imageurlTwo.equalsIgnoreCase("")) {
                    viewHolderTwo.image.setImageResource(R.drawable.person_def);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageurlTwo, 50, 50), viewHolderTwo.image, R.drawable.default_avatar, R.drawable.default_avatar);
                }
                viewHolderTwo.time.setText(DateUtil.longToString(noticeBean.getTop_time()));
                // File rows show the original file name where text rows show the message.
                viewHolderTwo.doc_name.setText(noticeBean.getOri_name());

                String doctype = noticeBean.getDoc_type();
                // Document kinds word, excel, ppt and pdf match ignoring case; any other value
                // sets no icon, so the row keeps whatever its layout or a previously recycled row
                // showed.
                if (doctype.equalsIgnoreCase("word")) {
                    viewHolderTwo.doc_img.setImageResource(R.drawable.doc_doc);
                } else if (doctype.equalsIgnoreCase("excel")) {
                    viewHolderTwo.doc_img.setImageResource(R.drawable.doc_xls);
                } else if (doctype.equalsIgnoreCase("ppt")) {
                    viewHolderTwo.doc_img.setImageResource(R.drawable.doc_ppt);
                } else if (doctype.equalsIgnoreCase("pdf")) {
                    viewHolderTwo.doc_img.setImageResource(R.drawable.doc_pdf);
                }
                break;
            case TYPE_3:
                String imageurlThree = (String) noticeBean.getFrom().get("img");
                viewHolderThree.name.setText((CharSequence) noticeBean.getFrom().get("name"));
                if (imageurlThree.equalsIgnoreCase("")) {
                    viewHolderThree.image.setImageResource(R.drawable.person_def);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageurlThree, 50, 50), viewHolderThree.image, R.drawable.default_avatar, R.drawable.default_avatar);
                }
                viewHolderThree.time.setText(DateUtil.longToString(noticeBean.getTop_time()));

                // Picture rows load the entry's getRiak_img value at 150x150 into the large
                // picture view, with the same default image as placeholder and error image.
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(noticeBean.getRiak_img(), 150, 150), viewHolderThree.collect_img, R.drawable.default_avatar, R.drawable.default_avatar);
                break;
        }

        return convertView;
    }


    /**
     * Each holder class caches one layout's views and is stored as the row's tag, so the holder
     * type must match the row's view type.
     */
    public static final class ViewHolder1 {
        ImageView image; // 头像
        TextView name; // 用户名
        TextView dec; // 描述
        TextView time; // 时间
        TextView from; // 来自
    }

    public static final class ViewHolder2 {
        ImageView image; // 头像
        ImageView doc_img; // 文档图片
        TextView name; // 用户名
        TextView doc_name; // 文档名
        TextView time; // 时间
        TextView from; // 来自
    }


    public static final class ViewHolder3 {
        ImageView image; // 头像
        ImageView collect_img; // 收藏图片
        TextView name; // 用户名
        TextView time; // 时间
        TextView from; // 来自
    }

}
