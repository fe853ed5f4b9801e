/*
 * Shows one or several images full screen. With no path list, or a list with one entry, a single
 * PhotoView loads image_uri if it is set, and otherwise a URL built from http_image_uri. With more
 * than one path, each path gets a PhotoView inside a ViewPager. Its adapter reports
 * Integer.MAX_VALUE pages and maps each position back with a modulo, so swiping never reaches an
 * end in either direction. The right title button appears unless "from" is "view". It returns
 * result code 11 with the image_value and from extras, then closes.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.photoview.PhotoView;
import cn.com.melvalor.baselib.glide.GlideManager;

import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends AbstractActivity {
    private ViewPager mviewpager;
    private int BigImage_flag;
    private List<String> imagepath_list;
    private ArrayList<PhotoView> views;

    private void setTitleBar() {
        absSetBarTitleText("图片");
        absGetButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // from is read once and captured by the delete listener, which echoes it back to the
        // caller.
        final String from = getIntent().getStringExtra("from");
        if (from.equalsIgnoreCase("view")) {
            absHideButtonRight(true);
        } else {
            absHideButtonRight(false);
            absGetButtonRight().setText("删除");
            absGetButtonRight().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // image_value is read from the launching intent at click time and passed
                    // through unchanged in the result intent.
                    String image_value = getIntent().getStringExtra(
                            "image_value");
                    Intent intent = new Intent();
                    intent.putExtra("image_value", image_value);
                    intent.putExtra("from", from);

                    // finish delivers result code 11 and these extras to the caller's
                    // onActivityResult.
                    setResult(11, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_big_image);
        setTitleBar();

        mviewpager = (ViewPager) findViewById(R.id.id_viewpager_big_image);
        PhotoView bigImageview = (PhotoView) findViewById(R.id.big_imageview);

        imagepath_list = getIntent().getStringArrayListExtra("imagepath_list");
        // With no path list, only the single PhotoView is used and the pager stays hidden.
        if (imagepath_list == null) {

            mviewpager.setVisibility(View.GONE);
            bigImageview.setVisibility(View.VISIBLE);
            String imageUri = getIntent().getStringExtra("image_uri");
            String http_image_uri = getIntent()
                    .getStringExtra("http_image_uri");
            // A non-empty local image_uri takes priority. The network path goes through
            // StringUtil.getImageUrl with 0 and 0, and default_avatar serves as both the
            // placeholder and the error image.
            if (StringUtil.isNotNull(imageUri)) {
                GlideManager.Companion.getInstance().loadImage(imageUri, bigImageview, R.drawable.default_avatar, R.drawable.default_avatar);

            } else {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(http_image_uri, 0, 0), bigImageview, R.drawable.default_avatar, R.drawable.default_avatar);
            }

        }
        if (imagepath_list != null) {
            // A one-entry list still loads from the image_uri and http_image_uri extras, not from
            // the list entry itself.
            if (imagepath_list.size() == 1) {
                mviewpager.setVisibility(View.GONE);
                bigImageview.setVisibility(View.VISIBLE);
                String http_image_uri = getIntent().getStringExtra(
                        "http_image_uri");
                String imageUri = getIntent().getStringExtra("image_uri");

                if (StringUtil.isNotNull(imageUri)) {

                    GlideManager.Companion.getInstance().loadImage(imageUri, bigImageview, R.drawable.default_avatar, R.drawable.default_avatar);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(http_image_uri, 0, 0), bigImageview, R.drawable.default_avatar, R.drawable.default_avatar);

                }
            }

            if (imagepath_list.size() > 1) {
                // BigImage_flag is the index of the first image to show, 0 if absent.
                BigImage_flag = getIntent().getIntExtra("BigImage_flag", 0);
                mviewpager.setVisibility(View.VISIBLE);
                bigImageview.setVisibility(View.GONE);
                LayoutInflater inflater;
                views = new ArrayList<>();
                inflater = LayoutInflater.from(this);
                // With exactly two paths, each one is inflated here and again in the loop below.
                // views then holds four PhotoViews in the order a, b, a, b, so neighbouring pager
                // positions never map to the same view object.
                if (imagepath_list.size() == 2) {
                    for (int i = 0; i < imagepath_list.size(); i++) {
                        // Inflated with a null root; only the PhotoView inside is kept, and it is
                        // added to the pager directly.
                        View view = inflater.inflate(
                                R.layout.layout_big_image_item, null);
                        PhotoView imageview = (PhotoView) view
                                .findViewById(R.id.id_big_image_item);

                        // An empty path leaves its PhotoView without an image, but the view is
                        // still added so page indices stay aligned with the path list.
                        if (StringUtil.isNotNull(imagepath_list.get(i))) {

                            GlideManager.Companion.getInstance().loadImage(imagepath_list.get(i), imageview, R.drawable.default_avatar, R.drawable.default_avatar);

                        }

                        views.add(imageview);
                    }
                }
                for (int i = 0; i < imagepath_list.size(); i++) {
                    View view = inflater.inflate(
                            R.layout.layout_big_image_item, null);
                    PhotoView imageview = (PhotoView) view
                            .findViewById(R.id.id_big_image_item);

                    if (StringUtil.isNotNull(imagepath_list.get(i))) {

                        GlideManager.Companion.getInstance().loadImage(imagepath_list.get(i), imageview, R.drawable.default_avatar, R.drawable.default_avatar);

                    }

                    views.add(imageview);
                }
                mviewpager.setAdapter(new Myadapter(views));
                // Starts far from position 0 so the user can swipe left. With 3 images and flag 1,
                // the start is 301, and 301 % 3 = 1 shows the second image. With 2 images and flag
                // 1, the start is 201, and 201 % 4 = 1 also shows the second image.
                mviewpager.setCurrentItem(imagepath_list.size() * 100
                        + BigImage_flag);

            }
        }
    }

    private class Myadapter extends PagerAdapter {
        private ArrayList<PhotoView> viewlists;

        public Myadapter(ArrayList<PhotoView> viewlists) {
            this.viewlists = viewlists;
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE pages makes the pager effectively endless; the real
            // index comes from the modulo in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a page position onto the views list, for example position 301 with 3 views
            // gives index 1. A negative remainder is shifted into range.
            int i = position % viewlists.size();
            if (i < 0) {
                i = i + viewlists.size();
            }
            PhotoView imgv = viewlists.get(i);
            // One PhotoView serves many positions and may still be attached from an earlier
            // position. Android's addView throws if the child already has a parent, so it is
            // detached first.
            ViewParent vp = imgv.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imgv);
            }
            container.addView(imgv);
            return imgv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are reused; instantiateItem detaches them from their old parent
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {}
    }
}
