package cn.com.fensanix.vxia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.activity.FinishedToDo2Activity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.ToDo2DetailActivity;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.ToDo2Manager;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表listview适配器
 *
 */
public class ToDolistAdapter extends BaseAdapter {
    /**
     * Caches one row's child views in the row's tag so a recycled convertView skips the
     * findViewById lookups; every field is filled once, when the row is first inflated.
     */
    public static final class ViewHolder {
        TextView contentTextView;
        TextView fromNowCountTextView;
        TextView expiredTextview;
        TextView extraTextView;
        ImageView starImageView;
        LinearLayout moreLinearLayout;
        LinearLayout allLinearLayout;
        LinearLayout todoListLayout;
        ImageView moreImageView;
        ImageView isend_imageview;
        LinearLayout isend_layout;
    }

    private LayoutInflater mInflater;

    /**
     * Rows in display order; getCount, getItem and getView index only this list, and removeBeans
     * keeps it in step with the two lists below.
     */
    private ArrayList<Todo2Bean> todoList;

    private ArrayList<Todo2Bean> todoFinishedList;

    private ArrayList<Todo2Bean> todoUnFinishedList;

    private Context context;
    private Handler mHandler;

    /**
     * Created lazily by the first action that writes the done state or deletes, then reused for
     * later ones.
     */
    private Todo2Dao todo2Dao;

    /**
     * When true, every normal row is drawn as finished, with a struck-through grey title and no
     * day count.
     */
    private boolean showOffDay = false;

    private String sortBy = "1";

    /**
     * Starts with three empty lists, so getCount is 0 until addBeans or addFinishBeans is called.
     */
    public ToDolistAdapter(Context context, Handler handler) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        todoList = new ArrayList<Todo2Bean>();

        todoFinishedList = new ArrayList<Todo2Bean>();
        todoUnFinishedList = new ArrayList<Todo2Bean>();

        mHandler = handler;
    }

    /**
     * Sorts the incoming batch with the current sortBy, so setSortBy must come first to affect it,
     * then appends it to both the unfinished list and the display list. A null result from the
     * sort becomes an empty list and adds nothing; calling twice appends twice, with no check on
     * pkids.
     */
    public void addBeans(ArrayList<Todo2Bean> todoList2) {
        todoList2 = ToDo2Manager.INSTANCE.sortTodoList(todoList2, sortBy);
        if (todoList2 == null) {
            todoList2 = new ArrayList<Todo2Bean>();
        }
        todoUnFinishedList.addAll(todoList2);
        this.todoList.addAll(todoList2);
    }

    public void addFinishBeans(ArrayList<Todo2Bean> todos) {
        if (todos != null) {
            todoFinishedList.addAll(todos);
            todoList.addAll(todos);
        }
    }

    /**
     * 设置弹出阴影
     *
     * @param alpha
     */
    public void backgroundAlpha(Context mContext, float alpha) {
        // Dims or restores the host window by setting the alpha of its layout attributes, e.g.
        // 0.6f while the pop-up shows and 1f after it closes. The context is cast to
        // FinishedToDo2Activity when sortBy is "4" and to MainActivity otherwise, so it must be
        // that type or the cast throws ClassCastException; null returns with no change.
        if (mContext == null) {
            return;
        }
        Activity mActivity = null;
        if (sortBy.equals("4")) {
            mActivity = (FinishedToDo2Activity) mContext;
        } else {
            mActivity = (MainActivity) mContext;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Empties all three lists together so they stay consistent; it does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    public void clear() {
        todoList.clear();

        todoFinishedList.clear();
        todoUnFinishedList.clear();
    }

    @Override
    public int getCount() {
        return todoList.size();
    }

    @Override
    public Object getItem(int position) {
        return todoList.get(position);
    }

    /**
     * Uses the position as the id, so an item's id changes when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * Returns a new shallow copy: changing the returned list leaves the adapter alone, but the
     * beans themselves are shared; the two getters below work the same way.
     */
    public ArrayList<Todo2Bean> getTodoFinishedList() {
        ArrayList<Todo2Bean> al = new ArrayList<Todo2Bean>();
        al.addAll(todoFinishedList);
        return al;
    }

    public ArrayList<Todo2Bean> getTodoList() {
        ArrayList<Todo2Bean> al = new ArrayList<Todo2Bean>();
        al.addAll(todoList);
        return al;
    }

    public ArrayList<Todo2Bean> getTodoUnFinishedList() {
        ArrayList<Todo2Bean> al = new ArrayList<Todo2Bean>();
        al.addAll(todoUnFinishedList);
        return al;
    }

    /**
     * Binds one row. Rows whose actionTag is set are section rows that show only extraTextView.
     * All others show the to-do layout with title, checkbox, star and day count, and get three
     * click listeners that capture this position and bean at bind time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflated with a null parent, so the item root's layout params are not resolved against
        // the ListView; a new holder is then stored as the tag for reuse.
        if (convertView == null) {
            // 根据自定义的Item布局加载布局
            convertView = mInflater.inflate(R.layout.activity_todo2_list_item, null);

            holder = new ViewHolder();

            holder.contentTextView = (TextView) convertView
                    .findViewById(id.activity_todo2_list_item_content_TextView);
            holder.fromNowCountTextView = (TextView) convertView
                    .findViewById(id.activity_todo2_list_item_fromnow_TextView);
            holder.expiredTextview = (TextView) convertView
                    .findViewById(id.activity_todo2_list_item_expired_textview);
            holder.starImageView = (ImageView) convertView.findViewById(id.activity_todo2_list_item_star_ImageView);
            holder.moreLinearLayout = (LinearLayout) convertView
                    .findViewById(id.activity_todo2_list_item_more_LinearLayout);
            holder.moreImageView = (ImageView) convertView.findViewById(id.activity_todo2_list_item_more_ImageView);
            holder.allLinearLayout = (LinearLayout) convertView
                    .findViewById(id.activity_todo2_list_item_all_LinearLayout);
            holder.extraTextView = (TextView) convertView
                    .findViewById(id.activity_todo2_list_item_descTextView);
            holder.todoListLayout = (LinearLayout) convertView.findViewById(id.todo_list_layout);

            holder.isend_imageview = (ImageView) convertView
                    .findViewById(id.activity_todo2_list_item_isend_ImageView);
            holder.isend_layout = (LinearLayout) convertView.findViewById(id.activity_todo2_list_item_isend_layout);

            // 缓存视图
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes are reapplied on every bind because a recycled row may carry sizes from the other
        // setting; the large setting adds 2 dip to each of the four labels, e.g. title 14 to 16.
        if (MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false)) {
            holder.extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            holder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            holder.expiredTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.fromNowCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        } else {
            holder.extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            holder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.expiredTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            holder.fromNowCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }

        final ViewHolder finalHolder = holder;
        final Todo2Bean bean = todoList.get(position);
        // actionTag "1" makes a heading labelled finished and "2" a footer that opens
        // FinishedToDo2Activity; any other non-empty tag still hides the to-do layout but leaves
        // the text as the recycled view had it.
        if (StringUtil.isNotNull(bean.getActionTag())) {
            holder.extraTextView.setVisibility(View.VISIBLE);
            holder.todoListLayout.setVisibility(View.GONE);
            if ("1".equals(bean.getActionTag())) {
                holder.extraTextView.setText("已完成");
                holder.extraTextView.setTextColor(context.getResources().getColor(R.color.color_32afff));
                holder.extraTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                holder.extraTextView.setPadding(DensityUtil.dip2px(context, 17), 0, 0,
                        DensityUtil.dip2px(context, 10));
                holder.extraTextView.setClickable(true);
                holder.extraTextView.setBackgroundResource(R.drawable.melvalor_activity_schedule_item_head_bg);

            } else if ("2".equals(bean.getActionTag())) {
                holder.extraTextView.setText("查看更多已完成待办");
                holder.extraTextView.setTextColor(context.getResources().getColor(R.color.sidebar_text_color));
                holder.extraTextView.setGravity(Gravity.CENTER);

                holder.extraTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, FinishedToDo2Activity.class));
                    }
                });
            }
        } else {
            holder.extraTextView.setVisibility(View.GONE);
            holder.todoListLayout.setVisibility(View.VISIBLE);
            // In this mode only the title and its colour are set; the checkbox and star images are
            // left as they are.
            if (showOffDay) {
                // 如果是显示已完成
                if (StringUtil.isNotNull(bean.getTitle())) {
                    // The span runs from 0 to the title's length, exclusive at both ends, so text
                    // typed next to it would not inherit the strike.
                    SpannableString spanString = new SpannableString(bean.getTitle());
                    StrikethroughSpan span = new StrikethroughSpan();
                    spanString.setSpan(span, 0, bean.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentTextView.setTextColor(context.getResources().getColor(R.color.textcolor_9));
                    holder.contentTextView.setText(spanString);
                } else {
                    holder.contentTextView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_6));
                    holder.contentTextView.setText("");
                }
            } else {
                // 如果是显示未完成
                if (StringUtil.isNotNull(bean.getIsend()) && "2".equals(bean.getIsend())) {
                    // A null title becomes an empty string here, so the span covers 0 to 0 and the
                    // row still renders.
                    SpannableString spanString =
                        new SpannableString(bean.getTitle() != null ? bean.getTitle() : "");
                    StrikethroughSpan span = new StrikethroughSpan();
                    spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentTextView.setTextColor(context.getResources().getColor(R.color.textcolor_9));
                    holder.contentTextView.setText(spanString);
                } else {
                    holder.contentTextView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_6));
                    holder.contentTextView.setText(bean.getTitle() != null ? bean.getTitle() : "");
                }

                // The checkbox image uses the same isend "2" test as the title style, so the two
                // always agree.
                if (StringUtil.isNotNull(bean.getIsend()) && "2".equals(bean.getIsend())) {
                    holder.isend_imageview.setImageResource(R.drawable.melvalor_sch_isend_select);
                } else {
                    holder.isend_imageview.setImageResource(R.drawable.melvalor_sch_isend_unselect);
                }

                // 如果星标为空，显示未标星图标
                if (StringUtil.isNull(bean.getStar())) {
                    holder.starImageView.setImageResource(R.drawable.todo_unstar);
                } else {
                    holder.starImageView.setImageResource(R.drawable.todo_star);
                }
            }

            // 待办的剩余天数
            if ((!StringUtil.isNotNull(bean.getEtm()) || showOffDay) || (StringUtil.isNotNull(bean.getIsend())
                && "2".equals(bean.getIsend()))) {
                // 如果没有截止时间，或者是显示已完成，或者勾选标记为完成的，隐藏剩余天数和已逾期
                holder.fromNowCountTextView.setVisibility(View.GONE);
                holder.expiredTextview.setVisibility(View.GONE);
            } else {
                // That exact value hides both labels, just like a missing deadline. Any other
                // negative count, e.g. -3, shows the expired label. Zero reads today, 1 reads
                // tomorrow, and larger counts print the number followed by 天, e.g. 5 gives 5天.
                if (bean.getFromNowCountDays() == -2147483647) {
                    holder.fromNowCountTextView.setVisibility(View.GONE);
                    holder.expiredTextview.setVisibility(View.GONE);
                } else if (bean.getFromNowCountDays() < 0) {
                    holder.fromNowCountTextView.setVisibility(View.GONE);
                    holder.expiredTextview.setVisibility(View.VISIBLE);
                } else {
                    holder.fromNowCountTextView.setVisibility(View.VISIBLE);
                    holder.expiredTextview.setVisibility(View.GONE);
                    if (bean.getFromNowCountDays() == 0) {
                        holder.fromNowCountTextView.setText("今天");
                    } else if (1 == bean.getFromNowCountDays()) {
                        holder.fromNowCountTextView.setText("明天");
                    } else {
                        holder.fromNowCountTextView.setText(bean.getFromNowCountDays() + "天");
                    }
                }
            }

            /**
             * 更多弹出窗
             */
            holder.moreLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_listview_more_popview(context, finalHolder.moreImageView, todoList, position);
                }
            });

            holder.allLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(
                        new Intent(context, ToDo2DetailActivity.class).putExtra("todo2_pkid", ((Todo2Bean)bean).getPkid()));
                }
            });

            // Toggles the done flag. Going from isend "2" back to "1" also removes the row from
            // this adapter, while marking done keeps it in the lists. Either way the bean is
            // updated in memory and then queued for upload as save_todo2.
            holder.isend_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtil.isNotNull(bean.getIsend()) && "2".equals(bean.getIsend())) {
                        if (todo2Dao == null) {
                            todo2Dao = new Todo2Dao(context);
                        }
                        if (todoList == null) {
                            return;
                        }
                        // The position was captured when the row was bound; this check stops an
                        // index past the end after earlier removals, and returning here also skips
                        // the upload below.
                        if (position < 0 || position > todoList.size() - 1) {
                            return;
                        }
                        // The bean was captured at bind time, so it and its pkid stay usable after
                        // removeBeans drops it from the lists.
                        int todoPkid = bean.getPkid();
                        removeBeans(position);
                        // Writes isend "1" with the current time in milliseconds as a string; the
                        // bean is then set to match so the queued copy carries the same state.
                        todo2Dao.updateIsend(todoPkid, "1", 0, "" + System.currentTimeMillis());

                        ((Todo2Bean) bean).setIsend("1");
                        MainActivity mainActivity = MainActivity.instance;
                        if (mainActivity != null) {
                            mainActivity.RefreshToDo2();
                        }
                    } else {
                        if (todoList == null) {
                            return;
                        }
                        if (position < 0 || position > todoList.size() - 1) {
                            return;
                        }
                        if (todo2Dao == null) {
                            todo2Dao = new Todo2Dao(context);
                        }
                        long curr_time = System.currentTimeMillis();
                        int todoPkid = bean.getPkid();

                        todo2Dao.updateIsend(todoPkid, "2", 0, "" + curr_time);

                        ((Todo2Bean) bean).setIsend("2");
                        MainActivity mainActivity = MainActivity.instance;
                        if (mainActivity != null) {
                            mainActivity.RefreshToDo2();
                        }
                    }

                    // Runs after either branch; the queue entry records the bean's canonical class
                    // name alongside the bean and the method name.
                    SyncDataFromLocalToServerByQueunBean queunBean = new SyncDataFromLocalToServerByQueunBean();
                    queunBean.setMethod("save_todo2");
                    queunBean.setBean(bean);
                    queunBean.setClassName(Todo2Bean.class.getCanonicalName());
                    SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, queunBean);
                }
            });
        }
        return convertView;
    }

    /**
     * 删除待办数据
     */
    public void removeBeans(int position) {
        if (position < 0 || position > getCount() - 1) {
            return;
        }
        Todo2Bean bean = (Todo2Bean) todoList.get(position);
        todoList.remove(position);
        if (bean != null) {
            boolean isFound = false;
            for (int i = 0; i < todoUnFinishedList.size(); i++) {
                if (bean.getPkid() == ((Todo2Bean) todoUnFinishedList.get(i)).getPkid()) {
                    todoUnFinishedList.remove(i);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                for (int i = 0; i < todoFinishedList.size(); i++) {
                    if (bean.getPkid() == ((Todo2Bean) todoFinishedList.get(i)).getPkid()) {
                        todoFinishedList.remove(i);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除待办
     *
     * @param todo2Bean
     */
    private void delete(Todo2Bean todo2Bean) {
        if (todo2Bean == null) {
            return;
        }

        // A return of 0 from DoTodo2 shows a failure toast, and any other value asks MainActivity
        // to reload; the adapter's own lists are not changed here.
        if (DoTodo2.delTodo(context, todo2Bean) == 0) {
            ToastUtil.show(context, "删除失败", Toast.LENGTH_LONG);
        } else {
            MainActivity mainActivity = MainActivity.instance;
            if (mainActivity != null) {
                mainActivity.RefreshToDo2();
            }
        }
    }

    /**
     * 删除已完成的待办
     *
     * @param todo 待办bean
     * @param pos  列表中的位置
     */
    private void deleteFinishedToDo(Todo2Bean todo, int pos) {
        if (todo2Dao == null) {
            todo2Dao = new Todo2Dao(context);
        }

        if (todo == null) {
            return;
        }
        // Unlike delete, this removes the row locally first and then deletes through DoTodo2
        // without reading its result, so the row is gone whatever that call returns.
        removeBeans(pos);

        DoTodo2.delTodo(context, todo);
        MainActivity mainActivity = MainActivity.instance;
        if (mainActivity != null) {
            mainActivity.RefreshToDo2();
        }
    }

    /**
     * Takes effect on the next getView pass; no refresh is triggered here.
     */
    public void setShowOffDay(boolean showOffDay) {
        this.showOffDay = showOffDay;
    }

    /**
     * Affects only later addBeans sorts, the pop-up mode and the backgroundAlpha cast; rows
     * already added are not resorted.
     */
    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * 待办记录更多
     *
     * @param mcontext       上下文
     * @param gridview       弹出窗口的锚点view
     * @param todo2BeanList  待办记录数据源
     * @param position       position
     */
    private void show_listview_more_popview(final Context mcontext, View gridview,
                                            final List<Todo2Bean> todo2BeanList,final int position) {
        // Shows nothing for a null context or list, or for a position outside the list.
        if (mcontext == null || todo2BeanList == null || position < 0 || position >= todo2BeanList.size()) {
            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.show_todo_more_popview, null);
        View edit_linearLayout = view.findViewById(id.show_listview_more_popview_edit_linearlayout);
        View finish_linearLayout = view.findViewById(id.show_listview_more_popview_finish_linearlayout);
        View change_linearLayout = view.findViewById(id.show_listview_more_popview_change_linearlayout);
        View line1 = view.findViewById(id.show_listview_more_popview_line_view2);
        TextView edit_textview = view
            .findViewById(id.show_listview_more_popview_edit_linearlayout_title);
        TextView finish_textview = view
            .findViewById(id.show_listview_more_popview_finish_linearlayout_title);
        ImageView edit_imageview = view.findViewById(
            id.show_listview_more_popview_edit_linearlayout_title_imageview);
        ImageView finish_imageview = view
            .findViewById(id.show_listview_more_popview_finish_linearlayout_image);

        final LinearLayout delete_linearLayout =
            view.findViewById(id.show_listview_more_popview_delete_linearlayout);
        View line2 = view.findViewById(id.show_listview_more_popview_delete_line_view);

        // Local copies let an item whose isend is "2" open the finished-mode menu, with sort_by
        // "4" and is_show_offDay true, without changing the adapter's own sortBy or showOffDay.
        String sort_by = sortBy;
        boolean is_show_offDay = showOffDay;
        if (StringUtil.isNotNull(todo2BeanList.get(position).getIsend())) {
            if ("2".equals(todo2BeanList.get(position).getIsend())) {
                sort_by = "4";
                is_show_offDay = true;
            }
        }

        finish_textview.setText("标记完成");
        // Finished mode shows the toggle, worded as mark unfinished, together with delete; edit,
        // convert and both dividers are hidden.
        if (sort_by.equals("4")) {
            finish_textview.setText("标为未完成");
            finish_imageview.setImageResource(R.drawable.melvalor_todo_pop_unend);
            change_linearLayout.setVisibility(View.GONE);
            edit_linearLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        } else {
            change_linearLayout.setVisibility(View.VISIBLE);
            edit_linearLayout.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        }

        // Created without a size; width and height are set further down, before it is shown.
        final PopupWindow pop = new PopupWindow(view);

        edit_linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Todo2Bean tb = todo2BeanList.get(position);
                if (tb == null) {
                    return;
                }
                context.startActivity(new Intent(context, NewSchTodoAnndaysActivity.class)
                    .putExtra("todo_id", tb.getPkid()).putExtra("currIndex", "1"));
                // 待办log ——编辑
                MtaManager.getInstance(context).trackCustomEvent(context, "event55", "待办页—编辑");
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });

        // Final copy so the listener can read it; it decides which way the toggle goes.
        final String finalSort_by = sort_by;
        finish_linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In finished mode this removes the row here and writes isend "1". Otherwise only
                // the database row gets isend "2", and the list is left to RefreshToDo2. Unlike
                // the checkbox in getView, neither branch changes the bean or queues an upload.
                if (finalSort_by.equalsIgnoreCase("4")) {
                    // 标为未完成时，从列表中移除此条记录
                    if (todo2Dao == null) {
                        todo2Dao = new Todo2Dao(context);
                    }
                    if (todo2BeanList == null) {
                        return;
                    }
                    if (position < 0 || position > todo2BeanList.size() - 1) {
                        return;
                    }
                    Todo2Bean todo = todo2BeanList.get(position);
                    if (todo == null) {
                        return;
                    }
                    int todoPkid = todo.getPkid();
                    removeBeans(position);
                    todo2Dao.updateIsend(todoPkid, "1", 0, "" + System.currentTimeMillis());
                    MainActivity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.RefreshToDo2();
                    }
                } else {
                    if (todo2BeanList == null) {
                        return;
                    }
                    if (position < 0 || position > todo2BeanList.size() - 1) {
                        return;
                    }
                    Todo2Bean todo = todo2BeanList.get(position);
                    if (todo == null) {
                        return;
                    }
                    if (todo2Dao == null) {
                        todo2Dao = new Todo2Dao(mcontext);
                    }
                    long curr_time = System.currentTimeMillis();
                    int todoPkid = todo.getPkid();

                    todo2Dao.updateIsend(todoPkid, "2", 0, "" + curr_time);
                    MainActivity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.RefreshToDo2();
                    }
                }
                // 待办log ——对勾
                MtaManager.getInstance(context).trackCustomEvent(context, "event53", "待办页—对勾");
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        change_linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todo2BeanList != null) {
                    if (position < 0 || position > todo2BeanList.size() - 1) {
                        return;
                    }
                    Todo2Bean bean = todo2BeanList.get(position);
                    if (bean == null) {
                        return;
                    }
                    context.startActivity(
                        new Intent(context, NewSchTodoAnndaysActivity.class).putExtra("sch_id", "change")
                            .putExtra("todo_id", bean.getPkid()).putExtra("currIndex", "0"));
                    // 待办log ——转日程
                    MtaManager.getInstance(context).trackCustomEvent(context, "event54", "待办页—转日程");
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                }
            }
        });
        delete_linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending delete first so a bean left over from an earlier menu cannot
                // be used; the position stays -1, which routes the confirmed delete to delete()
                // rather than deleteFinishedToDo.
                to_delete_Todo2Bean = null;
                to_delete_Todo2Bean_position = -1;
                if (todo2BeanList == null) {
                    return;
                }
                if (position < 0 || position > todo2BeanList.size() - 1) {
                    return;
                }
                Todo2Bean bean = todo2BeanList.get(position);
                if (bean == null) {
                    return;
                }
                to_delete_Todo2Bean = bean;
                // 待办log ——删除
                MtaManager.getInstance(context).trackCustomEvent(context, "event56", "待办页—删除");

                // With the delete_todo2_notice preference on, which is the default, a confirm
                // dialog reports back through handler; otherwise the item is deleted at once.
                if (MyPreference.getInstance().getBooleanValue("delete_todo2_notice", true)) {
                    final String okButtonTxt = "确定删除此待办?";
                    DialogUtil.showSureDeleteAgainDialog(mcontext, 2, okButtonTxt, handler);
                } else {
                    delete(to_delete_Todo2Bean);
                }
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        // 需要点击其他地方就关闭。。
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the window or Back dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());

        // 弹出窗口阴影背景
        backgroundAlpha(mcontext, 0.6f);

        // The anchor's on-screen position in pixels; index 1, its top edge, is compared with the
        // bottom limit below.
        int[] arrayOfInt = new int[2];
        gridview.getLocationOnScreen(arrayOfInt);

        int popHeight;
        // Height depends on the mode and on whether delete is visible: 137 or 94 dp normally, and
        // 94 or 51 dp in finished mode.
        if (!is_show_offDay) {
            if (delete_linearLayout.getVisibility() == View.VISIBLE) {
                popHeight = DensityUtil.dip2px(mcontext, 137);
            } else {
                popHeight = DensityUtil.dip2px(mcontext, 94);
            }
        } else {
            if (delete_linearLayout.getVisibility() == View.VISIBLE) {
                popHeight = DensityUtil.dip2px(mcontext, 94);
            } else {
                popHeight = DensityUtil.dip2px(mcontext, 51);
            }
        }
        // The bottom limit is the top of MainActivity's bottom view, 0 when there is no instance,
        // or the full screen height in finished mode.
        int screenHeight =
            MainActivity.instance == null ? 0 : MainActivity.instance.getBottomViewTop();
        if (sort_by.equalsIgnoreCase("4")) {
            screenHeight = ScreenUtil.getScreenHeight(context);
        }
        pop.setWidth(DensityUtil.dip2px(mcontext, 145));
        pop.setHeight(popHeight);

        // If the pop-up plus a 20 dp margin would reach the limit, it is shown with a vertical
        // offset of -5 dp instead of +5 dp. E.g. anchor top 1600 px, height 274 px and margin 40
        // px give 1914, which is at least a limit of 1800, so -5 dp is used. The x offset of minus
        // the width plus 15 dp places its right edge 15 dp right of the anchor's left edge.
        if (arrayOfInt[1] + popHeight + DensityUtil.dip2px(mcontext, 20) >= screenHeight) {
            pop.showAsDropDown(gridview, -pop.getWidth() + DensityUtil.dip2px(mcontext, 15),
                -DensityUtil.dip2px(mcontext, 5));// 这里改变弹出显示的位置
        } else {
            pop.showAsDropDown(gridview, -pop.getWidth() + DensityUtil.dip2px(mcontext, 15),
                DensityUtil.dip2px(mcontext, 5));// 这里改变弹出显示的位置
        }

        // Restores full window opacity on any dismissal, whether by a menu action or by a touch
        // outside.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mcontext, 1f);
            }
        });
    }

    // 删除确认对话框的回调
    private Handler handler = new Handler() {
        // Built with the no-argument Handler, so it runs on the looper of the thread that creates
        // the adapter. Only HANDLER_SURE_WHAT acts: position -1 calls delete(), and any other
        // position removes the row first through deleteFinishedToDo.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_SURE_WHAT:
                    if (to_delete_Todo2Bean_position == -1) {
                        delete(to_delete_Todo2Bean);
                    } else {
                        deleteFinishedToDo(to_delete_Todo2Bean, to_delete_Todo2Bean_position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The pending delete, set by the pop-up's delete action and read when the confirmation message
     * arrives; a position of -1 selects delete() in the handler.
     */
    private Todo2Bean to_delete_Todo2Bean;
    private int to_delete_Todo2Bean_position = -1;

}
