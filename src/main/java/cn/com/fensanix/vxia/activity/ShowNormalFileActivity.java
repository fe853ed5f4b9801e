/*
 * Sets up a file screen that inflates its layout and keeps a reference to the progress bar; beyond
 * the base-class lifecycle calls, creating, pausing and resuming add no further behaviour, and
 * initData does nothing.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;

import java.io.File;

/**
 * 文件显示界面
 */
public class ShowNormalFileActivity extends BaseActivity {
    private ProgressBar progressBar;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


    }


    @Override
    public void initData() {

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
