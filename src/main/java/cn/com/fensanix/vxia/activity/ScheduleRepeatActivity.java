/*
 * Lets the user pick how a schedule repeats and hands the choice back to the caller. Each of five
 * rows is bound through xUtils @Event annotations to a string code from "0" to "4". saveMessage
 * returns that code under "refun" with result code 4 and then closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ScheduleRepeatActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        absSetContentView(R.layout.activity_schudule_repeat);
        // Injection must run after the content view is set, or the row ids are not found and none
        // of the @Event handlers get attached.
        x.view().inject(this);
        setTitleBar();
    }

    private void setTitleBar() {
        absSetBarTitleText("日程重复");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ScheduleRepeatActivity.this.finish();
            }
        });

        absHideButtonRight(true);
    }

    /**
     * Codes follow the row ids: never_repeat gives "0", day "1", week "2", month "3" and year "4".
     */
    @Event(type = View.OnClickListener.class, value = R.id.never_repeat_linear)
    private void neverOnclick(View view) {
        saveMessage("0");
    }

    @Event(type = View.OnClickListener.class, value = R.id.day_repeat_linear)
    private void dayOnclick(View view) {
        saveMessage("1");
    }

    @Event(type = View.OnClickListener.class, value = R.id.week_repeat_linear)
    private void weekOnclick(View view) {
        saveMessage("2");
    }

    @Event(type = View.OnClickListener.class, value = R.id.month_repeat_linear)
    private void monthOnclick(View view) {
        saveMessage("3");
    }

    @Event(type = View.OnClickListener.class, value = R.id.year_repeat_linear)
    private void yearOnclick(View view) {
        saveMessage("4");
    }

    /**
     * The result code is 4, not RESULT_OK, so the caller has to check for 4 in onActivityResult.
     * Example: tapping the week row returns refun "2" with code 4, and the screen finishes at
     * once.
     */
    private void saveMessage(String num) {
        Intent intent = new Intent();
        // 把返回数据存入Intent
        intent.putExtra("refun", num);
        // 设置返回数据
        this.setResult(4, intent);
        // 关闭Activity
        this.finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        }
    }

}
