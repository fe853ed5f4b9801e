package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.server.DoFolder;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

/**
 * 设置分类名称界面
 *
 * @Description: 设置分类名称界面
 */
public class NewFolderActivity extends AbstractWhiteActivity {
  // 分类名称
  private EditText editText;
  // 分类id
  private int pid = 0;
  // 分类查询
  private TodoTypeDao todoTypeDao;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    absSetContentView(R.layout.activity_sch_resdesc_layout);
    // A missing extra yields 0, and 0 is the create mode used throughout; any other value is
    // looked up as an existing category id.
    pid = getIntent().getIntExtra("pid", 0);
    if (pid == 0) {
      AbsGetTitleTextView().setText("新建分类");
    } else {
      AbsGetTitleTextView().setText("编辑分类");
    }
    AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    editText = (EditText) findViewById(R.id.schedule_redesc_edit);
    editText.setHint("输入你要的分类名称...");
    InputFilter[] filters = {new InputFilter.LengthFilter(10)};
    editText.setFilters(filters);
    todoTypeDao = new TodoTypeDao(context);
    if (pid != 0) {
      // 编辑分类
      TodoTypeBean todoTypeBean = todoTypeDao.getTodoTypeOne(pid);
      if (todoTypeBean != null) {
        editText.setText(todoTypeBean.getTypename());
        // Moves the cursor after the loaded name so typing continues the existing text.
        editText.setSelection(editText.length());
      }
    }
  }

  @Override
  public void onRightImageViewClick(final View v) {
    super.onRightImageViewClick(v);
    String contert = editText.getText().toString().trim();
    // The input is trimmed first, so empty or whitespace-only text takes the toast branch and the
    // screen stays open.
    if (StringUtil.isNotNull(contert)) {
      if (pid == 0) {
        TodoTypeBean todoTypeBean = new TodoTypeBean();
        // A new record gets the literal id "new", pkid 0, sync flag 0 and identical creation and
        // modification times taken at save.
        todoTypeBean.setMongo_id("new");
        todoTypeBean.setTypename(editText.getText().toString().trim());
        todoTypeBean.setC(System.currentTimeMillis());
        todoTypeBean.setM(System.currentTimeMillis());
        todoTypeBean.setSync_flag(0);
        todoTypeBean.setPkid(0);
        DoFolder.saveTodoType(context, todoTypeBean);
      } else {
        // The row is read again at save time; if it no longer exists nothing is saved, but the
        // screen still returns a result and closes.
        TodoTypeBean todoTypeOne = todoTypeDao.getTodoTypeOne(pid);
        if (todoTypeOne != null) {
          todoTypeOne.setTypename(editText.getText().toString().trim());
          DoFolder.saveTodoType(context, todoTypeOne);
        }
      }
      Intent intent = new Intent();
      // The request-code constant is sent as the result code, so the caller must compare its
      // resultCode against REQUEST_CODE_NEW_FOLDER.
      setResult(IntentCodeManager.REQUEST_CODE_NEW_FOLDER, intent);
      AppUtils.hideInputMode(context, editText);
      finish();
    } else {
      ToastUtil.show(context, "请先输入分类名称", 1);
    }
  }
}
