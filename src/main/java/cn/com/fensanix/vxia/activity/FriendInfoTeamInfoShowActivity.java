/*
 * Shows one read-only text, the string passed in the "friendinfoteaminfo" extra, under a fixed
 * title with a back button and no right button.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;

public class FriendInfoTeamInfoShowActivity extends AbstractActivity {
    private TextView textView;

    private void initView() {
        textView = (TextView) findViewById(R.id.activity_friendinfo_teaminfo_show_desc);
    }

    /**
     * The left button closes the screen; the right button is hidden because there is nothing to
     * submit.
     */
    private void setTitleBar() {
        absSetBarTitleText("所属分组");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absHideButtonRight(true);
    }

    @Override
    public void initData() {
        super.initData();
        // initView must run before this in onCreate because textView is assigned there; a missing
        // extra gives null, which the TextView shows as empty.
        String type = getIntent().getStringExtra("friendinfoteaminfo");
        textView.setText(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_friendinfo_teaminfo_show);
        setTitleBar();
        initView();
        initData();
    }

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
}
