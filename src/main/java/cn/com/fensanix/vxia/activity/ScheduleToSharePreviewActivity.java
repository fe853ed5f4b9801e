/*
 * Builds a shareable picture of one schedule entry and sends it to WX or QQ. The entry arrives as
 * a SchNewBean intent extra and is laid out with the logged-in user's avatar, name and VIP badge,
 * plus a QR code of a share URL built from the user id and schedule id. A horizontal strip of four
 * thumbnails switches the theme: background images, text color and which of two header layouts
 * shows. Only position 0 is open to non-VIP users. To share, mainLinearLayout is drawn into the
 * `bitmap` field and copied to RGB_565. WX gets the copy directly or, if not logged in, an auth
 * request first; QQ gets a JPEG path in the external cache. The `actionWX` flag and the
 * "wx_bind_request_code" preference tie the progress dialog and the wechat_auth then bind_wechat
 * requests to onResume, onStop and onDataSucess.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.QQManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.fensanix.vxia.view.HorizontalListView;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import qrcode.QrCodeEncoder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.Tencent;

/**
 * Implements IUiListener so the QQ share reports back through onComplete, onError and onCancel
 * once onActivityResult hands the result to Tencent.
 */
public class ScheduleToSharePreviewActivity extends AbstractWhiteActivity
    implements IUiListener {

  /**
   * Fields ending in _1 belong to headView_1 and those ending in _2 to headView_2; setHeadInfo
   * fills both sets with the same data, and setHeadVisible picks which one is shown.
   */
  private CircularImage personCircularImage_1;
  private CircularImage personCircularImage_2;
  private TextView nameTextView_1;
  private TextView nameTextView_2;
  private TextView tipTextView_1;
  private TextView tipTextView_2;
  private ImageView vipImageView_1;
  private ImageView vipImageView_2;
  private TextView titleTextView;
  private TextView timeTextView;
  private TextView addressTextView;
  private TextView repeatTextView;
  private TextView descTextView;
  private ImageView qrImageView;
  private HorizontalListView horizontalListView;
  /**
   * Set from the "toShareSchNewBean" intent extra in initData; when it is missing the activity
   * finishes before any view is filled.
   */
  private SchNewBean schNewBean;
  /**
   * setBgPicture resizes this view and bottomImageView to screen width at each drawable's aspect
   * ratio; middleLinearLayout gets the theme's middle drawable as its background instead.
   */
  private ImageView topImageView;

  private ImageView bottomImageView;

  private ImageView middleImageView;

  private LinearLayout middleLinearLayout;
  private LinearLayout mainLinearLayout;

  private View headView_1;
  private View headView_2;

  private ImageView starImageView;

  private TextView qrTextView;

  /**
   * Latest snapshot of mainLinearLayout; shareWX renders it anew on every call, while shareQQ
   * renders only when it is still null and otherwise reuses the stored one.
   */
  private Bitmap bitmap;

  /**
   * Runs a share based on msg.what: one value starts the WX path, the other starts the QQ path.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0x76d:
          shareWX();
          break;
        case 0x7ed:
          shareQQ();
          // The event is recorded after shareQQ returns, so it is logged even when shareQQ stops
          // early on a missing client or no network.
          MtaManager.getInstance(context).trackCustomEvent(context, "event110", "日程详情-分享-QQ");

          break;
        default:
          break;
      }
    }
  };

  /**
   * Set to 1 whenever the progress dialog is shown for a WX launch; onResume (with no bind code
   * waiting) and onStop reset it to 0 and close the dialog, so the dialog does not stay up after
   * returning from WX.
   */
  private int actionWX = 0; //0-空闲,1-分享

  private void initView() {
    horizontalListView = findViewById(R.id.HorizontalListView);
    headView_1 = findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_1);
    headView_2 = findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_2);
    personCircularImage_1 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_1_headimage);
    personCircularImage_2 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_2_headimage);
    nameTextView_1 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_1_personname);
    nameTextView_2 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_2_personname);
    tipTextView_1 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_1_tiptevtview);
    tipTextView_2 =
        findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_2_tiptevtview);
    vipImageView_1 = findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_1_vip);
    vipImageView_2 = findViewById(R.id.activity_scheduletosharepreview_personinfo_layout_2_vip);
    starImageView = findViewById(R.id.activity_scheduletosharepreview_star);
    titleTextView = findViewById(R.id.activity_scheduletosharepreview_title);
    timeTextView = findViewById(R.id.activity_scheduletosharepreview_time);
    addressTextView = findViewById(R.id.activity_scheduletosharepreview_address);
    repeatTextView = findViewById(R.id.activity_scheduletosharepreview_repeat);
    descTextView = findViewById(R.id.activity_scheduletosharepreview_beizhu);
    qrImageView = findViewById(R.id.activity_scheduletosharepreview_qrImageView);
    qrTextView = findViewById(R.id.activity_scheduletosharepreview_qr_tips);
    topImageView = findViewById(R.id.activity_scheduletosharepreview_topImageView);
    bottomImageView = findViewById(R.id.activity_scheduletosharepreview_bottomImageView);
    middleImageView = findViewById(R.id.activity_scheduletosharepreview_middleImageView);
    middleLinearLayout = findViewById(R.id.activity_scheduletosharepreview_middleView);
    mainLinearLayout = findViewById(R.id.activity_scheduletosharepreview_mainLinearLayout);

    // Keeps the layout at least one screen tall for short entries; loadBitmapFromView sizes its
    // bitmap from the children's heights, not from this minimum.
    mainLinearLayout.setMinimumHeight(ScreenUtil.getScreenHeight());
  }

  /**
   * 加载布局转化为图片
   */
  private Bitmap loadBitmapFromView(Context context) {
    // Bitmap width is the layout's current width and height is the sum of its direct children's
    // heights, e.g. children of 400, 900 and 300 px give a 1600 px tall bitmap. The layout must
    // already be laid out: a zero width or height makes Bitmap.createBitmap throw
    // IllegalArgumentException.
    LinearLayout viewGroup = mainLinearLayout;

    int sumHeight = 0;

    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      sumHeight += viewGroup.getChildAt(i).getHeight();
    }

    // ARGB_8888 takes 4 bytes per pixel, so 1080 x 1600 px needs about 6.9 MB.
    Bitmap b = Bitmap.createBitmap(viewGroup.getWidth(), sumHeight, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    viewGroup.draw(c);

    return b;
  }

  /**
   * Index 0 to 3 matches the thumbnail positions in initData's array; any other index changes
   * nothing. Each branch scales the top and bottom images to screen width at their own aspect
   * ratio and sets the middle background.
   */
  private void setBgPicture(int index) {
    if (index == 0) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // inScaled = false returns the resource's own pixel size rather than a density-scaled size;
      // only the width/height ratio is used below.
      opts.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_top_image_0, opts);
      int widthBit = bitmap.getWidth();
      int heightBit = bitmap.getHeight();
      LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
      lParams.width = ScreenUtil.getScreenWidth();
      // Integer math keeps the aspect ratio: a 1080 px wide screen and a 750 x 300 drawable give
      // 1080 * 300 / 750 = 432 px.
      lParams.height = lParams.width * heightBit / widthBit;
      topImageView.setLayoutParams(lParams);
      topImageView.setImageResource(R.drawable.sch_share_top_image_0);

      Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_bottom_image_0, opts);
      int widthBit1 = bitmap1.getWidth();
      int heightBit1 = bitmap1.getHeight();
      LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) bottomImageView.getLayoutParams();

      lParams1.width = ScreenUtil.getScreenWidth();
      // Same scaling for the bottom image, using the width already set on the top view, which is
      // also the screen width.
      lParams1.height = heightBit1 * lParams.width / widthBit1;
      bottomImageView.setLayoutParams(lParams1);
      bottomImageView.setImageResource(R.drawable.sch_share_bottom_image_0);

      // A background drawable stretches to the view's bounds, so the middle strip grows with the
      // title, time, address and note text it holds.
      middleLinearLayout.setBackgroundResource(R.drawable.sch_share_middle_image_0);
    }
    // Branches 1 to 3 repeat the index 0 steps, each with its own numbered set of drawables.
    if (index == 1) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_top_image_1, opts);
      int widthBit = bitmap.getWidth();
      int heightBit = bitmap.getHeight();
      LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
      lParams.width = ScreenUtil.getScreenWidth();
      lParams.height = lParams.width * heightBit / widthBit;
      topImageView.setLayoutParams(lParams);

      topImageView.setImageResource(R.drawable.sch_share_top_image_1);

      Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_bottom_image_1, opts);
      int widthBit1 = bitmap1.getWidth();
      int heightBit1 = bitmap1.getHeight();
      LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) bottomImageView.getLayoutParams();

      lParams1.width = ScreenUtil.getScreenWidth();
      lParams1.height = heightBit1 * lParams.width / widthBit1;
      bottomImageView.setLayoutParams(lParams1);
      bottomImageView.setImageResource(R.drawable.sch_share_bottom_image_1);

      middleLinearLayout.setBackgroundResource(R.drawable.sch_share_middle_image_1);
    }
    if (index == 2) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_top_image_2, opts);
      int widthBit = bitmap.getWidth();
      int heightBit = bitmap.getHeight();
      LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
      lParams.width = ScreenUtil.getScreenWidth();
      lParams.height = lParams.width * heightBit / widthBit;
      topImageView.setLayoutParams(lParams);
      topImageView.setImageResource(R.drawable.sch_share_top_image_2);

      Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_bottom_image_2, opts);
      int widthBit1 = bitmap1.getWidth();
      int heightBit1 = bitmap1.getHeight();
      LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) bottomImageView.getLayoutParams();

      lParams1.width = ScreenUtil.getScreenWidth();
      lParams1.height = heightBit1 * lParams.width / widthBit1;
      bottomImageView.setLayoutParams(lParams1);
      bottomImageView.setImageResource(R.drawable.sch_share_bottom_image_2);

      middleLinearLayout.setBackgroundResource(R.drawable.sch_share_middle_image_2);
    }
    if (index == 3) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_top_image_3, opts);
      int widthBit = bitmap.getWidth();
      int heightBit = bitmap.getHeight();
      LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
      lParams.width = ScreenUtil.getScreenWidth();
      lParams.height = lParams.width * heightBit / widthBit;
      topImageView.setLayoutParams(lParams);
      topImageView.setImageResource(R.drawable.sch_share_top_image_3);

      Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.sch_share_bottom_image_3, opts);
      int widthBit1 = bitmap1.getWidth();
      int heightBit1 = bitmap1.getHeight();
      LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) bottomImageView.getLayoutParams();

      lParams1.width = ScreenUtil.getScreenWidth();
      lParams1.height = heightBit1 * lParams.width / widthBit1;
      bottomImageView.setLayoutParams(lParams1);
      bottomImageView.setImageResource(R.drawable.sch_share_bottom_image_3);

      middleLinearLayout.setBackgroundResource(R.drawable.sch_share_middle_image_3);
    }
  }

  /**
   * 设置数据
   */
  private void setData(SchNewBean nBean) {
    // Header variant 0 matches the initial selectIndex of 0 given to MyAdapter in initData.
    setHeadInfo(0);
    String star = nBean.getStar();
    // A null star becomes "" so the equalsIgnoreCase calls below cannot throw; values other than A
    // to D leave starImageView with its layout default.
    if (StringUtil.isNull(star)) {
      star = "";
    }
    if (star.equalsIgnoreCase("A")) {
      starImageView.setImageResource(R.drawable.imp_a);
    } else if (star.equalsIgnoreCase("B")) {
      starImageView.setImageResource(R.drawable.imp_b);
    } else if (star.equalsIgnoreCase("C")) {
      starImageView.setImageResource(R.drawable.imp_c);
    } else if (star.equalsIgnoreCase("D")) {
      starImageView.setImageResource(R.drawable.imp_d);
    }
    titleTextView.setText(nBean.getTitle() == null ? "" : nBean.getTitle());
    timeTextView.setText(nBean.getSt() == null ? "" : nBean.getSt());
    // Address, repeat text and note are hidden when StringUtil.isNotNull rejects them, so empty
    // rows take no space in the captured image.
    if (StringUtil.isNotNull(nBean.getAddr())) {
      addressTextView.setText(nBean.getAddr() == null ? "" : nBean.getAddr());
    } else {
      addressTextView.setVisibility(View.GONE);
    }
    if (StringUtil.isNotNull(nBean.getRedesc())) {
      repeatTextView.setText(nBean.getRedesc() == null ? "" : nBean.getRedesc());
    } else {
      repeatTextView.setVisibility(View.GONE);
    }
    if (StringUtil.isNotNull(nBean.getDesc())) {
      descTextView.setText(nBean.getDesc());
    } else {
      descTextView.setVisibility(View.GONE);
    }
    // The QR code encodes the share URL for this user and schedule, with a 1 dp border converted
    // to pixels and error correction level L, the lowest level, which keeps the code least dense.
    String userId = MyPreference.getInstance().getLoginUserId();
    String schId = nBean.getId();
    String string = WXManager.INSTANCE.getShareUrl(this, userId, schId);
    Bitmap qrbBitmap = new QrCodeEncoder.Builder()
        .setBorderWidth(DensityUtil.dip2px(context, 1.0F))
        .setBorderColor(0)
        .setErrorCorrectionLevel(ErrorCorrectionLevel.L)
        .build().encode(string);
    qrImageView.setImageBitmap(qrbBitmap);
    // Theme 0 images and colors are applied last so the first render matches the preselected
    // thumbnail.
    setBgPicture(0);
    setTextColor(0);
  }

  /**
   * Both headers receive the same avatar (requested at 100 x 100 through StringUtil.getImageUrl),
   * name and badge, so switching header later needs no reload; both drawable arguments to
   * loadImage are default_avatar.
   */
  private void setHeadInfo(int index) {
    setHeadVisible(index);
    GlideManager.Companion.getInstance().loadImage(
        StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100),
        personCircularImage_1,
        R.drawable.default_avatar,
        R.drawable.default_avatar);
    GlideManager.Companion.getInstance().loadImage(
        StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100),
        personCircularImage_2,
        R.drawable.default_avatar,
        R.drawable.default_avatar);
    nameTextView_1.setText(MyPreference.getInstance().getName());
    nameTextView_2.setText(MyPreference.getInstance().getName());
    vipImageView_1.setVisibility(View.VISIBLE);
    vipImageView_2.setVisibility(View.VISIBLE);
    // Team edition is checked before professional edition, so a user matching both gets the team
    // badge; matching neither hides both badges.
    if (UserUtils.isVipTeamEdition()) {//团队版
      vipImageView_1.setImageResource(R.drawable.vip_team);
      vipImageView_2.setImageResource(R.drawable.vip_team);
    } else if (UserUtils.isVipProfessionaledition()) {//专业版
      vipImageView_1.setImageResource(R.drawable.vip_person);
      vipImageView_2.setImageResource(R.drawable.vip_person);
    } else {
      vipImageView_1.setVisibility(View.GONE);
      vipImageView_2.setVisibility(View.GONE);
    }
  }

  /**
   * 切换两种头部布局的显示
   */
  private void setHeadVisible(int index) {
    // Only index 0 shows the first header; indexes 1, 2 and 3 all show the second.
    if (index == 0) {
      headView_1.setVisibility(View.VISIBLE);
      headView_2.setVisibility(View.GONE);
    } else {
      headView_1.setVisibility(View.GONE);
      headView_2.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 设置文字颜色
   */
  private void setTextColor(int index) {
    // Themes 0 and 3 share color_4a4a4a, theme 1 uses color_656565 and theme 2 uses white; any
    // other index leaves current colors unchanged.
    if (index == 0 || index == 3) {
      nameTextView_1.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      nameTextView_2.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      tipTextView_1.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      tipTextView_2.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      titleTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      timeTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      addressTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      repeatTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      descTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
      qrTextView.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
    } else if (index == 1) {
      nameTextView_1.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      nameTextView_2.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      tipTextView_1.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      tipTextView_2.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      titleTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      timeTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      addressTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      repeatTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      descTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
      qrTextView.setTextColor(ContextCompat.getColor(this, R.color.color_656565));
    } else if (index == 2) {
      nameTextView_1.setTextColor(ContextCompat.getColor(this, R.color.white));
      nameTextView_2.setTextColor(ContextCompat.getColor(this, R.color.white));
      tipTextView_1.setTextColor(ContextCompat.getColor(this, R.color.white));
      tipTextView_2.setTextColor(ContextCompat.getColor(this, R.color.white));
      titleTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
      timeTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
      addressTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
      repeatTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
      descTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
      qrTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }
  }

  @Override
  public void initData() {
    super.initData();
    // Order of this array sets the index passed to thumbnailClick, setBgPicture and setTextColor.
    int[] array = {R.drawable.schedule_share_preview_thumbnail_0,
        R.drawable.schedule_share_preview_thumbnail_1,
        R.drawable.schedule_share_preview_thumbnail_2,
        R.drawable.schedule_share_preview_thumbnail_3};
    // The adapter is attached before the intent is read, and initView must already have run, since
    // horizontalListView is used here.
    MyAdapter myAdapter = new MyAdapter(this, array, 0);
    horizontalListView.setAdapter(myAdapter);

    schNewBean = (SchNewBean) getIntent().getSerializableExtra("toShareSchNewBean");
    // Returning right after finish() keeps setData from reading a null bean.
    if (schNewBean == null) {
      finish();
      return;
    }
    setData(schNewBean);
  }

  private void setTopBar() {
    AbsGetTitleTextView().setText("分享预览");
    AbsGetRightImageview().setImageResource(R.drawable.share_32afff);
  }

  /**
   * The top bar's right icon starts the WX share directly.
   */
  @Override
  public void onRightImageViewClick(View view) {
    super.onRightImageViewClick(view);
    shareWX();
  }

  private void shareWX() {
    // Rendered anew on each call, so the snapshot reflects the currently selected theme.
    bitmap = loadBitmapFromView(this);
    //----------------------------------动态访问日程详情-分享-邀请微信好友参加 统计---------------------------------
    MtaManager.getInstance(context).trackCustomEvent(context, "event101",
        "日程详情-分享-邀请微信好友参加");

    if (bitmap == null) {
      ToastUtil.show(this, "分享预览失败,请重试", 1);
      finish();
      return;
    }

    // The RGB_565 copy uses 2 bytes per pixel, half the ARGB_8888 size (about 3.5 MB for 1080 x
    // 1600), and drops alpha; a null copy ends the activity with a toast.
    Bitmap bitTmp = bitmap.copy(Bitmap.Config.RGB_565, true);

    if (bitTmp == null) {
      ToastUtil.show(this, "分享预览失败,请重试", 1);
      finish();
      return;
    }

    // Network, install and login are checked in that order, and each failure only shows a message
    // and leaves the activity open.
    if (!NetWorkUtil.netState(this)) {
      ToastUtil.showLengthLong("网络异常，请稍后再试");
      return;
    }

    if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {//未安装微信或是微信版本过低
      ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
      return;
    }

    // When not logged in, the dialog is shown and an auth request is sent with a state string of
    // the current millis plus a suffix; the share does not run in this call, and onResume later
    // picks up a code stored under "wx_bind_request_code".
    if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {//用户未登录
      showCustomProgressDialog(this, "正在启动微信中...", true, false);
      actionWX = 1;
      WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
      return;
    }

    if (bitmap == null) {
      Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    } else {
      showCustomProgressDialog(this, "正在启动微信中...", true, false);
      actionWX = 1;
      // Return codes 0, -1 and 2 close the dialog at once; any other code leaves it for onResume
      // or onStop to close through actionWX.
      int code = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(this, bitTmp, 150, 0);
      if (code == 0 || code == -1 || code == 2) {
        endDialog();
      }
      return;
    }
  }

  /**
   * QQ path: client check comes before the network check, then the snapshot is copied, written as
   * a JPEG file and its path handed to QQManager with this activity as listener.
   */
  private void shareQQ() {

    if (bitmap == null) {
      bitmap = loadBitmapFromView(this);
    }

    if (!QQManager.INSTANCE.isQQClientAvailable(this)) {
      ToastUtil.showLengthLong("未安装手机QQ, 请下载/更新QQ");
      return;
    }

    if (!NetWorkUtil.netState(this)) {
      ToastUtil.showLengthLong("网络异常，请稍后再试");
      return;
    }

    Bitmap bitTmp = bitmap.copy(Bitmap.Config.RGB_565, true);

    if (bitTmp == null) {
      ToastUtil.show(this, "分享预览失败,请重试", 1);
      finish();
      return;
    }

    // The file name is the current millis, so shares made in different milliseconds write to
    // different files in the external cache directory.
    String localPath =
        this.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
    // 保存到外部缓存目录后分享

    if (BitmapUtil.saveBitmap(localPath, bitTmp)) {
      QQManager.INSTANCE.QQShare_IMAGETYPE(this, localPath, this);
    } else {
      ToastUtil.show(this, "分享失败,请重试", 1);
    }

  }

  /**
   * Called by MyAdapter after the selection changes; applies the theme's images, text colors and
   * header variant together.
   */
  public void thumbnailClick(int index) {
    setBgPicture(index);
    setTextColor(index);
    setHeadVisible(index);
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onError(UiError error) {
    // Shows the SDK's error message as a toast; onComplete and onCancel take no action.
    ToastUtil.show(this, error.errorMessage, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards the result to Tencent.onActivityResultData with this activity as the callback, which feeds
    // onComplete, onError and onCancel.
    Tencent.onActivityResultData(requestCode, resultCode, data, this);
  }

  @Override
  public void onComplete(Object response) {
  }

  @Override
  public void onDataSucess(String requestTag, String requestType, JSONObject result) {
    endDialog();
    if (requestTag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
      if (result != null) {
        showCustomProgressDialog(this, "正在绑定中", true, false);
        String unionid = result.getString("unionid");
        String nickname = result.getString("nickname");
        String headimgurl = result.getString("headimgurl");
        ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", unionid, nickname,
            headimgurl);
      }
    } else if (requestTag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
      WXManager.INSTANCE.OnWXBindSuccessedBack(this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initView looks up views, and initView before initData uses
    // them; setTopBar still runs when initData has called finish().
    absSetContentView(R.layout.activity_scheduletosharepreview);
    initView();
    initData();

    setTopBar();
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
    // A stored code means a WX auth finished while the activity was away: it is cleared first so a
    // later resume does not send it again, then exchanged through wechat_auth. Without a code, a
    // pending WX launch (actionWX == 1) only has its dialog closed.
    String code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
    if (StringUtil.isNotNull(code)) {
      MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
      showCustomProgressDialog(this, "正在绑定中", true, false);
      ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", code);
    } else {
      if (actionWX == 1) {
        actionWX = 0;
        endDialog();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Same reset as in onResume, so the dialog is closed when the activity leaves the screen
    // during a WX launch.
    if (actionWX == 1) {
      actionWX = 0;
      endDialog();
    }
  }

  /**
   * Thumbnail strip: selectIndex marks the chosen theme, a null array gives zero rows, and getItem
   * returns null for any index outside the array.
   */
  class MyAdapter extends BaseAdapter {
    private int[] array;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts at the index given to the constructor and changes only through a click in getView.
     */
    private int selectIndex;

    public MyAdapter(Context mContext, int[] array, int selectIndex) {
      super();
      this.mContext = mContext;
      this.array = array;
      this.inflater = LayoutInflater.from(mContext);
      this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
      return array == null ? 0 : array.length;
    }

    @Override
    public Object getItem(int index) {
      return array != null && index >= 0 && index < array.length ? array[index] : null;
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      HoldView holdView;
      View view;
      if (convertView == null) {
        holdView = new HoldView();
        // The selected-mark drawable is set once when the row is created, since it is the same for
        // every row; only its visibility changes per bind.
        view = inflater.inflate(R.layout.activity_schedule_share_preview_adapter_item, null);
        holdView.imageView = view.findViewById(R.id.activity_schedule_share_preview_adapter_item_image);
        holdView.markeImageView = view.findViewById(R.id.activity_schedule_share_preview_adapter_item_image_marke);
        holdView.markeImageView.setImageResource(R.drawable.schedule_share_preview_adapter_item_selected);
        holdView.vipTipView = view.findViewById(R.id.activity_schedule_share_preview_adapter_item_image_vip);
        view.setTag(holdView);
      } else {
        holdView = (HoldView) convertView.getTag();
        view = convertView;
      }
      // The listener is set again on every bind with the current final position, so a recycled row
      // clicks for the row it now shows.
      holdView.imageView.setImageResource(array[position]);
      if (selectIndex == position) {
        holdView.markeImageView.setVisibility(View.VISIBLE);
      } else {
        holdView.markeImageView.setVisibility(View.GONE);
      }
      // Position 0 shows no VIP tip; other positions show it only to non-VIP users, checked at
      // bind time.
      if (position == 0) {
        holdView.vipTipView.setVisibility(View.GONE);
      } else {
        if (UserUtils.isVip()) {
          holdView.vipTipView.setVisibility(View.GONE);
        } else {
          holdView.vipTipView.setVisibility(View.VISIBLE);
        }

      }

      holdView.imageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // A non-VIP click on positions 1 to 3 opens the VIP introduction instead of switching
          // theme. Clicking the selected thumbnail does nothing. Otherwise selectIndex is updated,
          // notifyDataSetChanged redraws the marks, and thumbnailClick applies the theme.
          if (position != 0) {
            if (!UserUtils.isVip()) {
              VipUtils.goToPersonalProfessionalEditionIntroduce();
            } else {
              if (selectIndex != position) {
                selectIndex = position;
                notifyDataSetChanged();
                thumbnailClick(selectIndex);
              }
            }
          } else {
            if (selectIndex != position) {
              selectIndex = position;
              notifyDataSetChanged();
              thumbnailClick(selectIndex);
            }
          }
        }
      });

      return view;
    }

    /**
     * Holds the three child views in the row's tag so a reused row skips findViewById.
     */
    class HoldView {
      ImageView imageView;
      ImageView markeImageView;
      ImageView vipTipView;
    }
  }

}
