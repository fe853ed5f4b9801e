/*
 * Screen that titles itself with the friend's nickname, or a generic title when none was passed,
 * and hosts one CalenderFragment. The fragment's arguments carry activityFrom=TAG, the friend's
 * userid and the nick.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.fragment.CalenderFragment;
import cn.com.fensanix.vxia.util.StringUtil;

/**
 * A friend's calendar: hosts CalenderFragment in friend mode for the friend "userid" (shown by
 * "nick"). TAG is the "activityFrom" value that puts the calendar pages into friend mode.
 */
public class FriCalenderActivity extends BaseActivity {

    /**
     * The fully qualified class name, so it cannot clash with another screen's "activityFrom"
     * value.
     */
    public static final String TAG = FriCalenderActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fri_calender_screen);
        String nick = getIntent().getStringExtra("nick");
        TextView titleTextView = (TextView) findViewById(R.id.fricalender_title);
        titleTextView.setText(StringUtil.isNotNull(nick) ? nick + "的日程" : "好友日程");
        findViewById(R.id.fricalender_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on first creation: after recreation the fragment manager restores the earlier
        // fragment, and adding again would stack a second calendar in the container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("activityFrom", TAG);
            bundle.putString("userid", getIntent().getStringExtra("userid"));
            bundle.putString("nick", nick);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fricalender_container, CalenderFragment.newInstance(bundle), "CalenderFragment_Fri").commit();
        }
    }

    @Override
    public void initData() {
    }
}
