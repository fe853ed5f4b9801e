/*
 * Shows a screen with four importance choices, A to D, under a titled bar whose left button closes
 * it. Picking one returns that letter to the caller as the "star" extra, with result code 2, and
 * closes the screen.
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

public class ScheduleStarActivity extends AbstractActivity {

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
        absSetContentView(R.layout.activity_schedule_star);
        x.view().inject(this);
        setTitleBar();

    }

    private void setTitleBar() {
        absSetBarTitleText("重要性");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Event(R.id.a_filter)
    private void aOnclick(View view) {
        saveMessage("A");
    }

    @Event(R.id.b_filter)
    private void bOnclick(View view) {
        saveMessage("B");
    }

    @Event(R.id.c_filter)
    private void cOnclick(View view) {
        saveMessage("C");
    }

    @Event(R.id.d_filter)
    private void dOnclick(View view) {
        saveMessage("D");
    }

    /**
     * The result code is 2, so the caller can tell this result from the tag picker's code 1.
     */
    private void saveMessage(String name) {
        Intent intent = new Intent();
        intent.putExtra("star",name);
        setResult(2, intent);
        finish();
    }
}
