/*
 * Shows a screen with eight tag choices under a titled bar whose left button closes it and whose
 * right button is hidden. Each choice returns its tag name, such as "business", "meet" or "visit",
 * to the caller as the "flag" extra with result code 1, then closes. Closing with the left button
 * sets no result.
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

public class ScheduleflagsActivity extends AbstractActivity {

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_schedule_flags);
        x.view().inject(this);
        setTitleBar();
    }

    private void setTitleBar() {
        absSetBarTitleText("相关标签");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Event(R.id.business_filter)
    private void businessOnclick(View view) {
        saveMessage("business");
    }

    @Event(R.id.call_filter)
    private void callOnclick(View view) {
        saveMessage("call");
    }

    @Event(R.id.discuss_filter)
    private void discussOnclick(View view) {
        saveMessage("discuss");
    }

    @Event(R.id.event_filter)
    private void eventOnclick(View view) {
        saveMessage("event");
    }

    @Event(R.id.meet_filter)
    private void meetOnclick(View view) {
        saveMessage("meet");
    }

    @Event(R.id.other_filter)
    private void otherOnclick(View view) {
        saveMessage("other");
    }

    @Event(R.id.recept_filter)
    private void receptOnclick(View view) {
        saveMessage("recept");
    }

    @Event(R.id.visit_filter)
    private void visitOnclick(View view) {
        saveMessage("visit");
    }

    /**
     * Result code 1 and the "flag" extra are what the caller's result handler must match to read
     * the picked tag.
     */
    private void saveMessage(String flag) {
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        setResult(1, intent);
        finish();
    }
}
