/*
 * Lists shared documents as rows with a type icon, name, size, upload time and source
 * conversation. The rows live in an internal list filled by addNoticeBeans and emptied by clear,
 * and getView binds either a recycled or a newly inflated row through a ViewHolder. Nothing here
 * notifies the list view of changes, so callers refresh it after changing the data.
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
import cn.com.fensanix.vxia.bean.DocBean;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;

public class MyWordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<DocBean> docBeans;

    public MyWordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        docBeans = new ArrayList<DocBean>();
    }

    public void addNoticeBeans(ArrayList<DocBean> beans) {
        docBeans.addAll(beans);
    }

    public void clear() {
        docBeans.clear();
    }

    @Override
    public int getCount() {
        return docBeans.size();
    }

    @Override
    public Object getItem(int position) {

        return docBeans.get(position);
    }

    @Override
    public long getItemId(int arg0) {

        // The position doubles as the row id.
        return arg0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // Positions beyond the list, or holding a null bean, get a null view.
        if (docBeans.size() > pos && docBeans.get(pos) != null) {

            final DocBean docbean = docBeans.get(pos);
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.my_word_veiw, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.my_word_view_imgview);
                holder.name = (TextView) convertView.findViewById(R.id.my_word_view_name);
                holder.size = (TextView) convertView.findViewById(R.id.my_word_view_size);
                holder.from = (TextView) convertView.findViewById(R.id.my_word_view_from);
                holder.time = (TextView) convertView.findViewById(R.id.my_word_view_time);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            if (docbean != null) {
                holder.name.setText(docbean.getDoc_name());
                // The size string is run through StringUtil.parseLong and shown as a plain number
                // with no unit.
                holder.size.setText(""+StringUtil.parseLong(docbean.getSize()));
                holder.time.setText(DateUtil.longToString(docbean.getUp_time()));
                // "group" uploads show the room name alone; any other upload type shows it as
                // "conversation with <name>".
                if(docbean.getUp_type().equalsIgnoreCase("group")){
                    holder.from.setText((CharSequence) docbean.getRoom().get("name"));
                } else {
                    // The name is cast to String and concatenated, so a missing name appears as
                    // the text "null" inside the label.
                    String roomName = (String) docbean.getRoom().get("name");
                    holder.from.setText("与"+roomName+"的会话");
                }

                // Matching is case-insensitive against four types; any other type sets no image,
                // so the row keeps whatever its view last showed.
                String type = docbean.getDoc_type();
                if(type.equalsIgnoreCase("word")){
                    holder.image.setImageResource(R.drawable.doc_doc);
                }else if(type.equalsIgnoreCase("excel")){
                    holder.image.setImageResource(R.drawable.doc_xls);
                }else if(type.equalsIgnoreCase("ppt")){
                    holder.image.setImageResource(R.drawable.doc_ppt);
                }else if(type.equalsIgnoreCase("pdf")){
                    holder.image.setImageResource(R.drawable.doc_pdf);
                }
            }
            return convertView;
        }
        return null;
    }

    /**
     * Child views are found once at inflation and kept in the row's tag.
     */
    public static final class ViewHolder {
        TextView name;
        TextView from;
        TextView time;
        TextView size;
        ImageView image;
    }
}
