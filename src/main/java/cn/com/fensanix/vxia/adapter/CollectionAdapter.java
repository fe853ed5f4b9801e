/*
 * Backs the "my collection" list: it keeps a list of CollectionBean items, which addNoticeBeans
 * appends to and clear empties, and draws each item with one of three row layouts. The layout is
 * chosen from the bean's type string. getItemViewType maps "TXT" to the text row, "FILE" to the
 * document row and every other non-null type to the image row. getView uses that one index both to
 * inflate or reuse a row with its matching holder and to fill that row. While filling, it compares
 * the sender and recipient ids with the logged-in user id from MyPreference to choose labels, and
 * loads avatars and pictures through GlideManager. Neither addNoticeBeans nor clear calls
 * notifyDataSetChanged, so the list redraws only when the caller notifies the adapter.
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
import cn.com.fensanix.vxia.bean.CollectionBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;

/**
 * 我的收藏->全部适配器
 */
public class CollectionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list owned by the adapter; rows appear in the order the beans were appended.
     */
    private ArrayList<CollectionBean> collectionBeans;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    /**
     * View-type indices returned by getItemViewType; they must stay within 0..getViewTypeCount()-1
     * (here 0, 1, 2) because the list view uses them to choose which pool of recycled rows to hand
     * back.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;

    /**
     * Holder for the text row, caching the five views looked up at inflation so a recycled row
     * skips findViewById.
     */
    public static final class ViewHolder1 {
        ImageView image;
        TextView name;
        TextView dec;
        TextView from;
        TextView time;
    }

    /**
     * Holder for the document row; it adds the file-name text and the file-type icon.
     */
    public static final class ViewHolder2 {
        ImageView image;
        TextView name;
        TextView doc_name;
        ImageView doc_img;
        TextView from;
        TextView time;
    }

    /**
     * Holder for the image row; collect_img shows the collected picture itself.
     */
    public static final class ViewHolder3 {
        ImageView image;
        TextView name;
        ImageView collect_img;
        TextView from;
        TextView time;
    }

    /**
     * Starts with an empty list, so getCount is 0 until addNoticeBeans is called.
     */
    public CollectionAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.collectionBeans = new ArrayList<CollectionBean>();
    }

    /**
     * Appends newNews to the end without deduplicating, so a bean added twice shows twice; addAll
     * throws on a null list.
     */
    public void addNoticeBeans(ArrayList<CollectionBean> newNews) {
        this.collectionBeans.addAll(newNews);
    }

    /**
     * Empties the list but does not notify, so visible rows stay until the caller refreshes the
     * view.
     */
    public void clear() {
        this.collectionBeans.clear();
    }

    @Override
    public int getCount() {
        return collectionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return collectionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever beans are cleared or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct TYPE_ values that getItemViewType can return.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        CollectionBean myCollectBean = (CollectionBean) getItem(position);
        // The type match ignores case: "TXT" or "txt" gives TYPE_1, "FILE" gives TYPE_2, and
        // anything else, such as "IMG" or an empty string, gives TYPE_3. A null bean gives -1, the
        // value of AdapterView.ITEM_VIEW_TYPE_IGNORE, so such a row is not recycled.
        if (myCollectBean == null) return -1;
        else if (myCollectBean.getType().equalsIgnoreCase("TXT"))
            return TYPE_1;
        else if (myCollectBean.getType().equalsIgnoreCase("FILE"))
            return TYPE_2;
        else
            return TYPE_3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // After the first switch, exactly one holder that matches type is non-null (none in the
        // default case), and the fill switch below reads only that one.
        final ViewHolder1 holder1;
        final ViewHolder2 holder2;
        final ViewHolder3 holder3;

        final View view;
        // The type is computed once and reused by both switches, so the holder that is looked up
        // and the fields that are filled always agree.
        int type = getItemViewType(position);
        // The list view passes back only a row of the same view type, so the tag's holder class
        // matches type. Changing which layout belongs to which type in one switch but not the
        // other would break these casts.
        if (convertView != null) {
            // 如果convertView不为空，通过convertView的tag切换布局
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    holder2 = null;
                    holder3 = null;
                    view = convertView;
                    break;
                case TYPE_2:
                    holder1 = null;
                    holder2 = (ViewHolder2) convertView.getTag();
                    holder3 = null;
                    view = convertView;
                    break;
                case TYPE_3:
                    holder1 = null;
                    holder2 = null;
                    holder3 = (ViewHolder3) convertView.getTag();
                    view = convertView;
                    break;
                default:
                    holder1 = null;
                    holder2 = null;
                    holder3 = null;
                    view = convertView;
                    break;
            }
        } else { // 如果convertView为空，则初始化convertView
            // 加载布局
            switch (type) {
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params and leaves attaching the row to the list.
                case TYPE_1:
                    view = mInflater.inflate(R.layout.collection_my_text, parent,
                            false);
                    holder1 = new ViewHolder1();
                    holder1.image = (ImageView) view
                            .findViewById(id.collection_text_user_imgview);
                    holder1.name = (TextView) view
                            .findViewById(id.collection_text_user_name);
                    holder1.dec = (TextView) view
                            .findViewById(id.collection_text_dec);
                    holder1.from = (TextView) view
                            .findViewById(id.collection_text_from);
                    holder1.time = (TextView) view
                            .findViewById(id.collection_text_time);

                    // Storing the holder as the tag is what lets the convertView branch above
                    // recover it by a cast.
                    view.setTag(holder1);
                    holder2 = null;
                    holder3 = null;
                    break;
                case TYPE_2:
                    view = mInflater.inflate(R.layout.collection_my_word, parent,
                            false);
                    holder2 = new ViewHolder2();
                    holder2.image = (ImageView) view
                            .findViewById(id.collection_word_user_imgview);
                    holder2.doc_img = (ImageView) view
                            .findViewById(id.collection_word_imgeview);
                    holder2.name = (TextView) view
                            .findViewById(id.collection_word_user_name);
                    holder2.doc_name = (TextView) view
                            .findViewById(id.collection_word_dec);
                    holder2.from = (TextView) view
                            .findViewById(id.collection_word_from);
                    holder2.time = (TextView) view
                            .findViewById(id.collection_word_time);

                    view.setTag(holder2);
                    holder1 = null;
                    holder3 = null;
                    break;
                case TYPE_3:
                    view = mInflater.inflate(R.layout.collection_my_imge, parent,
                            false);
                    holder3 = new ViewHolder3();
                    holder3.image = (ImageView) view
                            .findViewById(id.collection_image_user_imgview);
                    holder3.collect_img = (ImageView) view
                            .findViewById(id.collection_image_imgeview);
                    holder3.name = (TextView) view
                            .findViewById(id.collection_image_user_name);
                    holder3.from = (TextView) view
                            .findViewById(id.collection_image_from);
                    holder3.time = (TextView) view
                            .findViewById(id.collection_image_time);

                    view.setTag(holder3);
                    holder1 = null;
                    holder2 = null;
                    break;
                default:
                    holder1 = null;
                    holder2 = null;
                    holder3 = null;
                    view = convertView;
                    break;
            }
        }
        // The bean is read fresh by position, so a recycled row always shows the current item.
        final CollectionBean myCollectBean = collectionBeans.get(position);

        // The login user id is read once per row and compared case-insensitively against sender
        // and recipient ids below.
        String userid = MyPreference.getInstance().getLoginUserId();

        // 根据自定义的Item布局加载布局
        {
            switch (type) {
                // 文本
                case TYPE_1:
                    // Sender details come from getFrom() under the keys "img", "id" and "name";
                    // recipient details come from getTo() under "id" and "name".
                    String avatar = myCollectBean.getFrom().get("img");
                    String fromUserId = myCollectBean.getFrom().get("id");

                    // When the sender is the logged-in user, the row shows "我" instead of the
                    // sender's name.
                    if (fromUserId.equalsIgnoreCase(userid)) {
                        holder1.name.setText("我");
                    } else {
                        holder1.name.setText(myCollectBean.getFrom().get("name"));
                    }

                    // 头像
                    if (avatar.equalsIgnoreCase("")) {
                        holder1.image.setImageResource(R.drawable.person_def);
                    } else {
                        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
                                        avatar, 50, 50), holder1.image,
                                R.drawable.default_avatar, R.drawable.default_avatar);

                    }

                    // Group chats show "来自" plus the recipient's name. Other chats show "与我的会话"
                    // when the recipient is the logged-in user, or else "与" + name + "的会话"; a
                    // recipient named Team gives "与Team的会话".
                    if (myCollectBean.getChattype().equalsIgnoreCase("groupchat")) {
                        holder1.from
                                .setText("来自" + myCollectBean.getTo().get("name"));
                    } else {
                        String toUserId = myCollectBean.getTo().get("id");
                        if (toUserId.equalsIgnoreCase(userid)) {
                            holder1.from.setText("与我的会话");
                        } else {
                            holder1.from.setText("与"
                                    + myCollectBean.getTo().get("name")
                                    + "的会话");
                        }
                    }

                    // The favourite time, a long, is formatted by DateUtil.longToString.
                    holder1.time.setText(DateUtil.longToString(myCollectBean
                            .getFav_time()));
                    holder1.dec.setText(myCollectBean.getMsg());
                    break;
                // The document row repeats the text row's name, avatar, origin and time logic on
                // holder2, then adds the file name and icon.
                case TYPE_2: // 文档
                    String doc_avatar = myCollectBean.getFrom().get("img");
                    String docFromUserId = myCollectBean.getFrom().get("id");
                    if (docFromUserId.equalsIgnoreCase(userid)) {
                        holder2.name.setText("我");
                    } else {
                        holder2.name.setText(myCollectBean.getFrom().get("name"));
                    }

                    // 头像
                    if (doc_avatar.equalsIgnoreCase("")) {
                        holder2.image.setImageResource(R.drawable.person_def);
                    } else {
                        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
                                        doc_avatar, 50, 50), holder2.image,
                                R.drawable.default_avatar, R.drawable.default_avatar);

                    }
                    if (myCollectBean.getChattype().equalsIgnoreCase("groupchat")) {
                        holder2.from
                                .setText("来自" + myCollectBean.getTo().get("name"));
                    } else {
                        String toUserId = myCollectBean.getTo().get("id");
                        if (toUserId.equalsIgnoreCase(userid)) {
                            holder2.from.setText("与我的会话");
                        } else {
                            holder2.from.setText("与"
                                    + myCollectBean.getTo().get("name")
                                    + "的会话");
                        }
                    }

                    holder2.time.setText(DateUtil.longToString(myCollectBean
                            .getFav_time()));
                    // Shows the original file name in place of the text row's message.
                    holder2.doc_name.setText(myCollectBean.getOri_name());

                    //获取文件类型
                    String doc_type = myCollectBean.getDoc_type();
                    // The icon is matched case-insensitively against word, excel, ppt and pdf. No
                    // other value touches doc_img, so that view keeps whatever drawable it already
                    // had.
                    if (doc_type.equalsIgnoreCase("word")) { // word
                        holder2.doc_img.setImageResource(R.drawable.doc_doc);
                    } else if (doc_type.equalsIgnoreCase("excel")) { // excel
                        holder2.doc_img.setImageResource(R.drawable.doc_xls);
                    } else if (doc_type.equalsIgnoreCase("ppt")) {// ppt
                        holder2.doc_img.setImageResource(R.drawable.doc_ppt);
                    } else if (doc_type.equalsIgnoreCase("pdf")) {// pdf
                        holder2.doc_img.setImageResource(R.drawable.doc_pdf);
                    }
                    break;
                // The image row repeats the same sender, avatar, origin and time logic on holder3.
                case TYPE_3: // 图片
                    String image_avatar = myCollectBean.getFrom().get("img"); // 头像
                    String imageFromUserId = myCollectBean.getFrom().get("id");

                    if (imageFromUserId.equalsIgnoreCase(userid)) {
                        holder3.name.setText("我");
                    } else {
                        holder3.name.setText(myCollectBean.getFrom().get("name"));
                    }

                    // 头像
                    if (image_avatar.equalsIgnoreCase("")) {
                        holder3.image.setImageResource(R.drawable.person_def);
                    } else {
                        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
                                        image_avatar, 50, 50), holder3.image,
                                R.drawable.default_avatar, R.drawable.default_avatar);

                    }

                    if (myCollectBean.getChattype().equalsIgnoreCase("groupchat")) {
                        holder3.from
                                .setText("来自" + myCollectBean.getTo().get("name"));
                    } else {
                        String imageToUserId = myCollectBean.getTo().get("id");
                        if (imageToUserId.equalsIgnoreCase(userid)) {
                            holder3.from.setText("与我的会话");
                        } else {
                            holder3.from.setText("与"
                                    + myCollectBean.getTo().get("name")
                                    + "的会话");
                        }
                    }

                    holder3.time.setText(DateUtil.longToString(myCollectBean
                            .getFav_time()));

                    // The collected picture (riak_img) is requested through getImageUrl with 150
                    // and 150 and also falls back to default_avatar.
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(
                                    myCollectBean.getRiak_img(), 150, 150),
                            holder3.collect_img, R.drawable.default_avatar, R.drawable.default_avatar
                    );

                    break;

                default:
                    break;
            }
        }
        return view;
    }

}
