/*
 * Hosts a two-page picker, with friends on page 0 and organizations on page 1, in a ViewPager fed
 * by PickContactsFragmentAdapter with the launching intent. The two header areas switch pages.
 * Each page change recolors the header text and underline and shows the save image only on page 0.
 * Tapping save calls save on the page-0 fragment when it is a PickContactsPersonFragment. Going
 * back releases the meeting edit lock named by the "mongid" and "ref" extras, but only when the
 * "isHaveEditLock" extra was true.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.fragment.PickContacts.PickContactsFragmentAdapter;
import cn.com.fensanix.vxia.fragment.PickContacts.PickContactsPersonFragment;
import cn.com.fensanix.vxia.server.ServerUtil;

/**
 * 选择好友
 */
public class SelectPickContactsActivity extends AbstractWhiteActivity {

    private boolean isHaveEditLock = false; // whether this page holds the meeting edit lock, released on back

    /**
     * Meeting id from the "mongid" extra, sent with the lock release request.
     */
    private String mongid = "";

    /**
     * Value of the "ref" extra, sent with the lock release request.
     */
    private String ref = "";

    private TextView organizationTextView;

    private TextView friendTextView;

    private View organizationLineView;

    private View friendLineView;

    private View friendAllView;

    private View organizationAllView;

    private PickContactsFragmentAdapter adapter;

    @Override
    public void onBackClick(View v) {
        // A null view means the call came from onBackPressedSupport, which has already run the
        // base back handling, so only the lock release below runs.
        if (v != null) {
            super.onBackClick(v);
        }
        if (isHaveEditLock) {
            // The suffix gives this request its own request code, apart from the plain class
            // request code.
            ServerUtil.delMeetEditLock(getUniqueRequestClassName() + "del_meet_edit_lock", mongid, ref);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Passes null so the base back-click handling does not run a second time.
        onBackClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_select_pick_contacts_main);
        AbsGetTitleTextView().setText("人员与组织");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
        friendAllView = findViewById(R.id.main_left_drawer_layout_changeLayout_friendLinearLayout);
        organizationAllView = findViewById(R.id.main_left_drawer_layout_changeLayout_organizationLinearLayout);
        friendTextView = findViewById(R.id.main_left_drawer_layout_changeLayout_friendTextView);
        friendLineView = findViewById(R.id.main_left_drawer_layout_changeLayout_friendLineView);
        organizationTextView = findViewById(R.id.main_left_drawer_layout_changeLayout_organizationTextView);
        organizationLineView = findViewById(R.id.main_left_drawer_layout_changeLayout_organizationLineView);
        final ViewPager viewPager = findViewById(R.id.activity_select_pick_contacts_main_viewpage);

        // The adapter receives the launching intent, so its fragments can read the same extras.
        adapter = new PickContactsFragmentAdapter(getSupportFragmentManager(), getIntent(),
                  true, true);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (true && true) {
                    // Page 0 is the friends tab: its text and underline take color_32afff and the
                    // save image is shown.
                    if (i == 0) {
                        AbsGetRightImageview().setVisibility(View.VISIBLE);
                        friendTextView.setTextColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_32afff));
                        friendLineView.setBackgroundColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_32afff));
                        organizationTextView.setTextColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_4a4a4a));
                        organizationLineView.setBackgroundColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.clear));
                    }else if (i == 1) {
                        AbsGetRightImageview().setVisibility(View.GONE);
                        friendTextView.setTextColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_4a4a4a));
                        friendLineView.setBackgroundColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.clear));
                        organizationTextView.setTextColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_32afff));
                        organizationLineView.setBackgroundColor(ContextCompat.getColor(SelectPickContactsActivity.this, R.color.color_32afff));
                    }
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });

        // These values are used only by onBackClick to release the lock.
        mongid = getIntent().getStringExtra("mongid");
        ref = getIntent().getStringExtra("ref");
        isHaveEditLock = getIntent().getBooleanExtra("isHaveEditLock", false);

        friendAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A page change fires onPageSelected above, which updates the header colors.
                viewPager.setCurrentItem(0);
            }
        });

        organizationAllView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

    }

    @Override public void onRightImageViewClick(View v) {
        super.onRightImageViewClick(v);

        // Calls save only when the adapter's position-0 item is a PickContactsPersonFragment; the
        // button is visible only while that page is selected.
        if (adapter != null && adapter.getItem(0) != null && adapter.getItem(0) instanceof PickContactsPersonFragment) {
            ((PickContactsPersonFragment) adapter.getItem(0)).save(v);
        }

    }
}
