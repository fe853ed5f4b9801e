/*
 * Shows a list of to-do items for picking one, each row with a checkmark, the first image
 * attachment, a cleaned title and content, and a formatted time. Callers fill the list with
 * addBeans or clear and then refresh it. setSelect toggles the single selection and redraws, and
 * getSelect reads it back. When setSearchKeyWord holds a non-empty keyword, getView highlights it
 * and crops a title or content containing it with getDoWidthText, so the match stays inside the
 * space left beside the picture. Attachments are read per row through AttDao.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ZENTEVIA.RoundedImageView.RoundedImageView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.HighLightKeyWordUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 选择待办
 */
public class TodoSelectAdapter extends BaseAdapter {
    /**
     * Kept so getView can rebuild AttDao if the field is null.
     */
    private Context context;
    /**
     * Backing list; addBeans and clear change it without notifying, so callers call
     * notifyDataSetChanged afterwards.
     */
    private ArrayList<TodoBean> memoBeans;// 待办

    /**
     * Currently chosen item, or null when none; rows are matched against it by pkid.
     */
    private TodoBean selectBean;
    private LayoutInflater mInflater;
    /**
     * Null or empty means plain display; otherwise rows are highlighted and cropped around the
     * keyword.
     */
    private String searchKeyWord;//关键字
    /**
     * Target size in pixels for the thumbnail load: 70dp, converted once in the constructor.
     */
    private int width;
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        TextView title;// 标题
        TextView desc;// 内容
        RoundedImageView tp;// 图片
        TextView tm;
        ImageView select;
    }

    public TodoSelectAdapter(Context context, TodoBean selectBean) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        memoBeans = new ArrayList<TodoBean>();
        attDao = new AttDao(context);
        width = AppUtils.dip2px(70.0F);
        this.selectBean = selectBean;

    }

    /**
     * 截取关键字前后适合显示宽度的文本
     *
     * @param fullText  要匹配的字符串全部文本
     * @param searchKey 要搜索的关键字
     * @param index     要搜索的关键字开始位置
     * @param textSize  实际显示的textview的字体大小
     * @param width     实际显示的textview的宽度
     * @return 返回适合显示的字符串
     */
    private String getDoWidthText(String fullText, String searchKey, int index, float textSize, int width) {
        // Grows a window outward from the match by one character per side per round, wrapping it
        // in "..." on each side that still has unused text, and returns the first wrapped
        // candidate wider than width. Trace for "abcdefg", key "d", index 3, with a wide width:
        // "...d..." fits and the window becomes "cde", then "bcdef", then "abcdefg". There both
        // indices are out of range, so no ellipses are added, nothing grows, and the whole text is
        // returned after the loop.
        Paint paint = new Paint();
        // Caps the rounds at 200, so at most 200 characters are added on each side before the
        // current window is returned without ellipses.
        int num = 200;//寻数次数
        paint.setTextSize(textSize);
        // rightIndex walks leftward from the character before the match and leftIndex walks
        // rightward from the character after it. A negative rightIndex, or a leftIndex past the
        // end, means that side is used up.
        int rightIndex = index - 1;
        int leftIndex = index + searchKey.length();
        String tempStr;
        for (int i = 0; i < num; i++) {
            tempStr = "";
            if (rightIndex >= 0) {
                tempStr = tempStr + "...";
            }
            tempStr = tempStr + searchKey;
            if (leftIndex <= fullText.length() - 1) {
                tempStr = tempStr + "...";
            }
            // The width is measured with the ellipses included, and the first candidate that
            // exceeds it is returned as is, so the result is one step wider than the last
            // candidate that fitted.
            if (paint.measureText(tempStr) > width) {
                searchKey = tempStr;
                break;
            }
            if (rightIndex >= 0) {
                searchKey = fullText.charAt(rightIndex) + searchKey;
                rightIndex--;
            }
            if (leftIndex <= fullText.length() - 1) {
                searchKey = searchKey + fullText.charAt(leftIndex);
                leftIndex++;
            }
        }

        return searchKey;
    }

    /**
     * Looks up image attachments for each row; created in the constructor.
     */
    private AttDao attDao;

    public void addBeans(List<TodoBean> Beans) {
        memoBeans.addAll(Beans);

    }

    public void clear() {
        memoBeans.clear();
    }

    @Override
    public int getCount() {

        return memoBeans.size();
    }

    @Override
    public Object getItem(int position) {

        return memoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public TodoBean getSelect() {
        return selectBean;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Returns null for a position past the list end or for a null item.
        if (memoBeans.size() > position) {
            if (memoBeans.get(position) != null) {
                final TodoBean msg = memoBeans.get(position);
                ViewHolder holder = null;
                // Inflated with a null parent, so the row is built without the parent's layout
                // parameters.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.todo_select_item_layout, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.todo_select_title);
                    holder.tm = (TextView) convertView.findViewById(R.id.todo_select_time);
                    holder.desc = (TextView) convertView.findViewById(R.id.todo_select_desc);
                    holder.select = (ImageView) convertView.findViewById(R.id.todo_select_imageview);
                    holder.tp = (RoundedImageView) convertView.findViewById(R.id.todo_select_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The checkmark shows only on the row whose pkid equals the selected item's; rows
                // are recycled, so both visibilities are set explicitly.
                if (selectBean == null) {
                    holder.select.setVisibility(View.INVISIBLE);
                } else {
                    if (selectBean.getPkid() == msg.getPkid()) {
                        holder.select.setVisibility(View.VISIBLE);
                    } else {
                        holder.select.setVisibility(View.INVISIBLE);
                    }
                }

                if (attDao == null) {
                    attDao = new AttDao(context);
                }
                // Gets this item's attachments under the "vx_todo" key and shows only the first.
                // It loads from the http path through StringUtil.getImageUrl when present,
                // otherwise from the local path, and hides the picture when neither exists or
                // there are no attachments.
                List<AttBean> attBeans = attDao.getAttImgaeList(msg.getPkid(), "vx_todo");
                if (attBeans.size() > 0) {
                    holder.tp.setVisibility(View.VISIBLE);
                    AttBean attBean = attBeans.get(0);
                    if (StringUtil.isNotNull(attBean.getHttp_path())) {
                        GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(),
                                StringUtil.getImageUrl(attBean.getHttp_path(), 0, 0), holder.tp,
                                R.drawable.pic_green_bg,
                                R.drawable.pic_green_bg, width, width);
                    } else if (StringUtil.isNotNull(attBean.getL_path())) {
                        GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(),
                                attBean.getL_path(), holder.tp,
                                R.drawable.pic_green_bg, R.drawable.pic_green_bg, width, width);
                    } else {
                        holder.tp.setVisibility(View.GONE);
                    }
                } else {
                    holder.tp.setVisibility(View.GONE);
                }
                // Tabs, carriage returns and line feeds are removed so the title and content read
                // as one line; a null or empty value becomes "".
                String subject = msg.getBiaoti();
                if (StringUtil.isNotNull(msg.getBiaoti())) {
                    Pattern p = Pattern.compile("\t|\r|\n");
                    Matcher m = p.matcher(subject);
                    subject = m.replaceAll("");
                } else {
                    subject = "";
                }
                String content = msg.getTitle();
                if (StringUtil.isNotNull(msg.getTitle())) {
                    Pattern p1 = Pattern.compile("\t|\r|\n");
                    Matcher m1 = p1.matcher(content);
                    content = m1.replaceAll("");

                } else {
                    content = "";
                }

                // The item's m value is formatted as "yyyy-MM-dd HH:mm" and shown in both display
                // modes.
                String mTm = DateUtil.longToString(String.valueOf(msg.getM()), "yyyy-MM-dd HH:mm");
                // 按照关键字显示
                if (StringUtil.isEmpty(searchKeyWord)) {
                    // Without a keyword both texts are single-line and cut with an ending
                    // ellipsis; this also undoes any multi-line mode a recycled row carries over
                    // from keyword display.
                    holder.title.setSingleLine(true);
                    holder.title.setEllipsize(TextUtils.TruncateAt.END);
                    holder.desc.setSingleLine(true);
                    holder.desc.setEllipsize(TextUtils.TruncateAt.END);
                    holder.tm.setText(mTm);

                    holder.title.setText(subject);
                    holder.desc.setText(content);

                } else {
                    // 关键字高亮颜色 -256 即黄色
                    holder.tm.setText(HighLightKeyWordUtil.getHighLightKeyWord(-256, mTm,
                            searchKeyWord));
                    if (StringUtil.isNotNull(subject)) {
                        // Picture visibility was already decided above, so the width here is the
                        // screen width minus 119dp, minus another 70dp when the picture shows. For
                        // example, a 1080px screen at 3x density gives 1080-357-210=513px.
                        int index = subject.indexOf(searchKeyWord);
                        if (index > -1) {
                            // When the keyword is in the text, multi-line mode lets the cropped
                            // window wrap instead of being cut again.
                            holder.title.setSingleLine(false);
                            int tmp = holder.tp.getVisibility() == View.GONE ? 0 : DensityUtil.dip2px(70.0F);
                            String tmp_text = getDoWidthText(subject, searchKeyWord, index, holder.title.getTextSize(), ScreenUtil.getScreenWidth() - DensityUtil.dip2px(119) - tmp);
                            holder.title.setText(HighLightKeyWordUtil.getHighLightKeyWord(-256, tmp_text, searchKeyWord));
                        } else {
                            // With no match in the title, it is shown single-line with an end
                            // ellipsis but still passed through the highlighter.
                            holder.title.setSingleLine(true);
                            holder.title.setEllipsize(TextUtils.TruncateAt.END);
                            holder.title.setText(HighLightKeyWordUtil.getHighLightKeyWord(-256, subject,
                                    searchKeyWord));
                        }
                    } else {
                        holder.title.setText("");
                    }
                    if (StringUtil.isNotNull(content)) {
                        // Content follows the same rules as the title, using the desc view's own
                        // text size.
                        int index = content.indexOf(searchKeyWord);
                        if (index > -1) {
                            holder.desc.setSingleLine(false);
                            int tmp = holder.tp.getVisibility() == View.GONE ? 0 : DensityUtil.dip2px(70.0F);
                            String tmp_text = getDoWidthText(content, searchKeyWord, index, holder.desc.getTextSize(), ScreenUtil.getScreenWidth() - DensityUtil.dip2px(119) - tmp);
                            holder.desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(-256, tmp_text, searchKeyWord));
                        } else {
                            holder.desc.setSingleLine(true);
                            holder.desc.setEllipsize(TextUtils.TruncateAt.END);
                            holder.desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(-256, content,
                                    searchKeyWord));
                        }
                    } else {
                        holder.desc.setText("");
                    }

                }

                return convertView;
            } else {
                return null;
            }
        }
        return null;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        // The new keyword takes effect on the next redraw; this setter does not call
        // notifyDataSetChanged.
        this.searchKeyWord = searchKeyWord;
    }
    //设置当前选中的对象，如果不是null，就是单选，如果是选同一个就是取消

    public void setSelect(TodoBean selectBean) {
        // A null argument leaves the selection unchanged yet still triggers notifyDataSetChanged.
        if (selectBean != null) {
            if (this.selectBean == null) {
                this.selectBean = selectBean;
            } else {
                if (this.selectBean.getPkid() == selectBean.getPkid()) {
                    this.selectBean = null;
                } else {
                    this.selectBean = selectBean;
                }
            }
        }
        // The redraw makes getView move the checkmark to match the new selection.
        notifyDataSetChanged();
    }
}
