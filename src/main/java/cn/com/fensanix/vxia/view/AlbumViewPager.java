/*
 * A ViewPager for browsing album images; it turns an IllegalArgumentException from its own touch
 * interception into "not intercepted". Its inner adapter builds one PhotoView page per LocalFile
 * by inflating item_album_pager. Each page loads the file's original URI if set, otherwise its
 * HTTP URL, through GlideManager. A single-tap listener can be stored on the pager through
 * setOnSingleTapListener.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.view.photoview.PhotoView;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import java.util.List;

public class AlbumViewPager extends ViewPager {
    public final static String TAG = "AlbumViewPager";
    private View.OnClickListener onSingleTapListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean mChildIsBeingDragged = false;

    //从屏幕区域中截取操作
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        // If ViewPager's own interception throws IllegalArgumentException, the stack trace is
        // printed and false is returned, so the pager does not take the gesture and the child
        // keeps receiving it.
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }


    public void setOnSingleTapListener(View.OnClickListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    /**
     * Inner, not static, so it inflates pages with the enclosing pager's getContext(); the list
     * passed in is held by reference, not copied, and is read on every call.
     */
    public class LocalViewPagerAdapter extends PagerAdapter {
        private List<LocalImageHelper.LocalFile> paths;
        private int width = 0;

        public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> paths) {
            this.paths = paths;

            width = ScreenUtil.getScreenWidth(MyApp.applicationContext);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        /**
         * Returning POSITION_NONE marks every existing page as gone, so notifyDataSetChanged
         * destroys and re-creates all pages instead of keeping old views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            // The inflated view itself is the page key returned to the pager; isViewFromObject
            // compares against it and destroyItem removes it.
            View view = View.inflate(getContext(), R.layout.item_album_pager, null);
            viewGroup.addView(view);
            PhotoView iv = (PhotoView) view.findViewById(R.id.image);
            LocalImageHelper.LocalFile localFile = paths.get(i);
            // A non-empty original URI wins over the remote URL; if both are empty, nothing is
            // loaded into the PhotoView. default_avatar is passed for both drawable arguments of
            // loadImage.
            if (StringUtil.isNotNull(localFile.getOriginalUri())) {

                GlideManager.Companion.getInstance().loadImage(localFile.getOriginalUri(), iv, R.drawable.default_avatar, R.drawable.default_avatar);
            } else if (StringUtil.isNotNull(localFile.getHttpUrl())) {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(localFile.getHttpUrl()), iv, R.drawable.default_avatar, R.drawable.default_avatar);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
