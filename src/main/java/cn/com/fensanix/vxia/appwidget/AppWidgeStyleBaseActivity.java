/*
 * Lets the user pick one of three display styles for a single home-screen app widget and apply it.
 * initData reads the widget id from the launching intent on a background thread, loads the style
 * stored for that id and then marks the matching image on the UI thread. Tapping one of the three
 * rows swaps the marks and sets appwidget_viewtype_choose. Saving checks the id against
 * AppWidgetManager, stores the style through AppWidgetDao, starts MyService to redraw that widget
 * and returns RESULT_OK with the id; subclasses only decide the is_5_4 flag sent to the service.
 */
package cn.com.fensanix.vxia.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AppWidgetDao;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.PermissionManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AppWidgeStyleBaseActivity extends AbstractActivity {
    @ViewInject(R.id.activity_chooseappwidgestyle_youyabai_imageview)
    ImageView youyabai_imageview;
    @ViewInject(R.id.activity_chooseappwidgestyle_shuxinlan_imageview)
    ImageView shuxinlan_imageview;
    @ViewInject(R.id.activity_chooseappwidgestyle_jingdianhei_imageview)
    ImageView jingdianhei_imageview;

    /**
     * Style code: 1 for shuxinlan, 2 for youyabai, 3 for jingdianhei, as set by the row click
     * handlers. It stays 1 until initData replaces it with the stored value.
     */
    protected int appwidget_viewtype_choose = 1;
    /**
     * Written on the initData worker thread and read by saveAction on the UI thread; it holds
     * INVALID_APPWIDGET_ID when the intent had no extras.
     */
    protected int mAppWidgetId;
    /**
     * While false, every way out of the screen also moves the whole task to the back.
     */
    protected boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before inject, so that the injected ImageViews and @Event
        // targets exist; initData runs last because its UI step touches those ImageViews.
        absSetContentView(R.layout.activity_chooseappwidgestyle);
        org.xutils.x.view().inject(this);
        setTitleBar();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    /**
     * Returns true when FOREGROUND_SERVICE is already held. Otherwise it opens the request dialog,
     * whose grant callback runs saveAction, and returns false.
     */
    private boolean checkPermissions() {
        boolean permission = true;
        ArrayList<String> reqPermissions = new ArrayList<>();
        if (lacksPermission(PermissionManager.FOREGROUND_SERVICE)) {
            reqPermissions.add(PermissionManager.FOREGROUND_SERVICE);
        }
        if (reqPermissions.size() > 0) {
            permission = false;
            showPermissionDialog(reqPermissions);
        }
        return permission;

    }

    private void setTitleBar() {
        absSetBarTitleText("桌面插件设置");

        // The toolbar's left button leaves without setting a result, the same as back(null).
        absGetButtonLeft().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
                if (!isFirst) {
                    moveTaskToBack(true);
                }
            }
        });

        // The right button is the only path to saveAction besides a granted permission request.
        absGetButtonRight().setBackgroundResource(R.drawable.new_save);
        absGetButtonRight().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                save();
            }
        });
    }

    private void save() {
        saveAction();
    }

    /**
     * Each failed check shows the same toast and leaves through back(null) with no RESULT_OK, so
     * the host gets no success result for the widget.
     */
    private void saveAction() {
        // INVALID_APPWIDGET_ID is left when the intent had no extras.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(AppWidgeStyleBaseActivity.this, "未获取正确的插件标识,配置失败,请重试", Toast.LENGTH_LONG).show();
            back(null);
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppWidgeStyleBaseActivity.this);
        if (appWidgetManager == null) {
            Toast.makeText(AppWidgeStyleBaseActivity.this, "未获取正确的插件标识,配置失败,请重试", Toast.LENGTH_LONG).show();
            back(null);
            return;
        }
        // getAppWidgetInfo gives null for an id that is not bound to this app, so stale or made-up
        // ids stop here.
        AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        if (appWidgetProviderInfo == null) {
            Toast.makeText(AppWidgeStyleBaseActivity.this, "未获取正确的插件标识,配置失败,请重试", Toast.LENGTH_LONG).show();
            back(null);
            return;
        }
        if (appWidgetProviderInfo.provider == null) {
            Toast.makeText(AppWidgeStyleBaseActivity.this, "未获取正确的插件标识,配置失败,请重试", Toast.LENGTH_LONG).show();
            back(null);
            return;
        }

        AppWidgetDao appWidgetDao = new AppWidgetDao(context);
        // Stores the choice for this id; initData reads it back on the next visit, and MyService
        // reads it when started with style code 4.
        appWidgetDao.saveAppWidgetViewType(mAppWidgetId, appwidget_viewtype_choose, 1);
        Intent intent = new Intent(context, MyService.class);
        // These extra keys are the ones MyService reads. Action 1 makes its loadData fill today's
        // schedule cache.
        intent.putExtra("appWidgetIds", new int[]{mAppWidgetId});
        intent.putExtra("is_5_4", is_5_4());
        intent.putExtra("appwidget_viewtype_choose", appwidget_viewtype_choose);
        intent.putExtra("appwidget_action_choose", 1);
        context.startService(intent);
        //setResult RESULT_OK
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Asks for the given permissions through Acp, using one message for both the rationale and the
     * denial. A grant retries saveAction; a denial only shows a toast and the screen stays open.
     */
    private void showPermissionDialog(ArrayList<String> pers) {
        String rationalMessage = "\"" + AppUtils.getAppName(this) + "\"需要允许前台服务权限" + "\n"
                + "";
        String firstMessage = rationalMessage;

        com.mylhyl.acp.Acp.getInstance(this)
                .request(new com.mylhyl.acp.AcpOptions.Builder()
                        .setPermissions(pers.toArray(
                                new String[pers.size()]))
                        .setDeniedMessage(firstMessage)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources()
                                .getString(
                                        R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn))
                        .setRationalMessage(rationalMessage)
                        .build(), new com.mylhyl.acp.AcpListener() {
                    @Override
                    public void onGranted() {
                        saveAction();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        Toast.makeText(AppWidgeStyleBaseActivity.this, "权限授权失败", Toast.LENGTH_LONG).show();
                    }

                });
    }

    @Override
    public void initData() {
        super.initData();

        // The intent and the database are read off the main thread. The image updates are posted
        // back with runOnUiThread because views may only be changed on the main thread.
        new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // Reset first, so that an intent without extras leaves the id invalid and
                // saveAction later refuses it.
                mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
                if (extras != null) {
                    mAppWidgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    AppWidgetDao appWidgetDao = new AppWidgetDao(AppWidgeStyleBaseActivity.this);
                    appwidget_viewtype_choose = appWidgetDao.getAppWidgetViewType(mAppWidgetId);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stored value outside 1 to 3 leaves all three images as the layout
                        // draws them.
                        if (appwidget_viewtype_choose == 1) {
                            shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
                            jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                            youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                        } else if (appwidget_viewtype_choose == 2) {
                            shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                            jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                            youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
                        } else if (appwidget_viewtype_choose == 3) {
                            shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                            jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
                            youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
                        }
                    }
                });

            }
        }.start();

    }

    /**
     * Sent to MyService as the "is_5_4" extra; the base class and the 5_4 subclass return true,
     * and the 4_4 subclass returns false.
     */
    protected boolean is_5_4() {
        return true;
    }

    /**
     * The system back key goes through the same exit as the toolbar, with no result set.
     */
    @Override
    public void onBackPressedSupport() {
        back(null);
    }

    @Override
    public void back(View view) {
        if (!isFirst) {
            moveTaskToBack(true);
        }
        finish();
    }

    /**
     * xUtils wires these three handlers to the row layouts during inject. Each handler marks one
     * image, clears the other two and records that row's style code.
     */
    @Event(value = {R.id.activity_chooseappwidgestyle_shuxinlan_LinearLayout})
    private void activity_chooseappwidgestyle_shuxinlan_LinearLayout_Onclick(View view) {
        shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        appwidget_viewtype_choose = 1;
    }

    @Event(value = {R.id.activity_chooseappwidgestyle_jingdianhei_LinearLayout})
    private void activity_chooseappwidgestyle_jingdianhei_LinearLayout_Onclick(View view) {
        shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        appwidget_viewtype_choose = 3;
    }

    @Event(value = {R.id.activity_chooseappwidgestyle_youyabai_LinearLayout})
    private void activity_chooseappwidgestyle_youyabai_LinearLayout_Onclick(View view) {
        shuxinlan_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        jingdianhei_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        youyabai_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        appwidget_viewtype_choose = 2;
    }
}
