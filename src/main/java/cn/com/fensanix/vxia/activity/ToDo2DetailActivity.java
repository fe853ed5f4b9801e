package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.calendar.CalendarUtils;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.LocalPathUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ToDo2DetailActivity extends AbstractActivity {
    private Todo2Dao todo2Dao;
    private AttDao attDao;

    /**
     * Row key taken from the launching intent, with -1 meaning absent. getData also uses it as the
     * owner key when it loads attachments.
     */
    private int pkid;

    /**
     * Set only on the main thread by mHandler, and null until the first load arrives, which is why
     * showWindow, delete and edit return early on null.
     */
    private Todo2Bean todo2Bean;

    private TextView titleTextView;
    private TextView jizhishijianTextView;
    private TextView starTextView;
    private TextView alarmTextview;

    // 显示图片的GridView
    private MyGridView myGridView;
    private SchGridViewAdapter schGridViewAdapter;
    // 已选中图片的本地路径
    private List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();

    private LinearLayout jiezhishijianLinearLayout;
    private LinearLayout starLinearLayout;
    private LinearLayout picLinearLayout;
    private LinearLayout alarmlayout;

    private View line1;
    private View line2;
    private View line3;
    private TextView desc_textview;
    // 更多按钮
    private PopupWindow pop;
    private ListView poplist;

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initView looks up its views, and initData runs
        // after initView because it sets the adapter on the grid found there.
        absSetContentView(R.layout.activity_todo2detail);
        setTitleBar();
        initView();
        initData();
    }

    private void initView() {
        jiezhishijianLinearLayout = (LinearLayout) findViewById(R.id.activity_todo2detail_jiezhishijian_LinearLayout);
        starLinearLayout = (LinearLayout) findViewById(R.id.activity_todo2detail_star_LinearLayout);
        picLinearLayout = (LinearLayout) findViewById(R.id.activity_todo2detail_pic_LinearLayout);
        alarmlayout = (LinearLayout) findViewById(R.id.activity_todo2detail_alarm_LinearLayout);
        titleTextView = (TextView) findViewById(R.id.activity_todo2detail_title_textview);
        jizhishijianTextView = (TextView) findViewById(R.id.activity_todo2detail_jiezhishijian_textview);
        starTextView = (TextView) findViewById(R.id.activity_todo2detail_star_textview);
        alarmTextview = (TextView) findViewById(R.id.activity_todo2detail_alarm_textview);
        myGridView = (MyGridView) findViewById(R.id.activity_todo2detail__mygridview);

        line1 = findViewById(R.id.activity_todo2detail_line_1);
        line2 = findViewById(R.id.activity_todo2detail_line_2);
        line3 = findViewById(R.id.activity_todo2detail_line_3);
        desc_textview = (TextView) findViewById(R.id.todo2detail_view_desc);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // With no pictures loaded a tap does nothing, so the image viewer is never opened
                // with an empty selection.
                if (null != pictures && pictures.size() > 0) {
                    // The shared LocalImageHelper selection is cleared and then refilled with this
                    // item's pictures, not appended to. The tapped grid position is passed along
                    // as "index", and onDestroy clears the shared selection again.
                    LocalImageHelper.getInstance().getSelectedFiles().clear();
                    LocalImageHelper.getInstance().getSelectedFiles().addAll(pictures);
                    //查看大图页面
                    Intent intent = new Intent(context,
                            ShowPicActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("isShow", 0);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Returns -1 when the extra is missing, and that case finishes the activity before any
        // adapter or data work is done.
        pkid = getIntent().getIntExtra("todo2_pkid", -1);
        if (pkid == -1) {
            finish();
            return;
        }
        // The adapter is created only once and receives mHandler, so later reloads reuse the same
        // instance through clear and addBeas in setData.
        if (null == schGridViewAdapter){
            schGridViewAdapter = new SchGridViewAdapter(this, mHandler, 0);
        }
        myGridView.setAdapter(schGridViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        }
        // Reads the record again every time the screen comes back to the front, so the data is
        // also reloaded after returning from the editor.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalImageHelper.getInstance().getSelectedFiles().clear();
        LocalImageHelper.getInstance().setCount(0);
    }

    private void getData() {
        // Both DAOs are created lazily on the first resume and then reused for every later reload.
        if (attDao == null) {
            attDao = new AttDao(ToDo2DetailActivity.this);
        }
        if (todo2Dao == null) {
            todo2Dao = new Todo2Dao(ToDo2DetailActivity.this);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The database read runs off the main thread, so the result goes back as a Message
                // and views are touched only in mHandler. This local variable shadows the field,
                // which is assigned only in the handler.
                Todo2Bean todo2Bean = todo2Dao.getTodoOne(pkid);
                // A sync flag of 2 is treated the same as a missing row: message 2 makes the
                // handler finish the activity.
                if (null == todo2Bean || todo2Bean.getSync_flag() == 2) {
                    mHandler.sendEmptyMessage(2);
                    return;
                } else {
                    // Image attachments are looked up by the table name "vx_todo2" and this
                    // record's pkid, and are attached to the bean before it is posted.
                    todo2Bean.setImageList(attDao
                            .getAttImgaeList(pkid, "vx_todo2"));
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = todo2Bean;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 设置头标题
     */
    private void setTitleBar() {
        absSetBarTitleText("待办详情");
        // 左边按钮设置
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button shows the "more" icon and opens the popup menu anchored below
        // itself.
        absGetButtonRight().setBackgroundResource(R.drawable.more);
        absGetButtonRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });

    }

    // 显示窗口
    private void showWindow(View view) {
        // 数据尚未加载时不显示菜单
        if (todo2Bean == null) {
            return;
        }
        // The popup and its item list are built on the first open after each load, from the isend
        // value at that moment.
        if (pop == null) {
            // 获取弹出菜单布局的视图
            View popView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_pouplist, null);
            poplist = (ListView) popView.findViewById(R.id.pop_listView);
            // 初始化poplist适配
            List<String> list = new ArrayList<String>();

            // An isend value of "2" gives a one-item menu ["删除"], and any other value gives ["编辑",
            // "删除"]. The click handler below depends on this exact order.
            if (StringUtil.isNotNull(todo2Bean.getIsend())
                    && "2".equals(todo2Bean.getIsend())) {
                list.add("删除");
            } else {
                list.add("编辑");
                list.add("删除");
            }
            GroupPopAdapter adapter = new GroupPopAdapter(this, list);
            poplist.setAdapter(adapter);

            // The width is 130dp converted to pixels, and the height wraps the list. The last
            // argument makes the popup focusable.
            pop = new PopupWindow(popView, DensityUtil.dip2px(this, 130),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so that a touch outside
        // the popup dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window to 60% while the menu is open. The dismiss listener sets it
        // back to 1.
        backgroundAlpha(0.6f);

        pop.showAsDropDown(view, 0, 0);
        // The listener is attached again on every open. When isend is "2", position 0 deletes.
        // Otherwise position 0 edits and position 1 deletes, matching the list built above.
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                if (StringUtil.isNotNull(todo2Bean.getIsend())
                        && "2".equals(todo2Bean.getIsend())) {
                    delete();
                } else {
                    if (position == 0) {
                        edit();
                    } else if (position == 1) {
                        delete();
                    }
                }
                // Dismissing also fires the dismiss listener, which restores the full window
                // brightness.
                if (pop != null) {
                    pop.dismiss();
                }
            }

        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Changes the alpha of the whole activity window: 0.6 while the menu shows and 1 to restore
     * it.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    // 消息处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 and 2 come from the loader thread in getData. HANDLER_SURE_WHAT comes from
            // the delete confirmation dialog.
            switch (msg.what) {

                case 1: {//设置界面数据
                    // The bean is replaced on every reload, and the menu built from the old one is
                    // dropped. isFirst limits the local-path refresh below to once per activity
                    // instance.
                    todo2Bean = (Todo2Bean) msg.obj;
                    // The old popup is dismissed and dropped, so the next showWindow builds its
                    // item list from the newly loaded isend value.
                    if (pop != null) {
                        pop.dismiss();
                    }
                    pop = null;
                    setData();

                    if (isFirst) {
                        isFirst = false;
                        if (null == attDao) {
                            attDao = new AttDao(context);
                        }
                        // Guards the attachment lookup below, which needs the record's pkid.
                        if (todo2Bean == null) {
                            break;
                        }
                        // Loads every attachment of this record, not only the images. When there
                        // is at least one, LocalPathUtils uses the list to update the local paths
                        // from the http paths.
                        List<AttBean> attList = attDao.getAttAllList("vx_todo2",
                                todo2Bean.getPkid());
                        if (attList.size() > 0) {
                            LocalPathUtils localPathUtils = new LocalPathUtils(context);
                            localPathUtils.updateLocalPathFromHttpPath(attList);
                        }
                    }
                }
                break;
                // Sent when the record is missing or has sync flag 2; the detail screen simply
                // closes.
                case 2: {

                    finish();
                    break;
                }
                // The user confirmed in the dialog opened by delete, so the deletion is carried
                // out now.
                case HandlerWhatsManage.HANDLER_SURE_WHAT:
                    deleteAction();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        }
    }

    /**
     * 删除待办
     */
    private void delete() {
        if (todo2Bean == null)
            return;
        // The "delete_todo2_notice" preference defaults to true, which shows the confirmation
        // dialog. Only an explicit false deletes without asking.
        if (MyPreference.getInstance().getBooleanValue("delete_todo2_notice",
                true)) {
            DialogUtil.showSureDeleteAgainDialog(this, 2, "确定删除此待办?",
                    mHandler);
        } else {
            deleteAction();
        }

    }

    private void deleteAction() {
        // A return value of 0 from delTodo counts as failure: a toast is shown and the screen
        // stays open. Any other value refreshes the main to-do list, if MainActivity.instance is
        // set, and closes this screen.
        if (DoTodo2.delTodo(context, todo2Bean) == 0) {
            ToastUtil.show(context, "删除失败", 1);
        } else {
            if (MainActivity.instance != null) {
                MainActivity.instance.RefreshToDo2();
            }
            finish();
        }

    }

    private void edit() {
        if (todo2Bean == null)
            return;
        startActivity(new Intent(context, NewSchTodoAnndaysActivity.class)
                .putExtra("todo_id", todo2Bean.getPkid()).putExtra("currIndex",
                        "1"));

    }

    private void setData() {
        // A finished item (isend "2") gets a grey title with a strikethrough over its whole
        // length. A null title becomes "", which gives a span from 0 to 0.
        if (StringUtil.isNotNull(todo2Bean.getIsend())
                && "2".equals(todo2Bean.getIsend())) {

            String s = todo2Bean.getTitle() == null ? "" : todo2Bean.getTitle();
            SpannableString sp = new SpannableString(s);
            sp.setSpan(new StrikethroughSpan(), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setTextColor(context.getResources().getColor(R.color.textcolor_9));
            titleTextView.setText(sp);

        } else {
            titleTextView.setText(todo2Bean.getTitle() == null ? ""
                    : todo2Bean.getTitle());
        }


        // pictures is rebuilt from scratch, and the adapter is cleared before addBeas, so a reload
        // after onResume does not show the images twice. Thumbnail and original both use the local
        // path, and the http path is kept alongside it.
        if (todo2Bean.getImageList() != null && todo2Bean.getImageList().size() > 0) {
            picLinearLayout.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            if (null != pictures) {
                pictures.clear();
            }
            for (AttBean item : todo2Bean.getImageList()) {
                LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                localFile.setThumbnailUri(item.getL_path());
                localFile.setOriginalUri(item.getL_path());
                localFile.setHttpUrl(item.getHttp_path());
                pictures.add(localFile);
            }
            schGridViewAdapter.clear();
            schGridViewAdapter.addBeas(pictures);
        } else {
            picLinearLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        // The description row appears only when there is text.
        if (StringUtil.isNotNull(todo2Bean.getDesc())) {
            desc_textview.setVisibility(View.VISIBLE);
            desc_textview.setText(todo2Bean.getDesc());

        } else {
            desc_textview.setVisibility(View.GONE);
        }

        // Any non-empty star value shows the fixed label "重要待办". The value itself is not
        // displayed, and line1 follows the row's visibility.
        if (StringUtil.isNull(todo2Bean.getStar())) {
            line1.setVisibility(View.GONE);
            starLinearLayout.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            starLinearLayout.setVisibility(View.VISIBLE);
            starTextView.setText("重要待办");
        }
        // The deadline row is always visible. An empty etm shows "待定". Otherwise the text is the
        // etm string, then its weekday name from CalendarUtils in parentheses, then "截止".
        if (StringUtil.isNull(todo2Bean.getEtm())) {
            jiezhishijianLinearLayout.setVisibility(View.VISIBLE);
            jizhishijianTextView.setText("待定");
        } else {
            jiezhishijianLinearLayout.setVisibility(View.VISIBLE);
            jizhishijianTextView
                    .setText(todo2Bean.getEtm()
                            + "("
                            + CalendarUtils.getWeekdayName(todo2Bean
                            .getEtm()) + ")截止");
        }

        if (StringUtil.isNotNull(todo2Bean.getAlm_lst())) {
            alarmlayout.setVisibility(View.VISIBLE);
            String alarmString = "";
            for (String str : StringUtil.strToList(todo2Bean.getAlm_lst())) {
                if (Constants.todoAlarmMap.get(str) != null)
                    if (StringUtil.isNull(alarmString)) {
                        alarmString = Constants.todoAlarmMap.get(str);
                    } else {
                        alarmString += "、"
                                + Constants.todoAlarmMap.get(str);
                    }
            }
            alarmTextview.setText(alarmString);
        } else {
            alarmlayout.setVisibility(View.GONE);
        }
    }

}
