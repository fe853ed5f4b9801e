package cn.com.fensanix.vxia.wheel;

/**
 * 滚动监听
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动中
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滑动完成
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
