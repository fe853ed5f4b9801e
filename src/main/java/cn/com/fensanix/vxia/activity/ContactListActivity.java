/*
 * Hosts the contact list fragment under a white title bar; the right image button opens
 * AddContactActivity.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.fragment.ContactListFragment;

public class ContactListActivity extends AbstractWhiteActivity {
    private ContactListFragment contactListFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_memo);

        AbsGetTitleTextView().setText("微约录");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_addfri);

        // On recreation the fragment manager restores the fragment on its own, and adding it again
        // would stack a second copy. In that case contactListFragment stays null.
        if (savedInstanceState == null) {
            contactListFragment = new ContactListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_memo_main, contactListFragment).commit();
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public void onRightImageViewClick(View view) {
        super.onRightImageViewClick(view);

        startActivity(AddContactActivity.class);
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
