/*
 * Draws a vertical strip of 28 index labels and, while touched, shows the label under the finger
 * in a floating header TextView and scrolls the attached ListView to the matching adapter section.
 * onDraw sets the per-label row height that touch handling later uses to map y to a label, so the
 * view has to be drawn before touches map correctly. The flag passed to setListView picks both the
 * adapter class the list's adapter is cast to and the id of the header looked up in the parent
 * view.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.ContactAdapter;
import cn.com.fensanix.vxia.adapter.GroupMembChgAdapter;
import cn.com.fensanix.vxia.adapter.InviteAdapter;
import cn.com.fensanix.vxia.adapter.MemberAdapter;
import cn.com.fensanix.vxia.adapter.NewContactAdapter;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DensityUtil;

public class Sidebar extends View {
	private ListView mListView;
	private String[] sections;
	private TextView header;
	private float height;
	private Paint paint;
	// 列表类型，决定使用的适配器和浮动标题
	private int mflag = 0;

	private Context context;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		String[] arrStr = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z", "#" };
		sections = arrStr;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Resources resources = getResources();
		paint.setColor(resources.getColor(R.color.btn_gray_normal));
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(DensityUtil.sp2px(context, 10));
	}

	/**
	 * Maps a y coordinate to a label index by dividing by the row height and clamping to 0..27;
	 * with height 20, y 45 gives 2 ("B"), and a touch above the view or below the last row clamps
	 * to the first or last label.
	 */
	private int sectionForPoint(float y) {
		int dx = (int) (y / (height));
		if (dx < 0) {
			dx = 0;
		}
		if (dx > sections.length - 1) {
			dx = sections.length - 1;
		}

		return dx;
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		if (mListView == null)
			return;

		String marker = sections[sectionForPoint(event.getY())];
		if (marker == null)
			return;

		// The header shows the label as drawn; only the lookup key changes, so "☆" is matched
		// against an adapter section named "*".
		header.setText(marker);
		marker = marker.equals("☆") ? "*" : marker;
		marker = marker.equals("↑") ? "搜" : marker;

		// Each branch follows the same pattern: take the adapter's section names, scan them from
		// last to first, and jump to the first equal one. If none matches, the list stays where it
		// is. Any failure, such as the adapter being of another class, is reported through
		// BuglyManager and swallowed.
		if (mflag == 1) {

			try {
				GroupMembChgAdapter listAdapater = (GroupMembChgAdapter) mListView
						.getAdapter();

				String[] sas = (String[]) listAdapater.getSections();
				for (int i = sas.length - 1; i > -1; i--) {

					if (sas[i].equals(marker)) {
						int pos = listAdapater.getPositionForSection(i);
						mListView.setSelection(pos);
						return;
					}
				}
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		} else if (mflag == 2) {

			try {
				InviteAdapter listAdapater = (InviteAdapter) mListView.getAdapter();

				String[] sas = (String[]) listAdapater.getSections();
				for (int i = sas.length - 1; i > -1; i--) {

					if (sas[i].equals(marker)) {
						int pos = listAdapater.getPositionForSection(i);
						mListView.setSelection(pos);
						return;
					}
				}
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		} else if (mflag == 3 || mflag==5) {
			try {
				NewContactAdapter listAdapater = null;
				// A ListView with header or footer views wraps its adapter, so the real adapter
				// has to be unwrapped before the cast.
				if(mListView.getAdapter() instanceof HeaderViewListAdapter)
					listAdapater = (NewContactAdapter) ((HeaderViewListAdapter) mListView
							.getAdapter()).getWrappedAdapter();
				else
					listAdapater = (NewContactAdapter) mListView
						.getAdapter();

				String[] sas = (String[]) listAdapater.getSections();
				for (int i = sas.length - 1; i > -1; i--) {
					if (sas[i].equals(marker)) {
						int pos = listAdapater.getPositionForSection(i);
						mListView.setSelection(pos);
						return;
					}
				}
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		} else if (mflag == 4) {

			try {
				MemberAdapter listAdapater = (MemberAdapter) mListView
						.getAdapter();

				String[] sas = (String[]) listAdapater.getSections();
				for (int i = sas.length - 1; i > -1; i--) {

					if (sas[i].equals(marker)) {
						int pos = listAdapater.getPositionForSection(i);
						mListView.setSelection(pos);
						return;
					}
				}
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		} else {
			try {
				ContactAdapter listAdapater = (ContactAdapter) mListView
						.getAdapter();
				String[] sas = (String[]) listAdapater.getSections();
				for (int i = sas.length - 1; i > -1; i--) {

					if (sas[i].equals(marker)) {
						int pos = listAdapater.getPositionForSection(i);
						mListView.setSelection(pos);
						return;
					}
				}
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float hc = getWidth() / 2;
		// getHeight() / sections.length is integer division before being stored as a float; a
		// 570px view gives 20, leaving 10px unused below the last label.
		height = getHeight() / sections.length;
		for (int i = sections.length - 1; i > -1; i--) {
			// Each label's baseline sits at the bottom of its row, so label 0 is drawn at y =
			// height.
			float hr = height * (i + 1);
			canvas.drawText(sections[i], hc, hr, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The header is looked up once, on the first press, and then cached, so changing the
			// flag later does not switch headers.
			if (header == null) {
				if (mflag == 1) {
					header = (TextView) ((View) getParent())
							.findViewById(R.id.and_floating_header);
				} else if (mflag == 2) {
					header = (TextView) ((View) getParent())
							.findViewById(R.id.floating_header_phone_list);
				}else if (mflag == 3) {
					header = (TextView) ((View) getParent())
							.findViewById(R.id.floating_header);
				}else if (mflag == 5) {
					header = (TextView) ((View) getParent())
							.findViewById(R.id.main_left_drawer_layout_floating_header);
				} else {
					header = (TextView) ((View) getParent())
							.findViewById(R.id.floating_header);
				}

			}
			// setHeaderTextAndscroll writes into the header, so the lookup above has to run first.
			setHeaderTextAndscroll(event);

			header.setVisibility(View.VISIBLE);
			// While pressed, the labels are redrawn in the highlight colour; UP and CANCEL restore
			// the normal one.
			paint.setColor(getResources().getColor(R.color.color_32afff));
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			return true;

		case MotionEvent.ACTION_UP:
			// Relies on the header found at an earlier ACTION_DOWN.
			header.setVisibility(View.INVISIBLE);
			paint.setColor(getResources().getColor(R.color.btn_gray_normal));
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(View.INVISIBLE);
			paint.setColor(getResources().getColor(R.color.btn_gray_normal));
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
		// Returning true for the press claims the gesture, so the later MOVE and UP events reach
		// this view.
		return true;
	}

	/**
	 * Keeps the current flag, which is 0 unless set earlier, selecting the ContactAdapter branch.
	 */
	public void setListView(ListView _list) {
		mListView = _list;
	}

	public void setListView(ListView _list, int flag) {
		mListView = _list;
		mflag = flag;
	}
}
