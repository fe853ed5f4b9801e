/*
 * Same style picker, stating is_5_4 as true, as the base does.
 */
package cn.com.fensanix.vxia.appwidget;

public class AppWidgeStyle_5_4_Activity extends AppWidgeStyleBaseActivity {

    @Override
    protected boolean is_5_4() {
        return true;
    }

}
