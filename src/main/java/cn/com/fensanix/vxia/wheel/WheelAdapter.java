package cn.com.fensanix.vxia.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * 获取wheelItem显示内容
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * 
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}
