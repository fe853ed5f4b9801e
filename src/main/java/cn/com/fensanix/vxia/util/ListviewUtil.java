package cn.com.fensanix.vxia.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListviewUtil {

    /** 列表全部行加分隔线的高度（像素），用于让弹窗按内容定高 */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        return height;
    }
}
