package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows one memo (todo) stored locally, read by its local pkid passed as the string extra "id".
 * Edit opens the memo editor on the same id; delete goes through DoTodo.
 */
public class ToDoDetailActivity extends AbstractWhiteActivity {

    private int todo_id;
    private TodoDao todoDao;
    private TodoBean todoBean;

    @ViewInject(R.id.tododetail_title)
    TextView title_text;
    @ViewInject(R.id.tododetail_type)
    TextView type_text;
    @ViewInject(R.id.tododetail_time)
    TextView time_text;
    @ViewInject(R.id.tododetail_content)
    TextView content_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.todo_detail_screen);
        x.view().inject(this);
        AbsGetTitleTextView().setText("记事详情");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        // The string extra is turned into an int here. Any value of 0 or below is treated by
        // onResume as no memo.
        todo_id = IntegerUtil.parseInt(getIntent().getStringExtra("id"), 0);
        todoDao = new TodoDao(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-positive id skips the database lookup and is handled like a deleted memo.
        todoBean = todo_id <= 0 ? null : todoDao.getTodoOne(todo_id);
        if (todoBean == null) {
            ToastUtil.showLengthLong("该记事已被删除");
            finish();
            return;
        }
        title_text.setText(StringUtil.getFormateNullStr(todoBean.getBiaoti()));
        type_text.setText("分类：" + StringUtil.getFormateNullStr(todoBean.getTypename()));
        // The modification time is shown when it is positive, otherwise the creation time. For
        // example, m = 0 with a positive c shows c, and if both are 0 the line is left empty.
        long time = todoBean.getM() > 0 ? todoBean.getM() : todoBean.getC();
        time_text.setText(time > 0 ? DateUtil.longToString(time, "yyyy-MM-dd HH:mm") : "");
        content_text.setText(StringUtil.getFormateNullStr(todoBean.getTitle()));
    }

    @Event(value = R.id.tododetail_edit, type = View.OnClickListener.class)
    private void editOnclick(View view) {
        Bundle bundle = new Bundle();
        // onlyIndex 2 is passed together with the id converted back to a string, and the day last
        // stored under SELECT_TIME.
        bundle.putInt("onlyIndex", 2);
        bundle.putString("todo_id", String.valueOf(todo_id));
        bundle.putString("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
        startActivity(NewSchTodoAnndaysActivity.class, bundle);
    }

    @Event(value = R.id.tododetail_delete, type = View.OnClickListener.class)
    private void deleteOnclick(View view) {
        if (todoBean == null) {
            return;
        }
        new AlertDialog.Builder(this).setMessage("确定删除此记事?")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A return of 0 from DoTodo.delTodo counts as failure and keeps the screen
                        // open.
                        if (DoTodo.delTodo(context, todoBean) == 0) {
                            ToastUtil.showLengthLong("删除失败");
                            return;
                        }
                        // The memo list is reloaded only if MemoActivity is alive, so it no longer
                        // shows the deleted memo.
                        if (MemoActivity.instance != null) {
                            MemoActivity.instance.RefreshMemo();
                        }
                        finish();
                    }
                }).show();
    }
}
