/*
 * Opens an in-app web page telling users how to keep receiving reminders, picking the page by the
 * device maker that ManufacturerManager reports.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.content.Intent;

import cn.com.fensanix.vxia.activity.NoticeWebviewActivity;
import cn.com.fensanix.vxia.util.StringUtil;

public enum  NotReceiveReminderManager {

    INSTANCE;

    public void NotReceiveReminder(Context context){
        String url = null;
        ManufacturerManager manager = ManufacturerManager.INSTANCE;

        // The checks run in this order and the first match wins; a device matching none of them
        // gets the generic fallback page.
        if (manager.is360Manufacturer()) {
            url = "http://notice.example/node/360";
        } else if (manager.isHWManufacturer()) {
            url = "http://notice.example/node/hw";
        } else if (manager.isVivoManufacturer()) {
            url = "http://notice.example/node/vivo";
        } else if (manager.isOppoManufacturer()) {
            url = "http://notice.example/node/oppo";
        } else if (manager.isXMManufacturer()) {
            url = "http://notice.example/node/mi";
        } else if (manager.isSamSungManufacturer()) {
            url = "http://notice.example/node/samsung";
        } else if (manager.isMeizuManufacturer()) {
            url = "http://notice.example/node/meizu";
        } else if (manager.isLetvManufacturer()) {
            url = "http://notice.example/node/letv";
        } else if (manager.isOnePlusManufacturer()) {
            url = "http://notice.example/node/oneplus";
        } else if (manager.isYuLongManufacturer()) {
            url = "http://notice.example/node/yulong";
        } else {
            url = "http://notice.example/node/other";
        }
        if (StringUtil.isNull(url)) {
            return;
        }

        // NoticeWebviewActivity receives the page address under "url" and a fixed title; since no
        // FLAG_ACTIVITY_NEW_TASK is added, the context passed in should be an Activity.
        Intent it = new Intent(context, NoticeWebviewActivity.class);
        it.putExtra("url", url);
        it.putExtra("title", "收不到提醒?");
        context.startActivity(it);

    }
}
