/*
 * Shows the user's avatar and name on a background card and shares it as an image to WeChat
 * friends or moments or to QQ, or opens the contact list to invite people. Taps on the on-screen
 * buttons go to onClick, while the right title button opens a share dialog that posts the choice
 * back through mHandler. drawBitmap renders the card from the laid-out views. When WeChat is not
 * yet authorised, shareImage starts an auth request instead; onResume later picks up the stored
 * code and chains the wechat_auth and bind_wechat calls, whose replies arrive in onDataSucess.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.QQManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.ContactUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareAppActivity extends AbstractWhiteActivity implements View.OnClickListener, IUiListener {
  private CircularImage circularImage;
  private LinearLayout person_layout;

  private TextView name;

  private RelativeLayout main_layout;
  /**
   * Receives the option picked in the share dialog opened by onRightTextClick. Each case repeats
   * the matching onClick action or the QQ share and logs an analytics event.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message paramMessage) {
      super.handleMessage(paramMessage);
      switch (paramMessage.what) {
        case HandlerWhatsManage.HANDLER_SHARE_WEIYUEHAOYOU:
          if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
          } else {
            Intent localIntent1 = new Intent(ShareAppActivity.this, PhonelistActivity.class);
            localIntent1.putExtra("code", "1");
            startActivityForResult(localIntent1, 1);
          }
          MtaManager.getInstance(context).trackCustomEvent(context, "event71", "侧边栏-推荐-分享-通讯录好友");
          break;
        case HandlerWhatsManage.HANDLER_SHARE_WEIXIN:
          shareImage(0);
          MtaManager.getInstance(context).trackCustomEvent(context, "event66", "侧边栏-推荐-微信好友");
          return;
        case HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN:
          shareImage(1);
          MtaManager.getInstance(context).trackCustomEvent(context, "event67", "侧边栏-推荐-朋友圈");
          return;
        case HandlerWhatsManage.HANDLER_SHARE_QQ_FRIEND:
          startQQShare(ShareAppActivity.this);
          MtaManager.getInstance(context).trackCustomEvent(context, "event104", "侧边栏-推荐-分享-QQ");
          break;
      }
    }
  };

  /**
   * Set to 1 while a WeChat launch is in progress with the progress dialog showing. onResume and
   * onStop reset it to 0 and close the dialog, so coming back from WeChat clears the spinner.
   */
  private int actionWX = 0;

  private Bitmap drawBitmap() {
    // Returns null when the views are not bound; callers treat null as a failed share.
    if (main_layout == null || person_layout == null) {
      return null;
    }
    Bitmap bitmap_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.melvalor_share_app_bg);
    // Scales the background to the main layout's height while keeping its aspect ratio.
    // Multiplying before dividing keeps integer precision: a 720x1280 image with a 1920-pixel-tall
    // layout gives 720*1920/1280 = 1080 wide.
    int scaled_width = bitmap_bg.getWidth() * main_layout.getHeight() / bitmap_bg.getHeight();
    // Bitmap.createBitmap throws for a zero width or height, so this only works after main_layout
    // has been laid out.
    Bitmap bitmap = Bitmap.createBitmap(scaled_width, main_layout.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    Rect rect = new Rect();
    rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    canvas.drawBitmap(bitmap_bg, null, rect, null);


    // The person card is drawn into its own bitmap and then pasted centred horizontally, 55 dp
    // from the top. That intermediate bitmap is recycled once copied, since only the composed
    // image is returned.
    Bitmap layoutBitmap = Bitmap.createBitmap(person_layout.getWidth(), person_layout.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas layoutCanvas = new Canvas(layoutBitmap);
    person_layout.draw(layoutCanvas);

    canvas.drawBitmap(layoutBitmap, (scaled_width / 2) - (person_layout.getWidth() / 2), DensityUtil.dip2px(context, 55f), paint);
    if (!layoutBitmap.isRecycled()) layoutBitmap.recycle();
    return bitmap;
  }

  private void initView() {
    main_layout = (RelativeLayout) findViewById(R.id.share_app_layout);
    main_layout.setOnClickListener(this);

    circularImage = (CircularImage) findViewById(R.id.share_app_person_imageview);
    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100), circularImage, R.drawable.default_avatar,
        R.drawable.default_avatar);
    name = (TextView) findViewById(R.id.share_app_person_textview);
    name.setText(MyPreference.getInstance().getName());

    findViewById(R.id.share_dialog_weixin_LinearLayout).setOnClickListener(this);

    findViewById(R.id.share_dialog_weixinpengyouquan_LinearLayout).setOnClickListener(this);

    findViewById(R.id.share_dialog_phone_LinearLayout).setOnClickListener(this);

    person_layout = (LinearLayout) findViewById(R.id.share_app_person_layout);
  }

  private void setTitleBar() {
    AbsGetTitleTextView().setText("推荐APP给朋友");

    AbsGetRightImageViewLayout().setVisibility(View.GONE);
    AbsGetRightTextView().setVisibility(View.VISIBLE);
    AbsGetRightTextView().setText("分享");
  }

  public void initData() {
    super.initData();
  }

  public void loadPhones() {
    // Contacts are copied only when lacksPermission reports that READ_CONTACTS is not missing.
    if (!lacksPermission(PermissionManager.READ_CONTACTS)) {
      ContactUtils.insertLocaFromOrigin(context);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards results to the Tencent SDK with this activity as the listener, so QQ share outcomes
    // arrive in onComplete, onError or onCancel. The PhonelistActivity result with request code 1
    // also passes through here.
    Tencent.onActivityResultData(requestCode, resultCode, data, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    absSetContentView(R.layout.activity_share_app_layout);
    setTitleBar();
    initView();
    initData();
    loadPhones();
  }

  public void onCancel() {

  }

  public void onClick(View paramView) {
    switch (paramView.getId()) {
      case R.id.share_dialog_weixin_LinearLayout:
        shareImage(0);
        MtaManager.getInstance(context).trackCustomEvent(context, "event66", "侧边栏-推荐-微信好友");
        break;
      case R.id.share_dialog_weixinpengyouquan_LinearLayout:
        shareImage(1);
        MtaManager.getInstance(context).trackCustomEvent(context, "event67", "侧边栏-推荐-朋友圈");
        break;
      case R.id.share_dialog_phone_LinearLayout:
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
          DialogUtil.goLoginDialog(context, 0, true);
        } else {
          Intent localIntent = new Intent(this, PhonelistActivity.class);
          localIntent.putExtra("code", "1");
          startActivityForResult(localIntent, 1);
        }
        MtaManager.getInstance(context).trackCustomEvent(context, "event71", "侧边栏-推荐-分享-通讯录好友");
    }
  }

  public void onComplete(Object data) {

  }

  @Override
  public void onDataSucess(String request_class, String action, JSONObject data) {
    super.onDataSucess(request_class, action, data);

    if (request_class.equalsIgnoreCase(getUniqueRequestClassName())) {

      // The WeChat bind takes two steps on the same request class. A wechat_auth reply carries the
      // unionid, nickname and avatar URL, which are sent on through bind_wechat; the bind_wechat
      // reply is then reported to WXManager.
      if (action.equalsIgnoreCase("wechat_auth")) {
        if (data != null) {
          showCustomProgressDialog(this, "正在绑定中", true, false);

          final String unionid = data.getString("unionid");
          final String nickname = data.getString("nickname");
          final String headimgurl = data.getString("headimgurl");
          ServerUtil.bind_wechat(getUniqueRequestClassName(), unionid, nickname, headimgurl);
        }
      } else if (action.equalsIgnoreCase("bind_wechat")) {
        WXManager.INSTANCE.OnWXBindSuccessedBack(this);
      }

    }
  }

  public void onError(UiError error) {
    // A duration of 1 equals Toast.LENGTH_LONG.
    ToastUtil.show(this, error.errorMessage, 1);
  }

  protected void onResume() {
    super.onResume();
    if (Constants.canUsePush) {

    }
    // A non-empty code under wx_bind_request_code is cleared before the request, so the same code
    // is not sent again on the next resume.
    String wxCode = MyPreference.getInstance().getStringValue("wx_bind_request_code");
    if (StringUtil.isNotNull(wxCode)) {
      MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
      showCustomProgressDialog(context, "正在绑定中", true, false);
      ServerUtil.wechat_auth(getUniqueRequestClassName(), wxCode);
    } else if (actionWX == 1) {
      actionWX = 0;
      endDialog();
    }
  }

  public void onRightTextClick(View paramView) {
    super.onRightTextClick(paramView);
    DialogUtil.showShareDialog(this, mHandler, DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE,
        DialogUtil.APP_SHARE_TYPE.QQ_FRIEND, DialogUtil.APP_SHARE_TYPE.WY_FRIEND);
    MtaManager.getInstance(context).trackCustomEvent(context, "event70", "侧边栏-推荐-分享");
  }

  protected void onStop() {
    super.onStop();
    if (actionWX == 1) {
      actionWX = 0;
      endDialog();
    }
  }


  private void shareImage(int shareType) {
    // Checks run in order: network, WeChat installed, WeChat logged in. A failed check shows a
    // message or starts authorisation, then returns without drawing.
    if (!NetWorkUtil.netState(this)) {
      ToastUtil.showLengthLong("网络异常，请稍后再试");
      return;
    }
    if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
      ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
      return;
    }
    if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {
      showCustomProgressDialog(this, "正在启动微信中...", true, false);
      actionWX = 1;
      // The auth state is the current time in milliseconds plus a fixed suffix; on this call the
      // auth request takes the place of the share.
      WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
      return;
    }
    Bitmap bitmap = drawBitmap();
    if (bitmap == null) {
      Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    } else {
      showCustomProgressDialog(this, "正在启动微信中...", true, false);
      actionWX = 1;
      // shareType 0 targets a WeChat friend and 1 targets moments, as the callers show. For return
      // codes 0, -1 and 2 the dialog closes at once; otherwise it stays until onResume or onStop
      // resets actionWX.
      int ret = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(this, BitmapUtil.compressImage(bitmap), 150, shareType);
      if (ret == 0 || ret == -1 || ret == 2) {
        endDialog();
      }
    }
  }

  private void shareQQ() {
    if (!QQManager.INSTANCE.isQQClientAvailable(this)) {
      ToastUtil.showLengthLong("未安装手机QQ, 请下载/更新QQ");
    } else {
      if (!NetWorkUtil.netState(this)) {
        ToastUtil.showLengthLong("网络异常，请稍后再试");
        return;
      }
      Bitmap bitmap = drawBitmap();
      // Unlike shareImage, a failed draw here also closes the activity.
      if (bitmap == null) {
        ToastUtil.show(this, "分享预览失败,请重试", Toast.LENGTH_LONG);
        finish();
        return;
      }
      // QQ receives the image as a file: the card is written as a JPEG named by the current time
      // in milliseconds under the external cache directory, and that path goes to QQManager.
      String appCacheDir = this.getExternalCacheDir().getPath();
      String imageFilePath = appCacheDir + "/" + System.currentTimeMillis() + ".jpg";
      if (BitmapUtil.saveBitmap(imageFilePath, bitmap)) {
        QQManager.INSTANCE.QQShare_IMAGETYPE(this, imageFilePath, this);
      } else {
        ToastUtil.show(this, "分享失败,请重试", Toast.LENGTH_LONG);
      }
    }
  }

  /**
   * Static entry points that run the private share methods on the given activity; mHandler uses
   * startQQShare.
   */
  static void startQQShare(ShareAppActivity paramShareAppActivity) {
    paramShareAppActivity.shareQQ();
  }

  static void shareImageByScene(ShareAppActivity paramShareAppActivity, int scene) {
    paramShareAppActivity.shareImage(scene);
  }

}
