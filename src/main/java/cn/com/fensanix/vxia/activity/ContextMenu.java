/*
 * Long-press menu shown as its own activity. Each action method finishes with a distinct result
 * code naming the action and echoes back the list position it was given. A touch that no button
 * consumes closes the menu without setting a result, so the caller gets RESULT_CANCELED.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;

/**
 * 长按菜单
 * 
 */
public class ContextMenu extends BaseActivity {
	private int position;
	/**
	 * These values are sent as resultCode, not request codes. All are positive, so none collides
	 * with RESULT_OK (-1) or RESULT_CANCELED (0), and the caller tells the actions apart by value.
	 */
	public final static int REQ_ContextMenu_Copy = 1;
	public final static int REQ_ContextMenu_Delete = 2;
	public final static int REQ_ContextMenu_Forward = 3;
	public final static int REQ_ContextMenu_Open = 4;
	public final static int REQ_ContextMenu_Download = 5;
	public final static int REQ_ContextMenu_toCloud = 6;
	public final static int REQ_ContextMenu_NewSch = 8;
	public final static int REQ_ContextMenu_TOTOP = 11;
	public final static int REQ_ContextMenu_CHANGE_MODE = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyPreference.getInstance().getLoginUserId();
		new GroupDao(this);
		getIntent().getIntExtra("type", -1);
		// The position is passed back unchanged; it is -1 when the caller supplied none.
		position = getIntent().getIntExtra("position", -1);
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

	/**
	 * Touches reach the activity only when no child view handled them, so this acts as "tap
	 * outside to dismiss".
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * 复制
	 * 
	 * @param view
	 */
	public void copy(View view) {
		setResult(REQ_ContextMenu_Copy, new Intent().putExtra("position", position));
		finish();
	}

	/**
	 * 删除
	 * 
	 * @param view
	 */
	public void delete(View view) {
		setResult(REQ_ContextMenu_Delete, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 转发
	 * 
	 * @param view
	 */
	public void forward(View view) {
		setResult(REQ_ContextMenu_Forward, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 是否置顶
	 * 
	 * @param view
	 */
	public void toTop(View view) {
		setResult(REQ_ContextMenu_TOTOP, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 查看
	 * 
	 * @param view
	 */
	public void open(View view) {
		setResult(REQ_ContextMenu_Open, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 转至云端
	 * 
	 * @param view
	 */
	public void toCloud(View view) {
		setResult(REQ_ContextMenu_toCloud, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 下载
	 * 
	 * @param view
	 */
	public void download(View view) {
		setResult(REQ_ContextMenu_Download, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 新建约
	 * 
	 * @param view
	 */
	public void newschedule(View view) {
		setResult(REQ_ContextMenu_NewSch, new Intent().putExtra("position", position));
		finish();
	}
	/**
	 * 切换模式
	 *
	 * @param view
	 */
	public void change_mode(View view) {
		setResult(REQ_ContextMenu_CHANGE_MODE, new Intent().putExtra("position", position));
		finish();
	}
	@Override
	public void initData() {
		
	}


}
