package cn.com.fensanix.vxia.activity;

import android.os.Bundle;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.fragment.MemoFragment;

/**
 * Memo screen: hosts MemoFragment, which draws the memo list and its own title bar and closes this
 * screen through the static instance.
 */
public class MemoActivity extends BaseActivity {

    /**
     * The live instance from onCreate to onDestroy, null otherwise.
     */
    public static MemoActivity instance = null;

    private MemoFragment memoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.memo_host_screen);
        memoFragment = (MemoFragment) getSupportFragmentManager().findFragmentById(R.id.memohost_container);
        if (memoFragment == null) {
            memoFragment = new MemoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.memohost_container, memoFragment).commit();
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Reloads the memo list after a memo was saved elsewhere.
     */
    public void RefreshMemo() {
        if (memoFragment != null && memoFragment.getView() != null) {
            memoFragment.refreshList(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
