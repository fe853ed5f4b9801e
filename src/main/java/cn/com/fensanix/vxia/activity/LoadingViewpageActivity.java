/*
 * Shows a ViewPager with one centred TextView page per string in PAGES. The enter button appears
 * only while the last page is selected. The button starts LoginActivity, copying the incoming
 * isReLogin flag (false when absent), and finishes this screen so back does not return to the
 * guide.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseNoHXLoginResumeActivity;

/**
 * Guide pages shown after a first install or an upgrade, before login. The last page's button
 * goes on to LoginActivity, passing on the "isReLogin" flag from SplashActivity.
 */
public class LoadingViewpageActivity extends BaseNoHXLoginResumeActivity {

    /**
     * The page count and the last-page test both come from PAGES.length, so adding a string adds a
     * page and moves the button to it.
     */
    private static final String[] PAGES = {"日历：月、周、日视图，农历与节假日一目了然",
            "日程：重复、提醒、地点、参与人，一次设好", "待办、记事、纪念日，和好友约时间"};

    private ViewPager viewPager;
    private Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_viewpage_screen);
        viewPager = (ViewPager) findViewById(R.id.loadingviewpage_pager);
        enterButton = (Button) findViewById(R.id.loadingviewpage_enter);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the TextView itself, so identity is enough to match view and
                // object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so pages scrolled out of range do
                // not pile up in the container.
                container.removeView((View) object);
            }
        });
        // The button only shows on the last page.
        enterButton.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, only position 2 shows the button; moving back to 0 or 1 hides
                // it again.
                enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isReLogin", getIntent().getBooleanExtra("isReLogin", false));
        startActivity(intent);
        // Finishing here means back from the login screen leaves the app instead of reopening the
        // guide.
        finish();
    }
}
