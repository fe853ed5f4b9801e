package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Introduction shown before the free-time screen for the first few times (FriendinfoActivity opens
 * it while the look count is under 5). Next goes on to PactSetActivity with the same members.
 */
public class LookActivity extends AbstractWhiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.look_screen);
        x.view().inject(this);
        AbsGetTitleTextView().setText("约时间");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        // Each showing counts toward the limit FriendinfoActivity checks.
        MyPreference.getInstance().storeLookNum(MyPreference.getInstance().getLookNum() + 1);
    }

    @Event(value = R.id.look_next, type = View.OnClickListener.class)
    private void nextOnclick(View view) {
        Bundle bundle = new Bundle();
        String[] members = getIntent().getStringArrayExtra("newmembers");
        if (members != null) {
            bundle.putStringArray("newmembers", members);
        }
        startActivity(PactSetActivity.class, bundle);
        finish();
    }
}
