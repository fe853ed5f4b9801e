/*
 * Shows a swipeable gallery of local pictures passed in through the launching Intent, with a
 * current/total counter and an optional delete button. onCreate reads the list, starting index and
 * an isShow flag, then binds the list to the pager's adapter; an absent or empty list closes the
 * screen at once. Deleting removes the current item from the list and refreshes the pager and
 * counter. Back press, the back button and deleting the last picture all go through setResult,
 * which returns the edited list only when deletion was enabled.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.view.AlbumViewPager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import java.io.Serializable;
import java.util.List;

public class ShowPicActivity extends BaseActivity implements View.OnClickListener {
    private AlbumViewPager albumViewPager;
    private TextView count_text;
    private ImageView del;
    private List<LocalImageHelper.LocalFile> pictures;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        count_text = (TextView) findViewById(R.id.show_pic_count);

        albumViewPager = (AlbumViewPager) findViewById(R.id.show_pic_viewpager);
        albumViewPager.addOnPageChangeListener(pageChangeListener);

        findViewById(R.id.show_pic_back).setOnClickListener(this);

		/*
        借口页面如果不是显示本地图片，可以判断后移除删除键。
         */
        int isShow = getIntent().getIntExtra("isShow", 0);
        del = (ImageView) findViewById(R.id.show_pic_delete);
        del.setOnClickListener(this);
        // isShow defaults to 0 when the extra is absent, so delete stays hidden unless the caller
        // passes a non-zero value; setResult later relies on this visibility.
        if (isShow == 0) {
            del.setVisibility(View.GONE);
        }

        int index = getIntent().getIntExtra("index", 0);
        // The extra is cast without a check; with no extra the list is null and the else branch
        // below finishes the activity.
        pictures = (List<LocalImageHelper.LocalFile>) getIntent().getSerializableExtra("pictures_ls");

        if (pictures != null && pictures.size() > 0) {
            albumViewPager.setAdapter(albumViewPager.new LocalViewPagerAdapter(pictures));
            albumViewPager.setCurrentItem(index);
            // The counter is 1-based: starting at index 2 of 5 pictures shows 3/5.
            count_text.setText((index + 1) + "/" + pictures.size());
        } else {
            finish();
        }
    }

    private void del(int position) {
        pictures.remove(position);
        // Removing the last picture closes the screen through setResult, which hands back the
        // now-empty list because delete was visible.
        if (pictures.size() == 0) {
            setResult();
        } else {
            albumViewPager.removeView(albumViewPager.getChildAt(position));
            count_text.setText((albumViewPager.getCurrentItem() + 1) + "/" + pictures.size());
            // Makes the pager ask the adapter for its new count after the removal.
            albumViewPager.getAdapter().notifyDataSetChanged();

        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (albumViewPager.getAdapter() != null) {
                // The total shown here comes from the adapter's count, not from the pictures list.
                String temp = (position + 1) + "/" + albumViewPager.getAdapter().getCount();
                count_text.setText(temp);
            } else {
                count_text.setText("0/0");
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setResult() {

        // A screen opened without delete sets no result and just closes, so the caller receives no
        // picture list.
        if (del.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("pictures_ls", (Serializable) pictures);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressedSupport() {

        // Routed through setResult so deletions are handed back before the screen closes.
        setResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_pic_back:
                setResult();
                break;
            case R.id.show_pic_delete:
                del(albumViewPager.getCurrentItem());
                break;
            default:
                break;


        }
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
