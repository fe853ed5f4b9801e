/*
 * Lists whether notifications and five permission groups are currently allowed, and sends the user
 * to the system details page of this app to change them. onCreate wires the list so that a tap on
 * any row opens that page. onResume builds the rows again each time: notifications first, then one
 * row per NAMES entry, paired by index with PERMISSIONS. The policy button opens the in-app web
 * screen on a fixed page address.
 */
package cn.com.fensanix.vxia.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy and permission settings: lists what the app may use and whether it is allowed now. A row
 * or the settings button opens the system page of this app, where permissions are changed; the
 * policy button opens the privacy policy page.
 */
public class PrivacySettingActivity extends AbstractWhiteActivity {

    /**
     * NAMES and PERMISSIONS are parallel arrays: label i describes permission group i, so both
     * must keep the same length and order. One label can cover several permissions, as the
     * calendar read and write pair does.
     */
    private static final String[] NAMES = {"日历", "通讯录", "麦克风", "相机", "存储"};
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
            {Manifest.permission.READ_CONTACTS},
            {Manifest.permission.RECORD_AUDIO},
            {Manifest.permission.CAMERA},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE}};

    @ViewInject(R.id.privacysetting_list)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.privacy_setting_screen);
        x.view().inject(this);
        AbsGetTitleTextView().setText("隐私设置");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        // Every row leads to the same system page, so position and id are ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAppSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a change made in the system settings shows on return.
        List<String> rows = new ArrayList<>();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A missing NotificationManager is shown the same way as notifications being turned off.
        boolean notify = notificationManager != null && notificationManager.areNotificationsEnabled();
        rows.add("通知：" + (notify ? "已开启" : "未开启"));
        for (int i = 0; i < NAMES.length; i++) {
            // The whole group is checked together through lacksPermissions, and the row reads 未开启
            // whenever that check reports it lacking.
            rows.add(NAMES[i] + "：" + (lacksPermissions(PERMISSIONS[i]) ? "未开启" : "已开启"));
        }
        // A new adapter replaces the old one on every resume instead of updating the rows in
        // place.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Event(value = R.id.privacysetting_app_settings, type = View.OnClickListener.class)
    private void settingsOnclick(View view) {
        openAppSettings();
    }

    @Event(value = R.id.privacysetting_policy, type = View.OnClickListener.class)
    private void policyOnclick(View view) {
        Intent intent = new Intent(context, MyCustomWebviewActivity.class);
        intent.putExtra("url", "http://cms.app.example/privacy_android");
        startActivity(intent);
    }

    private void openAppSettings() {
        // The data Uri has the form "package:<this app's package name>", which points the settings
        // screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
