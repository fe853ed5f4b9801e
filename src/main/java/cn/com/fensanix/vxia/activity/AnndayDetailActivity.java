/*
 * Detail screen for one anniversary. onCreate takes the optional bean from the intent. Each
 * onResume looks the record up again through AnndaysDao and fills the four text views, or leaves
 * with a toast if the record is gone. The anndayBean field is replaced by the stored copy on every
 * resume, so the edit and delete handlers act on the latest data. Deleting follows a confirm
 * dialog and runs in a fixed order: local delete, then the server request, then a refresh of
 * MainActivity when it exists.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.server.SaveAnndaysToServer;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows one anniversary, passed whole as the extra "anndayBean" or by its local id as
 * "anndayBean_id". Edit opens the anniversary editor; delete removes it locally and queues the
 * server delete.
 */
public class AnndayDetailActivity extends AbstractWhiteActivity {

    private AnndaysDao anndaysDao;
    private AnndayBean anndayBean;

    @ViewInject(R.id.anndaydetail_title)
    TextView title_text;
    @ViewInject(R.id.anndaydetail_date)
    TextView date_text;
    @ViewInject(R.id.anndaydetail_offdays)
    TextView offdays_text;
    @ViewInject(R.id.anndaydetail_memo)
    TextView memo_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.annday_detail_screen);
        // Must run before onResume, because it fills the @ViewInject TextViews and binds the
        // @Event handlers; without it the setText calls below would hit null fields.
        x.view().inject(this);
        AbsGetTitleTextView().setText("纪念日");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        anndaysDao = new AnndaysDao();
        // May be null when the caller passed only "anndayBean_id"; onResume covers both cases.
        anndayBean = (AnndayBean) getIntent().getSerializableExtra("anndayBean");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again from the database, so an edit made in the editor is shown on return.
        String id = anndayBean != null ? anndayBean.getPkid() : getIntent().getStringExtra("anndayBean_id");
        // A null or empty id skips the query and is treated like a deleted record.
        AnndayBean stored = StringUtil.isNull(id) ? null : anndaysDao.getAnndaysOne(id);
        if (stored == null) {
            ToastUtil.showLengthLong("该纪念日已被删除");
            finish();
            return;
        }
        anndayBean = stored;
        title_text.setText(StringUtil.getFormateNullStr(anndayBean.getTitle()));
        // When islunar is 1, the stored lunar description is shown; otherwise year, month and day
        // are formatted.
        if (anndayBean.getIslunar() == 1) {
            date_text.setText("农历 " + StringUtil.getFormateNullStr(anndayBean.getLunardesc()));
        } else {
            date_text.setText(DateUtil.formatToYYMMDD(anndayBean.getYear(), anndayBean.getMonth(), anndayBean.getDay()));
        }
        // Only month and day (not year) are passed, along with the lunar and leap-month flags. A
        // result of 0 shows "就是今天", and 12 shows "还有12天".
        int offDays = DateUtil.getOffDaysFromNow(anndayBean.getMonth(), anndayBean.getDay(),
                anndayBean.getIslunar(), anndayBean.getLeap_month());
        offdays_text.setText(offDays == 0 ? "就是今天" : "还有" + offDays + "天");
        memo_text.setText(StringUtil.getFormateNullStr(anndayBean.getMemo()));
    }

    @Event(value = R.id.anndaydetail_edit, type = View.OnClickListener.class)
    private void editOnclick(View view) {
        if (anndayBean == null) {
            return;
        }
        Intent intent = new Intent(context, NewSchTodoAnndaysActivity.class);
        // The editor gets the current bean; when it returns, onResume reloads from the database,
        // so the screen needs no result from it.
        intent.putExtra("onlyIndex", 3);
        intent.putExtra("anndayBean", anndayBean);
        startActivity(intent);
    }

    @Event(value = R.id.anndaydetail_delete, type = View.OnClickListener.class)
    private void deleteOnclick(View view) {
        if (anndayBean == null) {
            return;
        }
        new AlertDialog.Builder(this).setMessage("确定删除此纪念日?")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A return of 0 counts as failure: the toast shows, the server is not told
                        // and the screen stays open.
                        if (anndaysDao.delAnndayBean(context, anndayBean.getPkid()) == 0) {
                            ToastUtil.showLengthLong("删除失败");
                            return;
                        }
                        // The server delete is sent only after the local row is gone.
                        new SaveAnndaysToServer(context, anndayBean.getPkid()).deleteAnnday();
                        // MainActivity.instance is static and may be null when the main screen is
                        // not alive, so its refreshes are skipped then.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.RefreshShowDetailCalendarSelectedDialogData(anndayBean.getPkid());
                            MainActivity.instance.RefreshCalendar("-1");
                        }
                        finish();
                    }
                }).show();
    }
}
