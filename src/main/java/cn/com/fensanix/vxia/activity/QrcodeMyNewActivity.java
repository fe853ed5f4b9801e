/*
 * Shows the logged-in user's avatar, name, id and a QR code that encodes their share URL, and lets
 * them share an image to WeChat or open a camera scanner. A share choice in the dialog comes back
 * to the handler as a message, and the handler calls shareMyInfoToWX. If WeChat is not logged in,
 * an auth request is sent instead. When the activity resumes, it reads a stored request code and
 * chains the wechat_auth and bind_wechat server calls through onDataSucess. The actionWX flag
 * marks a WeChat hand-off started here, so that onResume or onStop closes its progress dialog.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractChildActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

/**
 * 我的二维码
 */
public class QrcodeMyNewActivity extends AbstractChildActivity {


    private CircularImage avatar; //头像
    private TextView name; //名字
    private TextView vxia_num; //微约号
    private ImageView qr_imageview; //二维码图片
    private RelativeLayout share_lay;  //分享
    private ImageView bg_imageview;  //背景图

    /**
     * Set to 1 right before a progress dialog is shown for an auth or share request; onResume
     * (when no bind code is pending) and onStop reset it to 0 and close that dialog.
     */
    private int actionWX = 0; //是否是自己请求

    /**
     * Receives the share dialog's choice: HANDLER_SHARE_WEIXIN becomes scene 0 and
     * HANDLER_SHARE_PENGYOUQUAN becomes scene 1; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case HandlerWhatsManage.HANDLER_SHARE_WEIXIN: //微信好友
                    shareMyInfoToWX(0);
                    break;
                case HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN: //微信朋友圈
                    shareMyInfoToWX(1);
                    break;
            }
        }
    };

    //扫一扫
    private void goToCaptureActivity() {
        String permsStr = PermissionManager.CAMERA;
        // The rationale and denial text is the quoted app name followed by a reason read from
        // preferences under the permission's own key.
        String appName = "\"" + AppUtils.getAppName(QrcodeMyNewActivity.this) + "\"需要权限:\n";
        String permReason = appName + MyPreference.getInstance().getStringValue(permsStr) + "\n";
        final QrcodeMyNewActivity mContext = this;
        // The scanner is started only from onGranted; a denial just shows a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(permsStr)
                .setDeniedMessage(permReason)
                .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))//退出按钮自定义文字
                .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))//设置按钮自定义文字
                .setRationalBtn(getResources().getString(R.string.RationalBtn))
                .setRationalMessage(permReason)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(QrcodeMyNewActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
            @Override
            public void onDenied(List<String> permissions) {
                Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    //初始化view
    private void initView() {
        avatar = findViewById(R.id.qrcode_my_new_avatar);
        name = findViewById(R.id.qrcode_my_new_name);
        vxia_num = findViewById(R.id.qrcode_my_new_num);

        qr_imageview = findViewById(R.id.qrcode_my_new_imageview);

        share_lay = findViewById(R.id.qrcode_my_new_share);

        bg_imageview = findViewById(R.id.bg);


        share_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the handler lets the dialog report the chosen target back as a message
                // instead of sharing directly.
                DialogUtil.showShareDialog(context, handler, "", "", "", "", DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE);
            }
        });
    }

    //设置标题
    private void setTitleBar() {
        AbsGetTitleTextView().setText("我的二维码");
        AbsGetRightTextView().setVisibility(View.GONE);
        //右侧改为扫码
        AbsSetRightImageViewSrc(R.drawable.melvalor_main_scan_new);
        setBaseBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.myqr_bg)));
        setContentLayoutBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.myqr_bg)));
    }

    /**
     * flat_form is the scene from the handler (0 or 1). The checks run in a fixed order: network,
     * WeChat installed, WeChat login, then bitmap. The bitmap is loaded before any check, so it is
     * built even when a check then returns early.
     */
    private void shareMyInfoToWX(final int flat_form) {

        Bitmap bitmap = BitmapUtil.loadBitmapFromView(context);

        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        // When WeChat is not logged in, only an auth request is sent, with an id made of the
        // current millis plus a suffix; nothing is shared, so the user has to share again after
        // binding.
        if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {
            showCustomProgressDialog(this, "正在启动微信中...", true, false);
            actionWX = 1;
            WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
            return;
        }
        if (bitmap == null) {
            Toast.makeText(QrcodeMyNewActivity.this, "分享失败", Toast.LENGTH_LONG).show();
            return;
        }

        showCustomProgressDialog(this, "正在启动微信中...", true, false);
        actionWX = 1;
        // If the result is 0, -1 or 2, the dialog is closed at once; for any other result it stays
        // open until onResume or onStop clears it through actionWX.
        int code = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(this, bitmap, 150, flat_form);
        if (code == 0 || code == -1 || code == 2) {
            endDialog();
        }
    }

    @Override
    public void initData() {
        // The same pixel width is used for both sides of the QR image, so the image is square.
        int width = AppUtils.dip2px(context, 200);

        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100), avatar, R.drawable.default_avatar, R.drawable.default_avatar);

        name.setText(MyPreference.getInstance().getName());
        vxia_num.setText("微约号:" + MyPreference.getInstance().getLoginUserId());

        // QRGen renders the code into PNG-style bytes in memory, and those bytes are decoded back
        // into a Bitmap for the ImageView.
        ByteArrayOutputStream out = QRCode.from(WXManager.INSTANCE.getShareUrl(context, MyPreference.getInstance().getLoginUserId(), "")).withSize(width, width).stream();
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        qr_imageview.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes into those views.
        absSetContentView(R.layout.activity_qrcodemy_new);
        setTitleBar();
        initView();
        initData();
    }

    @Override
    public void onRightImageViewClick(View v) {
        super.onRightImageViewClick(v);
        goToCaptureActivity();
    }

    @Override
    public void onDataSucess(String tag, String id, JSONObject json) {
        // Closes whichever dialog was waiting. Tags carry the getUniqueRequestClassName prefix, so
        // only responses to requests made here match.
        endDialog();
        if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
            if (json != null) {
                showCustomProgressDialog(this, "正在绑定中", true, false);
                // The unionid from the auth response is what gets sent as the openid argument of
                // bind_wechat.
                String openid = json.getString("unionid");
                String wx_name = json.getString("nickname");
                String wx_avatar = json.getString("headimgurl");

                ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", openid, wx_name, wx_avatar);
            }
        } else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
            // This is the second and last step of the chain; WXManager is told that the binding
            // succeeded.
            WXManager.INSTANCE.OnWXBindSuccessedBack(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        } else {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        } else {

        }
        //微信授权绑定
        String tokenId = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        // The stored code is cleared before the auth call, so each code triggers only one
        // wechat_auth request even if the activity resumes again.
        if (StringUtil.isNotNull(tokenId)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(this, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", tokenId);
        } else {
            // Returning without a bind code after a hand-off started here means the WeChat step is
            // over, so the waiting dialog is closed.
            if (actionWX == 1) { //自己发起的请求
                actionWX = 0;
                endDialog();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while a hand-off is pending also clears the flag and dialog, so a
        // later onResume will not close an unrelated dialog.
        if (actionWX == 1) { //自己发起的请求
            actionWX = 0;
            endDialog();
        }
    }
}
