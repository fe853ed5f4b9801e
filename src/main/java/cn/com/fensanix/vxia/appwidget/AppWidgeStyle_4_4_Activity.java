/*
 * Same style picker, but it sends is_5_4 as false to MyService.
 */
package cn.com.fensanix.vxia.appwidget;

public class AppWidgeStyle_4_4_Activity extends AppWidgeStyleBaseActivity {
    @Override
    protected boolean is_5_4() {
        return false;
    }

}
