/*
 * Shows the locally stored to-dos so the user can select one, and returns that choice to the
 * caller. The initial selection comes from the "sch_todo_id" extra, or from "sch_todo_mongid" when
 * the id is empty. The type field holds the current filter and is shared between the type popup
 * and refreshList. Picking a popup row sets type and reloads the list. The top-right button
 * returns the selected to-do's id, mongo id and title with result code
 * IntentCodeManager.REQUEST_CODE_SELECT_TODO.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.TodoSelectAdapter;
import cn.com.fensanix.vxia.adapter.TodoSelectTypeAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择记事列表
 */
public class TodoSelectListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Holds the rows and the current selection; onClick reads the selection back with getSelect.
     */
    private TodoSelectAdapter todoSelectAdapter;
    private List<TodoBean> todoBeans = new ArrayList<TodoBean>();
    private TodoDao todoDao;
    private ListView listView;
    /**
     * A value of 0 means all types; any other value is the typeid of the popup row last tapped.
     * refreshList reads it to choose the DAO query.
     */
    private int type = 0;
    private ImageView title_imageview;
    private TextView title_textview;
    private TodoTypeDao todoTypeDao = null;
    private View top_title_layout;
    /**
     * Rebuilt on every showWindow call, with a synthetic "全部" row at index 0.
     */
    private List<TodoNum> groups;
    private ListView poplist;
    /**
     * The popup, its list and its adapter are created together on the first showWindow and then
     * reused.
     */
    private PopupWindow pop;
    private TodoSelectTypeAdapter groupAdapter;

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_back_layout:
                finish();
                break;
            case R.id.top_right_layout:
                // With no selection, all three extras stay empty strings but are still returned
                // with the same result code.
                TodoBean select = todoSelectAdapter.getSelect();
                String sch_todo_id = "";
                String sch_todo_mongid = "";
                String select_title = "";
                if (select != null) {
                    sch_todo_id = String.valueOf(select.getPkid());
                    // The title uses getBiaoti when StringUtil.isNotNull accepts it and falls back
                    // to getTitle otherwise.
                    if (StringUtil.isNotNull(select.getBiaoti()))
                        select_title = select.getBiaoti();
                    else
                        select_title = select.getTitle();
                    // A mongo id of "new", compared without regard to case, is returned as an
                    // empty string; any other value is passed through.
                    if (StringUtil.equalsIgnoreCase("new", select.getMongo_id())) {
                        sch_todo_mongid = "";
                    } else {
                        sch_todo_mongid = select.getMongo_id();
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("sch_todo_id", sch_todo_id);
                intent.putExtra("sch_todo_mongid", sch_todo_mongid);
                intent.putExtra("select_title", select_title);
                setResult(IntentCodeManager.REQUEST_CODE_SELECT_TODO, intent);
                finish();
                break;
            case R.id.top_titleTextView_layout://type筛选记事列表
                showWindow(top_title_layout);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_select_layout);

        findViewById(R.id.base_back_layout)
                .setOnClickListener(this);
        findViewById(R.id.top_right_layout).setOnClickListener(this);

        top_title_layout = findViewById(R.id.top_titleTextView_layout);
        top_title_layout.setOnClickListener(this);
        title_textview = (TextView) findViewById(R.id.top_titleTextView);
        title_imageview = (ImageView) findViewById(R.id.top_progressImageView);
        listView = (ListView) findViewById(R.id.list);
        // The DAO must exist before the preselection lookup below and before refreshList.
        todoDao = new TodoDao(context);
        Intent intent = getIntent();
        String sch_todo_id = intent.getStringExtra("sch_todo_id");
        String sch_todo_mongid = intent.getStringExtra("sch_todo_mongid");
        TodoBean selectTodoBean = null;
        // A non-empty local id takes precedence over the mongo id. IntegerUtil.parseInt falls back
        // to 0, so an id of "abc" becomes getTodoOne(0). When both extras are empty,
        // selectTodoBean stays null and the adapter starts with no selection.
        if (StringUtil.isNull(sch_todo_id)) {
            if (StringUtil.isNotNull(sch_todo_mongid))
                selectTodoBean = todoDao.getTodoOneByMongid(sch_todo_mongid);
        } else {
            selectTodoBean = todoDao.getTodoOne(IntegerUtil.parseInt(
                    sch_todo_id, 0));
        }
        todoSelectAdapter = new TodoSelectAdapter(context, selectTodoBean);
        listView.setAdapter(todoSelectAdapter);
        title_textview.setText("记事");

        // Called only after the adapter is attached, because refreshList fills it. type is still 0
        // here, so the full list loads.
        refreshList();
        // Tapping a row only moves the selection; nothing is returned until the top-right button
        // is pressed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TodoBean todoBean = (TodoBean) todoSelectAdapter.getItem(position);
            todoSelectAdapter.setSelect(todoBean);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
    }

    /**
     * Chooses the all-types query or the typed query by type. It then replaces the adapter
     * contents and notifies the list.
     */
    public void refreshList() {
        if (type == 0) {//全部
            todoBeans.clear();
            todoBeans = todoDao.getTodoAllListForCreateSchChoose();
        } else {
            todoBeans.clear();
            todoBeans = todoDao.getTodoListByTypeForCreateSchChoose(type);
        }
        todoSelectAdapter.clear();
        todoSelectAdapter.addBeans(todoBeans);
        todoSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the type rows with their counts on every open and prepends an "全部" row whose count
     * comes from getTodoTypeCount. It then shows the popup below parent, full screen width and at
     * most half the screen height, and dims the activity window until the popup is dismissed.
     */
    public void showWindow(View parent) {
        title_imageview.setImageResource(R.drawable.top_arrow_shang);
        final Window window = this.getWindow();
        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao(context);
        }
        if (groups == null)
            groups = new ArrayList<>();
        groups.clear();
        groups = todoTypeDao.getTodoTypeWithCount();
        int count = todoTypeDao.getTodoTypeCount();
        // Typeid 0 on the synthetic row means that choosing it resets the filter to all types.
        TodoNum todoType = new TodoNum();
        todoType.setTypeid(0);
        todoType.setTypename("全部");
        todoType.setNum(count);
        groups.add(0, todoType);
        // On the first call the popup and adapter are built; on later calls the existing adapter
        // is refilled.
        if (pop == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.activity_listview_clear, null);
            poplist = (ListView) view.findViewById(R.id.list);
            groupAdapter = new TodoSelectTypeAdapter(this);
            poplist.setAdapter(groupAdapter);
            groupAdapter.addBeans(groups);
            pop = new PopupWindow(view);
        } else {
            groupAdapter.clear();
            groupAdapter.addBeans(groups);
            groupAdapter.notifyDataSetChanged();
        }

        pop.setWidth(ScreenUtil.getScreenWidth());
        // The list is measured after the adapter has been filled. With a 1920 px screen, a 1200 px
        // list is capped at 960 px, while a 600 px list keeps 600 px.
        int listViewHeight = ListviewUtil.getListViewHeight(poplist);
        if (listViewHeight > ScreenUtil.getScreenHeight() / 2) {
            pop.setHeight(ScreenUtil.getScreenHeight() / 2);
        } else {
            pop.setHeight(listViewHeight);
        }
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity to 0.6 alpha. The dismiss listener below restores it to 1 and resets
        // the arrow icon.
        AppUtils.backgroundAlpha(0.6f, window);

        pop.showAsDropDown(parent, 0, 0);
        pop.setOnDismissListener(() -> {
            title_imageview.setImageResource(R.drawable.top_arrow_xia);
            AppUtils.backgroundAlpha(1f, window);
        });
        // Sets the filter and the title ("记事" for all types, the type name otherwise), reloads the
        // list and dismisses the popup, which fires the restore listener.
        poplist.setOnItemClickListener((parent12, view12, position, id) -> {
            TodoNum todoType1 = (TodoNum) parent12.getAdapter().getItem(
                    position); // 得到点击项的实体类对象；
            type = todoType1.getTypeid();
            if (type == 0) {
                title_textview.setText("记事");
            } else {
                title_textview.setText(todoType1.getTypename());
            }
            refreshList();
            if (pop != null) {
                pop.dismiss();
            }
        });
    }
}
