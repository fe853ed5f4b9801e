/*
 * Feeds a ListView of search results in which real entries are mixed with section header and
 * footer rows, all told apart by the star code of each SchNewBean. getView picks a row form from
 * that code. Entry codes show a star image or tag, a completion icon, a title and a description,
 * with the search keyword highlighted. getDoWidthText trims long matching text to a window around
 * the first match. Header codes show a section label, and footer codes show a more link. Clicks
 * are forwarded to the registered onItemClickListener, and callers must call notifyDataSetChanged
 * after changing the beans or the keyword, since the adapter never does so itself.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.HighLightKeyWordUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CustomImageSpan;

import com.wei.android.lib.colorview.view.ColorTextView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchAdapter extends BaseAdapter {
    /**
     * Rows in display order, mixing entries with header and footer marker beans. It is created
     * empty in the constructor and filled only through addBeans.
     */
    private List<SchNewBean> schedulebeans;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The search text used to highlight titles and descriptions. When it is null or empty, getView
     * shows the plain text with no highlighting.
     */
    private String searchKeyWord;

    /**
     * Read at click time rather than when the row is bound, so a listener set after rows are drawn
     * still receives their clicks.
     */
    private onItemClickListener listener;

    public ScheduleSearchAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.schedulebeans = new ArrayList<>();
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemMoreClick receives the footer row's star code, for example "sch_bottom", so the caller
     * can tell which section's more link was tapped. onItemListClick receives the entry bean
     * itself.
     */
    public interface onItemClickListener {
        void onItemMoreClick(String star);

        void onItemListClick(SchNewBean item);
    }

    /**
     * Appends after any rows already present. Clear first to replace the results, then call
     * notifyDataSetChanged so the list redraws.
     */
    public void addBeans(List<SchNewBean> list) {
        schedulebeans.addAll(list);
    }

    /**
     * Keeps the list non-null so that getCount, getItem and addBeans can be called afterwards
     * without a null check.
     */
    public void clear() {
        if (schedulebeans == null) {
            schedulebeans = new ArrayList<>();
        } else {
            schedulebeans.clear();
        }
    }

    @Override
    public int getCount() {
        return schedulebeans == null ? 0 : schedulebeans.size();
    }

    @Override
    public SchNewBean getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return schedulebeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a bean when rows are inserted or
        // removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the ViewHolder tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_schedule_search_item, null);
            holder = new ViewHolder();
            holder.tabBarTextView = convertView.findViewById(R.id.search_sch_tabbar_text);
            holder.listItemView = convertView.findViewById(R.id.listItemView);
            holder.moreView = convertView.findViewById(R.id.search_sch_more_text);
            holder.starImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_starImageView);
            holder.starColorTextView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_jishi_tagTextView);
            holder.isEndImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_isendImageView);
            holder.titleTextView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_titleTextView);
            holder.duorenImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_duoren_ImageView);
            holder.xitongrichengImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_xitongricheng_ImageView);
            holder.privateImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_private_ImageView);
            holder.fujianImageView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_tubiao_fujian_ImageView);
            holder.timeTextView = convertView.findViewById(R.id.melvalor_activity_schedule_item_for_sch_timeTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SchNewBean bean = schedulebeans.get(position);
        // A bean with no star code is treated as "b", an ordinary entry, so it never falls into
        // the header and footer branch.
        String star = StringUtil.isNotNull(bean.getStar()) ? bean.getStar() : "b";
        // Only these six codes, compared ignoring case, produce an entry row; every other code
        // goes to the header and footer branch below.
        if (StringUtil.equalsIgnoreCase("a", star) || StringUtil.equalsIgnoreCase("b", star) || StringUtil.equalsIgnoreCase("c", star)
                || StringUtil.equalsIgnoreCase("d", star) || StringUtil.equalsIgnoreCase("R", star) || StringUtil.equalsIgnoreCase("j", star)) {
            holder.tabBarTextView.setVisibility(View.GONE);
            holder.listItemView.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
            // Code "j" shows a coloured text tag filled from getFlaglst and hides both the star
            // and the completion icon. The other entry codes show a star image and the completion
            // icon instead.
            if (StringUtil.equalsIgnoreCase(star, "j")) {
                holder.starColorTextView.setVisibility(View.VISIBLE);
                holder.starImageView.setVisibility(View.GONE);
                holder.isEndImageView.setVisibility(View.GONE);
            } else {
                holder.starColorTextView.setVisibility(View.GONE);
                holder.starImageView.setVisibility(View.VISIBLE);
                holder.isEndImageView.setVisibility(View.VISIBLE);
            }
            if (StringUtil.equalsIgnoreCase(star, "a")) {
                holder.starImageView.setImageResource(R.drawable.star_small_a);
            } else if (StringUtil.equalsIgnoreCase(star, "b")) {
                holder.starImageView.setImageResource(R.drawable.star_small_b);
            } else if (StringUtil.equalsIgnoreCase(star, "c")) {
                holder.starImageView.setImageResource(R.drawable.star_small_c);
            } else if (StringUtil.equalsIgnoreCase(star, "d")) {
                holder.starImageView.setImageResource(R.drawable.star_small_d);
            } else if (StringUtil.equalsIgnoreCase(star, "r")) {
                holder.starImageView.setImageResource(R.drawable.star_small_r);
            } else if (StringUtil.equalsIgnoreCase(star, "j")) {
                holder.starColorTextView.setText(bean.getFlaglst());
            }

            String title = bean.getTitle();
            String titleText = "";
            if (StringUtil.isNotNull(title)) {
                // Tabs and line breaks are removed so the title measures and displays as one run
                // of text. A null title becomes the empty string.
                title = title.replaceAll("\t|\r|\n", "");
                titleText = title;
            }
            // The check image reflects whether the bean counts as finished on its actual date. For
            // code "j" the result is set but not shown, because the icon is hidden.
            if (bean.hasFinished(bean.getActualYMD())) {
                holder.isEndImageView.setImageResource(R.drawable.melvalor_sch_new_select);
            } else {
                holder.isEndImageView.setImageResource(R.drawable.melvalor_sch_new_unselect);
            }

            // The colour is set again on every bind so a recycled row does not keep a colour it
            // had before.
            holder.titleTextView.setTextColor(ContextCompat.getColor(mContext,R.color.color_4a4a4a));
            if (StringUtil.isEmpty(searchKeyWord)) {
                holder.titleTextView.setText(titleText);
            } else {
                // Only the first occurrence is located, and the search is case-sensitive. The
                // index becomes the centre of the window built by getDoWidthText.
                int re = titleText.indexOf(searchKeyWord);
                if (re > -1) {//包含
                    // Each branch sets single-line mode explicitly, because the row may be
                    // recycled from the other branch.
                    holder.titleTextView.setSingleLine(false);
                    // The width budget is the screen width minus 101dp, with the dp value
                    // converted to pixels by DensityUtil.dip2px. Trimmed text is measured against
                    // this width at the view's current text size.
                    int maxWidth = ScreenUtil.getScreenWidth() - DensityUtil.dip2px(101.0F);
                    String doWidthText = getDoWidthText(titleText, searchKeyWord, re, holder.titleTextView.getTextSize(), maxWidth);
                    holder.titleTextView.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, doWidthText, searchKeyWord));
                } else {
                    // Without a match the text is kept whole on one line and cut with an end
                    // ellipsis, yet it is still passed through HighLightKeyWordUtil.
                    holder.titleTextView.setSingleLine(true);
                    holder.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.titleTextView.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, titleText, searchKeyWord));
                }
            }

            // The description goes through the same cleanup, matching and trimming as the title,
            // but it is shown in timeTextView.
            String desc = bean.getDesc();
            String descText = "";
            if (StringUtil.isNotNull(desc)) {
                desc = desc.replaceAll("\t|\r|\n", "");
                descText = desc;
            }
            if (StringUtil.isEmpty(searchKeyWord)) {
                holder.timeTextView.setText(descText);
            } else {
                int re = descText.indexOf(searchKeyWord);
                if (re > -1) {//包含
                    holder.timeTextView.setSingleLine(false);
                    int maxWidth = ScreenUtil.getScreenWidth() - DensityUtil.dip2px(101.0F);
                    String doWidthText = getDoWidthText(descText, searchKeyWord, re, holder.timeTextView.getTextSize(), maxWidth);
                    holder.timeTextView.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, doWidthText, searchKeyWord));
                } else {
                    holder.timeTextView.setSingleLine(true);
                    holder.timeTextView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.timeTextView.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, descText, searchKeyWord));
                }
            }
            // These four flag icons are hidden on every entry row in the search results, whatever
            // flags the bean carries.
            holder.duorenImageView.setVisibility(View.GONE);
            holder.xitongrichengImageView.setVisibility(View.GONE);
            holder.privateImageView.setVisibility(View.GONE);
            holder.fujianImageView.setVisibility(View.GONE);

        } else {
            // Header and footer rows are matched against the raw star code, ignoring case. A top
            // code shows a section label and hides the entry and the more link. A bottom code
            // shows only the more link.
            if (StringUtil.equalsIgnoreCase("sch_top", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.VISIBLE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
                holder.tabBarTextView.setText("日程");
            } else if (StringUtil.equalsIgnoreCase("sch_bottom", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.GONE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.VISIBLE);
            } else if (StringUtil.equalsIgnoreCase("todo_top", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.VISIBLE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
                holder.tabBarTextView.setText("Todo");
            } else if (StringUtil.equalsIgnoreCase("todo_bottom", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.GONE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.VISIBLE);
            } else if (StringUtil.equalsIgnoreCase("jishi_top", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.VISIBLE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
                holder.tabBarTextView.setText("记事");
            } else if (StringUtil.equalsIgnoreCase("jishi_bottom", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.GONE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.VISIBLE);
            } else if (StringUtil.equalsIgnoreCase("annday_top", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.VISIBLE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
                holder.tabBarTextView.setText("纪念日");
            } else if (StringUtil.equalsIgnoreCase("annday_bottom", bean.getStar())) {
                holder.tabBarTextView.setVisibility(View.GONE);
                holder.listItemView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.VISIBLE);
            }
        }

        // New click listeners are attached on every bind so that each one captures this position's
        // bean. A recycled row never fires for the bean it showed before.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemMoreClick(bean.getStar());
                }
            }
        });

        holder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemListClick(bean);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row, stored as the row's tag and reused whenever the
     * row is recycled.
     */
    static class ViewHolder {
        TextView tabBarTextView;
        View listItemView;
        View moreView;

        ImageView starImageView;
        ColorTextView starColorTextView;
        ImageView isEndImageView;

        TextView titleTextView;
        ImageView duorenImageView;
        ImageView xitongrichengImageView;
        ImageView privateImageView;
        ImageView fujianImageView;

        TextView timeTextView;
    }

    /**
     * position must be at least 1; at 0 the list access throws IndexOutOfBoundsException.
     */
    private SchNewBean getPreviousItem(int position) {
        return schedulebeans.get(position - 1);
    }

    // Widens the keyword with surrounding characters until the "..."-framed text no longer fits maxWidth
    private String getDoWidthText(String text, String keyword, int start, float textSize, int maxWidth) {
        // A fresh Paint with only the text size set does the measuring, so the typeface is the
        // Paint default rather than the TextView's.
        Paint p = new Paint();
        p.setTextSize(textSize);
        // The window starts as just the keyword. preCharIndex and nextCharIndex point to the next
        // character to add on the left and on the right, and go out of range once the text runs
        // out on that side.
        int preCharIndex = start - 1;
        int nextCharIndex = start + keyword.length();
        String doText = keyword;
        // Each pass adds at most one character on each side, for at most 200 passes. If the framed
        // text never exceeds maxWidth, the last window is returned without ellipses.
        for (int counter = 0; counter < 200; counter++) {
            String showText;
            if (preCharIndex >= 0) {
                // The "..." marks are added only on sides where text is still left out. When a
                // side reaches the string's edge, its mark is dropped.
                showText = "..." + doText;
            } else {
                showText = doText;
            }
            if (nextCharIndex <= text.length() - 1) {
                showText += "...";
            }
            // The first framing wider than maxWidth is returned, dots included, so the result can
            // be slightly wider than maxWidth. For example, with text "hello world", keyword "wor"
            // at 6 and a small maxWidth, "...wor..." may fit, the window grows to " worl", and
            // "... worl..." may then be the first to overflow.
            if (p.measureText(showText) > maxWidth) {
                doText = showText;
                break;
            }
            if (preCharIndex >= 0) {
                doText = text.charAt(preCharIndex) + doText;
                preCharIndex--;
            }

            if (nextCharIndex <= text.length() - 1) {
                doText = doText + text.charAt(nextCharIndex);
                nextCharIndex++;
            }
        }
        return doText;
    }

    /**
     * Builds a title with trailing icons, one for each flag that is set: meet, system schedule,
     * private, and hasToDo, in that order. It also sets the completion image and title colour from
     * hasFinished.
     */
    private void setIsEndView(final SchNewBean item, ImageView isEndView, TextView titleView) {
        List<CustomImageSpan> icons = new ArrayList<>();
        // 14dp converted to pixels becomes each icon's width and height through setBounds.
        int iconDp = DensityUtil.dip2px(14.0F);
        //多人日程
        if (item.isMeet()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.todo_list_duoren);
            drawable.setBounds(0, 0, iconDp, iconDp);
            CustomImageSpan imageSpan = new CustomImageSpan(drawable, 3);
            icons.add(imageSpan);
        }
        //系统日程通知
        if (item.isSystemSch()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.todo_list_xitongtongbu);
            drawable.setBounds(0, 0, iconDp, iconDp);
            CustomImageSpan imageSpan = new CustomImageSpan(drawable, 3);
            icons.add(imageSpan);
        }
        //私密日程
        if (item.isPrivate()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.todo_list_privtate);
            drawable.setBounds(0, 0, iconDp, iconDp);
            CustomImageSpan imageSpan = new CustomImageSpan(drawable, 3);
            icons.add(imageSpan);
        }
        //带附件
        if (item.hasToDo()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.todo_list_fujian);
            drawable.setBounds(0, 0, iconDp, iconDp);
            CustomImageSpan imageSpan = new CustomImageSpan(drawable, 3);
            icons.add(imageSpan);
        }
        if (item.hasFinished()) {
            isEndView.setImageResource(R.drawable.melvalor_sch_new_select);
            // With no icons, a finished title is struck through from its first to its last
            // character.
            if (icons.size() <= 0) {
                SpannableString spannableString = new SpannableString(item.getTitle());
                int length = spannableString.length();
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();//删除线
                spannableString.setSpan(strikethroughSpan, 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
            } else {
                // Three spaces are added for each icon, plus one at the end. endLength counts
                // them, so endIndex is the length of the title alone.
                String content = item.getTitle();
                int endLength = 0;
                for (int i = 0; i < icons.size(); i++) {
                    content += " ";
                    endLength++;
                    content += " ";
                    endLength++;
                    content += " ";
                    endLength++;
                }
                content += " ";
                endLength += 1;
                int endIndex = content.length() - endLength;
                SpannableString spannableString = new SpannableString(content);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();//删除线
                // Only the title part, from 0 to endIndex, is struck through; the padding that
                // holds the icons is not.
                spannableString.setSpan(strikethroughSpan, 0, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Each icon replaces one space, starting three characters past the title and then
                // every three. For example, title "Abc" with two icons gives content of length 10
                // and endIndex 3, with icons on index 6 and index 9, the final space.
                int index = endIndex + 3;
                for (int i = 0; i < icons.size(); i++) {
                    CustomImageSpan imageSpan = icons.get(i);
                    spannableString.setSpan(imageSpan, index, index + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

                    index += 3;
                }
                titleView.setText(spannableString);
            }
            titleView.setTextColor(ContextCompat.getColor(mContext,R.color.color_9b9b9b));
        } else {
            isEndView.setImageResource(R.drawable.melvalor_sch_new_unselect);
            // Unfinished titles use the same padding and icon layout, but without the
            // strikethrough.
            if (icons.size() <= 0) {
                titleView.setText(item.getTitle());
            } else {
                String content = item.getTitle();

                int endLength = 0;
                for (int i = 0; i < icons.size(); i++) {
                    content += " ";
                    endLength++;
                    content += " ";
                    endLength++;
                    content += " ";
                    endLength++;
                }
                content += " ";
                endLength += 1;
                int endIndex = content.length() - endLength;
                SpannableString spannableString = new SpannableString(content);

                int index = endIndex + 3;
                for (int i = 0; i < icons.size(); i++) {
                    CustomImageSpan imageSpan = icons.get(i);
                    spannableString.setSpan(imageSpan, index, index + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

                    index += 3;
                }
                titleView.setText(spannableString);
            }
            // Finished titles are drawn in color_9b9b9b and unfinished ones in color_4a4a4a, so
            // both branches must set the colour.
            titleView.setTextColor(ContextCompat.getColor(mContext,R.color.color_4a4a4a));
        }

    }

    public String getSearchKeyWord() {
        return searchKeyWord;
    }

    /**
     * Takes effect only on the next bind, so call notifyDataSetChanged after changing it.
     */
    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    /**
     * @return the listener
     */
    public onItemClickListener getListener() {
        return listener;
    }
}
