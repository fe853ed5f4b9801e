/*
 * Feeds a list view with schedule rows. In the default mode it also appends two entry rows after
 * them. getCount, getItem and getView all split positions the same way: positions below the
 * schedule count map to list and the rest map to list_temp. When the friend or expired flag is
 * set, only list is shown. getView fills each row's star icon, a title built by setIsEndView with
 * tag icons and a strikethrough for finished items, and a To/From avatar. Tapping the finish icon
 * toggles the done state in CalendarDao on a background thread and drops the row. sort reorders
 * list in place by time or star and records the method used.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.fensanix.vxia.view.CustomImageSpan;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ToDoAdapter extends CustomBaseAdapter {
    /**
     * 排序方式,按时间排序
     */
    public static final int sort_by_time = 1;
    /**
     * 排序方式，按星级排序
     */
    public static final int sort_by_star = 2;
    /**
     * 当前正在使用的排序方式，默认为按时间排序
     */
    private int currentSortMethon = sort_by_time;
    /**
     * When true, hides the entry rows, as isFriendAction does, so getCount and getItem cover list
     * only; it also lets the finish toggle run while in friend mode.
     */
    private boolean isForExpired;
    private boolean isFriendAction;// 是否是「与他人的约会」
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int schpow_friend_for_me;
    /**
     * Holds the reference passed to the constructor, so clear, remove and the finish toggle also
     * change the caller's list.
     */
    private List<SchNewBean> list;
    /**
     * Empty unless the constructor flag was true. getItem returns its beans for the trailing
     * positions, but getView labels those rows by position, not from the beans' fields.
     */
    private List<SchNewBean> list_temp;//「已过期」「已完成」入口项

    /**
     * @param mContext
     * @param list
     * @param is 是否在列表末尾加入「已过期」「已完成」入口项
     */
    public ToDoAdapter(Context mContext, List<SchNewBean> list, boolean is) {
        this.mContext = mContext;
        this.list = list;
        list_temp = new ArrayList<>();
        // The placeholder beans identify themselves by star value, and their titles "1" and "2"
        // follow their order. getItem depends on that order: list_temp index 0 is the next-to-last
        // row.
        if (is) {
            SchNewBean schBean = new SchNewBean();
            schBean.setStar("temp_yiguoqi");
            schBean.setTitle("1");
            list_temp.add(schBean);
            SchNewBean schBean2 = new SchNewBean();
            schBean2.setStar("temp_yiwancheng");
            schBean2.setTitle("2");
            list_temp.add(schBean2);
        }
    }

    /**
     * Appends to the current list and creates one if it is null. It does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    public void addBean(List<SchNewBean> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
    }

    /**
     * Empties the same list object and keeps the entry rows; nothing is redrawn here.
     */
    public void clear() {
        if (this.list != null) {
            this.list.clear();
        }
    }

    @Override
    public int getCount() {
        // Example: 3 schedules plus the two entry rows give a count of 5; setting either mode flag
        // drops it to 3.
        if (isFriendAction || isForExpired) {
            return getListCount();
        } else {
            int count = getListCount();
            if (list_temp != null) {
                count += list_temp.size();
            }
            return count;
        }
    }

    private int getListCount() {
        return list != null ? list.size() : 0;
    }

    public int getCurrentSortMethon() {
        return currentSortMethon;
    }

    @Override
    public Object getItem(int position) {
        if (isFriendAction || isForExpired) {
            if (list == null) {
                return null;
            } else if (position >= 0 && position <= list.size() - 1) {
                return list.get(position);
            } else {
                return null;
            }
        } else {
            if (position < 0) {//参数错误
                return null;
            } else if (position >= 0 && position <= getListCount() - 1) {
                return list.get(position);
            } else if (position <= getCount() - 1) {
                int newPosition = position - getListCount();
                return list_temp.get(newPosition);
            }
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSchpow_friend_for_me() {
        return schpow_friend_for_me;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        // A recycled view brings its HoldView back, so every visibility, text and image set below
        // has to be set again in each branch.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = createView(R.layout.todoadapter);
            holdView.gradeImageView = (ImageView) convertView.findViewById(R.id.todoadapter_grade_imageview);
            holdView.finishedImageView = (ImageView) convertView.findViewById(R.id.todoadapter_finish_imageview);
            holdView.contentTextView = (TextView) convertView.findViewById(R.id.todoadapter_contentTextView);
            holdView.propertyTextView = (TextView) convertView.findViewById(R.id.todoadapter_propertyTextView);
            holdView.propertyCircularImage = (CircularImage) convertView.findViewById(R.id.todoadapter_propertyCircularImage);
            holdView.contentLinearLayout = (LinearLayout) convertView.findViewById(R.id.todoadapter_contentLinearLayout);
            holdView.contentMainRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.todoadapter_contentMainRelativeLayout);
            holdView.content2TextView = (TextView) convertView.findViewById(R.id.todoadapter_content2TextView);
            holdView.arrow2ImageView = (ImageView) convertView.findViewById(R.id.todoadapter_arrow2ImageView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // Restores visibility and background on every call because a recycled row may carry
        // changes from an earlier position.
        convertView.setVisibility(View.VISIBLE);
        holdView.contentMainRelativeLayout.setBackgroundResource(R.drawable.todoadapteritembg);
        boolean hasUser = false;//是否显示关联用户的头像
        final SchNewBean schNewBean;
        // Outside friend and expired modes, positions past the schedule rows are drawn as entry rows.
        // The next-to-last shows 已过期 and the last shows 已完成.
        if ((!isFriendAction && !isForExpired) && position >= getListCount()) {
            // This keyed tag records the row kind for code that reads the view later: 2 for entry
            // rows and 0 for schedule rows.
            convertView.setTag(R.drawable.activity_alarmsond_music_tag, 2);
            holdView.gradeImageView.setVisibility(View.GONE);
            holdView.finishedImageView.setVisibility(View.GONE);
            holdView.propertyTextView.setVisibility(View.GONE);
            holdView.propertyCircularImage.setVisibility(View.GONE);

            holdView.content2TextView.setVisibility(View.VISIBLE);
            holdView.contentTextView.setVisibility(View.GONE);
            holdView.arrow2ImageView.setVisibility(View.VISIBLE);
            // With entry rows present, getCount()-2 is the first entry row and getCount()-1 is the
            // second.
            if (position == getCount() - 2) {
                holdView.content2TextView.setText("已过期");
            } else {
                holdView.content2TextView.setText("已完成");
            }
        } else {
            convertView.setTag(R.drawable.activity_alarmsond_music_tag, 0);
            holdView.finishedImageView.setVisibility(View.VISIBLE);
            holdView.gradeImageView.setVisibility(View.VISIBLE);
            holdView.contentTextView.setVisibility(View.VISIBLE);

            holdView.content2TextView.setVisibility(View.GONE);
            holdView.arrow2ImageView.setVisibility(View.GONE);
            schNewBean = list.get(position);
            String star;
            // A missing star falls back to B, and any value other than A, C or D also shows the B
            // icon.
            if (StringUtil.isNotNull(schNewBean.getStar())) {
                star = schNewBean.getStar();
            } else {
                star = "B";
            }
            if (StringUtil.equalsIgnoreCase(star, "A")) {
                holdView.gradeImageView.setImageResource(R.drawable.star_small_a);
            } else if (StringUtil.equalsIgnoreCase(star, "C")) {
                holdView.gradeImageView.setImageResource(R.drawable.star_small_c);
            } else if (StringUtil.equalsIgnoreCase(star, "D")) {
                holdView.gradeImageView.setImageResource(R.drawable.star_small_d);
            } else {
                holdView.gradeImageView.setImageResource(R.drawable.star_small_b);
            }
            setIsEndView(schNewBean, holdView.finishedImageView, holdView.contentTextView);
            // A row whose owner id is positive and differs from the logged-in user shows "To" with
            // that contact's avatar. The contact is looked up by StringUtil.getHXId of the id, and
            // no avatar is loaded when the contact is absent.
            if (schNewBean.getUserid() > 0 && !StringUtil.equalsIgnoreCase(
                    MyPreference.getInstance().getLoginUserId(), schNewBean.getUserid() + "")) {
                hasUser = true;
                holdView.propertyTextView.setText("To");
                final Map<String, User> contactList =
                        MyApp.getMyApp().getContactList();
                User user = null;
                if (contactList != null) {
                    String hxstrid = StringUtil.getHXId(schNewBean.getUserid() + "");
                    user = contactList.get(hxstrid);
                }
                if (user != null) {
                    GlideManager.Companion.getInstance().loadWithCallback(
                            StringUtil.getImageUrl(user.getAvatar(), 100, 100),
                            holdView.propertyCircularImage, R.drawable.default_avatar,
                            R.drawable.default_avatar);
                }
            }
            // The sender JSON is read after the owner check, so a sender with a non-empty id
            // replaces the "To" label with "From" and loads the sender's img avatar.
            String sender = schNewBean.getSender();
            if (StringUtil.isNotNull(sender)) {
                JSONObject jobj = JSON.parseObject(sender);
                if (jobj != null) {
                    if (StringUtil.isNotNull(jobj.getString("id"))) {
                        String img = jobj.getString("img");
                        hasUser = true;
                        holdView.propertyTextView.setText("From");
                        GlideManager.Companion.getInstance().loadWithCallback(
                                StringUtil.getImageUrl(img, 100, 100),
                                holdView.propertyCircularImage, R.drawable.default_avatar,
                                R.drawable.default_avatar);
                    }
                }
            }
            // The label and avatar are shown only when either branch above set hasUser.
            if (hasUser) {
                holdView.propertyTextView.setVisibility(View.VISIBLE);
                holdView.propertyCircularImage.setVisibility(View.VISIBLE);
            } else {
                holdView.propertyTextView.setVisibility(View.GONE);
                holdView.propertyCircularImage.setVisibility(View.GONE);
            }
            holdView.finishedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing in friend mode unless the expired flag is also set.
                    if (isFriendAction && !isForExpired) {
                        return;
                    }
                    String id = schNewBean.getId();
                    // Toggles the done flag: 1 becomes 0 and any other value becomes 1. id and
                    // isend are held in locals so the background task sees fixed values.
                    int isend = schNewBean.getIsend() == 1 ? 0 : 1;
                    new ThreadManager.MyCommonThread() {
                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();
                            CalendarDao.getInstance().updateIsend(id, isend, false, false);
                        }
                    }.start();
                    // The row is removed and the list redrawn at once, without waiting for the
                    // database write on the other thread.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });

        }

        return convertView;
    }

    public boolean isForExpired() {
        return isForExpired;
    }

    public boolean isFriendAction() {
        return isFriendAction;
    }

    /**
     * Removes an entry from list by index and redraws; a position outside 0 to getCount()-1 is
     * ignored.
     */
    public void remove(int position) {
        if (getCount() > 0 && position >= 0 && position <= getCount() - 1) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setForExpired(boolean isForExpired) {
        this.isForExpired = isForExpired;
    }

    public void setFriendAction(boolean isFriendAction) {
        this.isFriendAction = isFriendAction;
    }

    public void setSchpow_friend_for_me(int schpow_friend_for_me) {
        this.schpow_friend_for_me = schpow_friend_for_me;
    }

    /**
     * Collects one 14dp image span for each tag the bean has (meeting, system sync, private,
     * to-do). It then sets the finish icon, the title text and the text color according to
     * hasFinished. Tag icons are placed on a run of spaces after the title.
     */
    private void setIsEndView(final SchNewBean schNewBean, ImageView finishedImageView, TextView contentTextView) {
        List<Object> imageSpanList = new ArrayList<>();
        // Converts 14dp to pixels once so every tag icon gets the same square bounds.
        int px = DensityUtil.dip2px(14);
        // 加入标签
        if (schNewBean.isMeet()) {
            Drawable duoren = mContext.getResources().getDrawable(R.drawable.todo_list_duoren);
            duoren.setBounds(0, 0, px, px);
            CustomImageSpan span = new CustomImageSpan(duoren, 3);
            imageSpanList.add(span);
        }
        if (schNewBean.isSystemSch()) {
            Drawable tongbu = mContext.getResources().getDrawable(R.drawable.todo_list_xitongtongbu);
            tongbu.setBounds(0, 0, px, px);
            CustomImageSpan span = new CustomImageSpan(tongbu, 3);
            imageSpanList.add(span);
        }
        if (schNewBean.isPrivate()) {
            Drawable simadr = mContext.getResources().getDrawable(R.drawable.todo_list_privtate);
            simadr.setBounds(0, 0, px, px);
            CustomImageSpan span = new CustomImageSpan(simadr, 3);
            imageSpanList.add(span);
        }
        if (schNewBean.hasToDo()) {
            Drawable mfujian = mContext.getResources().getDrawable(R.drawable.todo_list_fujian);
            mfujian.setBounds(0, 0, px, px);
            CustomImageSpan span = new CustomImageSpan(mfujian, 3);
            imageSpanList.add(span);
        }


        // 状态 完成或没完成(finishedImageView)
        if (schNewBean.hasFinished()) {
            finishedImageView.setImageResource(R.drawable.melvalor_sch_new_select);
            if (imageSpanList.size() <= 0) {
                SpannableString spannableString = new SpannableString(schNewBean.getTitle());
                int startIndex = spannableString.length();
                StrikethroughSpan span = new StrikethroughSpan();
                spannableString.setSpan(span, 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentTextView.setText(spannableString);
            } else {
                // 加标签
                StringBuilder sb = new StringBuilder(String.valueOf(schNewBean.getTitle()));
                // The padding length works out to 3n+1 for n tags. Example: title "Ab" with two
                // tags gives len 7, a 9-character string and startIndex 2. The icons land on
                // indices 5 and 8, and the strikethrough covers indices 0 to 2, which is the title
                // only.
                int len = (imageSpanList.size() - 1) * 2 + 3 + imageSpanList.size();
                for (int i = 0; i < len; i++) {
                    sb.append(" ");
                }
                String tag = sb.toString();
                int startIndex = tag.length() - len;

                SpannableString spannableString = new SpannableString(tag);
                // 删除线
                int secondIndex = startIndex + 3;
                spannableString.setSpan(new StrikethroughSpan(), 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                for (int i = 0; i < imageSpanList.size(); i++) {
                    spannableString.setSpan(imageSpanList.get(i), secondIndex, secondIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    // Each icon replaces a single space, three characters after the previous icon.
                    secondIndex += 3;
                }
                contentTextView.setText(spannableString);
            }
            contentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_9b9b9b));
        } else {
            finishedImageView.setImageResource(R.drawable.melvalor_sch_new_unselect);
            if (imageSpanList.size() <= 0) {
                contentTextView.setText(schNewBean.getTitle());
            } else {
                // 加标签
                StringBuilder sb = new StringBuilder(String.valueOf(schNewBean.getTitle()));
                // Same layout as the finished branch, but without the strikethrough.
                int len = (imageSpanList.size() - 1) * 2 + 3 + imageSpanList.size();
                for (int i = 0; i < len; i++) {
                    sb.append(" ");
                }
                String tag = sb.toString();
                int startIndex = tag.length() - len;

                SpannableString spannableString = new SpannableString(tag);
                int secondIndex = startIndex + 3;
                for (int i = 0; i < imageSpanList.size(); i++) {
                    spannableString.setSpan(imageSpanList.get(i), secondIndex, secondIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    secondIndex += 3;
                }
                contentTextView.setText(spannableString);
            }
            contentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a));
        }

    }

    /**
     * 对list进行排序
     *
     * @param sortMethon
     *            见本类中 sort_by_*
     */
    public List<SchNewBean> sort(final int sortMethon) {
        return sort(list, sortMethon);
    }

    /**
     * 对list进行排序
     *
     * @param sortMethon
     *            见本类中 sort_by_*
     * @param list
     * @return 排好序的list
     */
    public List<SchNewBean> sort(List<SchNewBean> list, final int sortMethon) {
        // A null or empty list is returned untouched, and currentSortMethon keeps its old value.
        if (list != null && list.size() > 0) {
            this.currentSortMethon = sortMethon;
            // Collections.sort is stable, so an unknown sort method, whose comparator returns 0
            // for every pair, leaves the order unchanged.
            Collections.sort(list, new Comparator<SchNewBean>() {
                @Override
                public int compare(SchNewBean model1, SchNewBean model2) {
                    if (sortMethon == sort_by_time) {
                        // Time order is descending: a bean with M 9 comes before one with M 5.
                        long time1 = model1.getM();
                        long time2 = model2.getM();
                        if (time1 > time2) {
                            return -1;
                        } else if (time1 < time2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else if (sortMethon == sort_by_star) {
                        // Null stars are written back as "" on the beans themselves, so they sort
                        // before any letter. Letters compare ignoring case, so A comes first.
                        if (StringUtil.isNull(model1.getStar())) {
                            model1.setStar("");
                        }
                        if (StringUtil.isNull(model2.getStar())) {
                            model2.setStar("");
                        }
                        return model1.getStar().compareToIgnoreCase(model2.getStar());
                    }
                    return 0;
                }
            });
        }
        return list;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    class HoldView {
        ImageView gradeImageView;// 显示星级的图片
        ImageView finishedImageView;// 完成与没完成的图片
        TextView contentTextView;// 显示内容的
        TextView propertyTextView;// 显示属性的
        CircularImage propertyCircularImage;// 显示to 谁的
        LinearLayout contentLinearLayout;// 内容和属性父布局
        RelativeLayout contentMainRelativeLayout;// 内容和属性总的父布局

        TextView content2TextView;// 显示其他的
        ImageView arrow2ImageView;// 显示箭头
    }
}
