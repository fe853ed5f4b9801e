/*
 * Shows one day's schedule items passed in through the launching Intent and lets the user share
 * that day to WeChat as a web link or to QQ as an image. A share target picked in the share dialog
 * reaches the handler, which sets shareType and calls getShareCode. The server's reply comes back
 * in onDataSucess, which builds a share URL and sends control to share() for WeChat or to
 * shareQQ() for QQ. shareQQ() renders the page into one bitmap through shotListView. If WeChat is
 * not yet bound, share() starts an auth request instead, and onResume carries on the bind chain
 * through wechat_auth and bind_wechat. The actionWX flag is shared by share(), onResume and onStop
 * so that the progress dialog is closed when the user comes back from WeChat.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.SchTodayListAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;
import cn.com.fensanix.vxia.manager.QQManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天日程
 */
public class SchTodayListActivity extends BaseActivity implements IUiListener {

    /**
     * Date string from the Intent extra "time". It is formatted as "MM.dd" and "E" for the header
     * and the share text; when it is null or empty the activity finishes at once.
     */
    private String       time           = "";
    /**
     * share() sets this to 1 just before it launches WeChat. onResume and onStop reset it to 0 and
     * close the progress dialog, so the dialog does not outlive the trip to WeChat.
     */
    private int          actionWX       = 0;                              //是否是发起微信分享之后才有的回调

    private ListView     listView;
    private TextView     title, time_text, week_text;
    private List<SchNewBean> schNewBeanList;
    private SchTodayListAdapter schTodayListAdapter;
    private ImageView    check_imageview, qr_imageview;
    private LinearLayout check_lay, name_layout;
    private RelativeLayout hidelayout;

    private CalendarDao calendarDao;
    private AttDao      attDao;
    /**
     * Toggles between 3, the starting value shown with the unselected icon, and 2. The value goes
     * to the adapter's changeState and is sent to the server as a string in the share-code
     * request.
     */
    private int         check_type = 3;

    /**
     * The handler sets this before it calls getShareCode. onDataSucess reads it to pick the QQ
     * path (2) or the WeChat path, and to derive the WeChat sendType.
     */
    private int shareType = 0;            //0-微信好友，1-微信朋友圈，2-qq好友

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_today_list_layout);
        // Set to false while this activity is alive; onDestroy sets it back to true.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", false);
        final ImageView imageView = (ImageView) findViewById(R.id.sch_today_list_imageview);
        Bitmap bmp = PagesBackGroundManager.INSTANCE.getPageBackGroundBitmap();
        imageView.setImageBitmap(bmp);
        title = (TextView) findViewById(R.id.sch_today_title_textView);
        time_text = (TextView) findViewById(R.id.sch_today_list_time);
        week_text = (TextView) findViewById(R.id.sch_today_list_week);
        listView = (ListView) findViewById(R.id.sch_today_list_listview);
        time = getIntent().getStringExtra("time");
        // Return right after finish() so that nothing below runs without a date.
        if (StringUtil.isNull(time)) {
            finish();
            return;
        }
        title.setText(MyPreference.getInstance().getName() + " 的日程");
        // The list comes from the Intent. When it is null or empty, the else branch finishes the
        // activity, so every member set below exists only when there are items to show.
        schNewBeanList = (List<SchNewBean>) getIntent().getSerializableExtra("todayList");
        if (schNewBeanList != null && schNewBeanList.size() > 0) {
            time_text.setText(DateUtil.formatToString(time, "MM.dd"));
            week_text.setText(DateUtil.formatToString(time, "E"));

            findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            check_lay = (LinearLayout) findViewById(R.id.sch_today_list_check_LinearLayout);
            check_imageview = (ImageView) findViewById(R.id.sch_today_list_check_imageview);
            name_layout = (LinearLayout) findViewById(R.id.share_sch_today_name_layout);
            // init must run before the toggle listener can fire, because the listener calls
            // changeState on the adapter that init creates.
            init(schNewBeanList);
            check_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips between the two states: 3 becomes 2 with the selected icon,
                    // and any other value becomes 3. The adapter is told each time so the rows
                    // redraw.
                    if (check_type == 3) {
                        check_type = 2;
                        check_imageview.setImageResource(R.drawable.share_sch_week_layout_private_selected);
                        schTodayListAdapter.changeState(check_type);
                    } else {
                        check_type = 3;
                        check_imageview.setImageResource(R.drawable.share_sch_week_layout_private_unselected);
                        schTodayListAdapter.changeState(check_type);
                    }
                    MtaManager.getInstance(context).trackCustomEvent(context, "event135", "日程_一天分享预览_日程保密分享");
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Binds the adapter and, when the rows are shorter than the visible list area, stretches
     * hidelayout so that the list plus the filler fill the screen.
     */
    private void init(List<SchNewBean> schNewBeanList) {
        schTodayListAdapter = new SchTodayListAdapter(context, schNewBeanList);
        listView.setAdapter(schTodayListAdapter);
        // Visible list height: screen height minus the status bar minus 154dp of fixed header.
        int b = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusHeight(context) - DensityUtil.dip2px(context, 154);//listView的显示高度
        int c = DensityUtil.dip2px(context, 65);//行高
        int d = c * schNewBeanList.size();//listview的实际高度
        hidelayout = (RelativeLayout) findViewById(R.id.sch_today_list_hide_layout);
        // Example at density 2: with b = 1000 px and 3 rows of 130 px, d = 390, so hidelayout
        // becomes 1000 - 390 + 260 = 870 px. When d >= b, hidelayout keeps its layout height.
        if (b > d) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hidelayout.getLayoutParams();
            linearParams.height = b - d + DensityUtil.dip2px(context, 65 * 2);// 控件的高强制设成
            hidelayout.setLayoutParams(linearParams);
        }
        qr_imageview = (ImageView) findViewById(R.id.sch_today_list_qrimageview);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Hands results to the Tencent SDK with this activity as the listener, so the QQ share
        // outcome arrives in onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onDataError(String method, String api, JSONObject error) {
        super.onDataError(method, api, error);
    }

    @Override
    public void onDataSucess(String method, String api, JSONObject response) {
        super.onDataSucess(method, api, response);
        // Two request tags reach this method. The bare class tag carries the WeChat bind chain,
        // and the tag with the "getWXShareCode" suffix carries the share-code reply.
        if (method.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (api.equalsIgnoreCase("wechat_auth")) {
                if (response != null) {
                    showCustomProgressDialog(this, "正在绑定中", true, false);
                    String unionid = response.getString("unionid");
                    String nickname = response.getString("nickname");
                    String headimgurl = response.getString("headimgurl");
                    // Second step of binding: the profile fields returned by wechat_auth are sent
                    // to bind_wechat, and success of that request is reported to WXManager in the
                    // branch below.
                    ServerUtil.bind_wechat(getUniqueRequestClassName(), unionid, nickname, headimgurl);
                }
            } else if (api.equalsIgnoreCase("bind_wechat")) {
                WXManager.INSTANCE.OnWXBindSuccessedBack(this);
            }
        } else if (method.equalsIgnoreCase(getUniqueRequestClassName() + "getWXShareCode")) {
            endDialog();
            // The returned id is turned into a share URL by WXManager with the type "list_sch".
            // Nothing is shared unless both the id and the URL are non-empty.
            String shareCodeId = response.getString("id");
            if (StringUtil.isNotNull(shareCodeId)) {
                String wx_login_shareurl = WXManager.INSTANCE.getShareUrlAndCode(context, "list_sch", shareCodeId, "");
                if (StringUtil.isNotNull(wx_login_shareurl)) {
                    // The QQ path does not use the URL; it shares a rendered image of the page
                    // instead.
                    if (shareType == 2) {//qq分享
                        shareQQ();
                    } else {

                        String name = MyPreference.getInstance().getName();
                        String shareTitle = name + "的一天日程分享";
                        String content = "这是我" + DateUtil.formatToString(time, "MM.dd") + "的一天日程分享，用微约日历约我时间吧";
                        // shareType 1 maps to sendType 1 (moments); 0, and any value other than 1,
                        // maps to 0 (friend).
                        int sendType = (shareType == 0) ? 0 : 1;          //0-微信好友，1-微信朋友圈
                        share(sendType, wx_login_shareurl, shareTitle, content);   //分享

                    }
                }
            }
        }
    }

    /**
     * Checks the network and that WeChat is installed, then either starts binding or shares the
     * web page.
     */
    private void share(int sendType, String shareUrl, String shareTitle, String content) {
        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        // Unbound: an auth request is sent with a timestamp-based state. onResume continues the
        // bind when a code is later stored under "wx_bind_request_code".
        if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {               //微信没有绑定
            showCustomProgressDialog(this, "正在启动微信中...", true, false);

            actionWX = 1;
            WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
        } else {                                                                           //微信已绑定
            showCustomProgressDialog(this, "正在启动微信中...", true, false);
            actionWX = 1;
            int result = WXManager.INSTANCE.WXShare_WEBTYPE(this, shareUrl, shareTitle, content, sendType);
            // For results 0, -1 and 2 the dialog is closed here. Any other result leaves it open
            // until onResume or onStop clears it through actionWX.
            if (result == 0 || result == -1 || result == 2) {
                endDialog();
            }
        }
    }

    private void shareQQ() {
        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (!QQManager.INSTANCE.isQQClientAvailable(this)) {
            ToastUtil.showLengthLong("未安装手机QQ, 请下载/更新QQ");
            return;
        }
        Bitmap bitmap = shotListView(listView);
        if (bitmap == null) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
            return;
        }
        // The file is named by the current time in milliseconds inside the external cache
        // directory. The saved path is shared as a QQ image, with this activity as the result
        // listener.
        String url = getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
        if (BitmapUtil.saveBitmap(url, bitmap))
            QQManager.INSTANCE.QQShare_IMAGETYPE(this, url, this);
        else
            ToastUtil.show(this, "分享失败,请重试", Toast.LENGTH_LONG);

    }


    /**
     * Creates the DAOs on first use and sends the day's list with check_type to the server. The
     * reply arrives in onDataSucess under the tag that ends in "getWXShareCode".
     */
    private void getShareCode() {
        MtaManager.getInstance(context).trackCustomEvent(context, "event59", "周视图—分享");
        if (!NetWorkUtil.netState(context)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        } else {
            if (calendarDao == null)
                calendarDao = new CalendarDao();
            if (attDao == null)
                attDao = new AttDao(context);

            if (schNewBeanList == null) {
                ToastUtil.showLengthLong("分享出错了");
                return;
            }
            // endDialog in the success branch of onDataSucess closes this dialog.
            showDialog(context);
            ServerUtil.getWXShareCode(getUniqueRequestClassName() + "getWXShareCode", "list_sch", String.valueOf(check_type), schNewBeanList, calendarDao, attDao);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        // A pending bind code is cleared before it is used, so each stored code triggers
        // wechat_auth only once.
        String wx_bind_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        if (StringUtil.isNotNull(wx_bind_request_code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(this, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName(), wx_bind_request_code);
        } else {
            // With no bind code, coming back here after a WeChat launch closes the progress dialog
            // that share() opened.
            if (actionWX == 1) {
                actionWX = 0;
                endDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same reset as in onResume, for the case where the activity stops while WeChat is in
        // front.
        if (actionWX == 1) {
            actionWX = 0;
            endDialog();
        }
    }


    @Override
    protected void onDestroy() {
        // Restores the flag that onCreate cleared before the base class tears down.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", true);
        super.onDestroy();
    }

    /**
     * Draws the name bar, the top bar, every list row and the hidden area into one bitmap for sharing.
     *
     * @param listView
     * @return bitmap, or null when the name layout is missing
     */
    public Bitmap shotListView(ListView listView) {
        SchTodayListAdapter adapter = (SchTodayListAdapter) listView.getAdapter();
        int count = adapter.getCount();
        int height = 0;
        List<Bitmap> bitmapList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row is inflated fresh with no convertView, measured at exactly the list width
            // with unbounded height, laid out and captured from its drawing cache; the row heights
            // are summed into height.
            View view = adapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bmp = view.getDrawingCache();
            bitmapList.add(bmp);
            height += view.getMeasuredHeight();
        }
        if (name_layout == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(name_layout.getWidth(), name_layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        name_layout.draw(canvas);

        //画顶部
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.sch_today_list_top);
        // The top bar is captured at a fixed 50dp height rather than its own layout height.
        Bitmap bitmap_weekTop_top = Bitmap.createBitmap(relativeLayout.getWidth(), DensityUtil.dip2px(context, 50), Bitmap.Config.ARGB_8888);
        Canvas canvas_weekTop_top = new Canvas(bitmap_weekTop_top);
        relativeLayout.draw(canvas_weekTop_top);

        // Width is the list's measured width. Height is the sum of the row heights, plus 134dp for
        // the header band, plus the height of hidelayout.
        Bitmap bitmap1 = Bitmap.createBitmap(listView.getMeasuredWidth(), height + DensityUtil.dip2px(context, 134) + hidelayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        Bitmap backgroundBmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.melvalor_main_bg);   //设置背景
        Paint p = new Paint();
        Rect rect = new Rect();
        rect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        // The background resource is stretched across the whole output.
        canvas1.drawBitmap(backgroundBmp1, null, rect, null);
        // The name bar goes at (5dp, 46dp) and the top bar at (5dp, 84dp). Rows then start at
        // 134dp, which is 84 + 50, right under the 50dp top bar.
        canvas1.drawBitmap(bitmap, DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 46), p);
        canvas1.drawBitmap(bitmap_weekTop_top, DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 50 + 34), p);
        if (!bitmap_weekTop_top.isRecycled())
            bitmap_weekTop_top.recycle();
        // Example at density 2: rows start at 268 px. With two 130 px rows they are drawn at 268
        // and 398, and the hidden area is drawn at 528.
        int resultHeight = DensityUtil.dip2px(context, 84 + 50);
        for (int i = 0, z = bitmapList.size(); i < z; i++) {
            Bitmap bmp = bitmapList.get(i);
            canvas1.drawBitmap(bmp, 0, resultHeight, p);
            resultHeight += bmp.getHeight();
            // Each row bitmap is recycled once it has been drawn into the output.
            if (!bmp.isRecycled())
                bmp.recycle();
        }

        //画隐藏图
        Bitmap hide_bitmap = Bitmap.createBitmap(hidelayout.getWidth(), hidelayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas hide_canvas = new Canvas(hide_bitmap);
        hidelayout.draw(hide_canvas);
        // The filler area is drawn directly below the last row, which closes the height reserved
        // for it.
        canvas1.drawBitmap(hide_bitmap, 0, resultHeight, p);
        if (!hide_bitmap.isRecycled())
            hide_bitmap.recycle();

        return bitmap1;
    }

    /**
     * Visitor logins get a login dialog. Everyone else gets the share dialog, which reports the
     * chosen target to the handler.
     */
    public void onShareClick(View view) {
        MtaManager.getInstance(context).trackCustomEvent(context, "event112", "分享一天日程-右上角分享");
        if (LoginManager.INSTANCE.isVisitorsLogin()) {//游客登录
            DialogUtil.goLoginDialog(context, 0, true);
        } else {
            DialogUtil.showShareDialog(context, handler, "", "", "", "", DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE);
        }
    }

    /**
     * Each share case stores the target in shareType before getShareCode, because onDataSucess
     * reads it when the server replies.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhatsManage.HANDLER_SHARE_WEIXIN://给微信好友分享
                    shareType = ZERO;
                    getShareCode();
                    MtaManager.getInstance(context).trackCustomEvent(context, "event113", "分享一天日程-右上角分享-微信好友");
                    break;
                case HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN://分享到微信朋友圈
                    shareType = ONE;
                    getShareCode();
                    MtaManager.getInstance(context).trackCustomEvent(context, "event114", "分享一天日程-右上角分享-朋友圈");
                    break;
                case HandlerWhatsManage.HANDLER_SHARE_QQ_FRIEND://分享到手机qq
                    shareType = TWO;
                    getShareCode();
                    MtaManager.getInstance(context).trackCustomEvent(context, "event115", "分享一天日程-右上角分享-QQ");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Named values for the shareType codes: 0 is WeChat friend, 1 is moments, 2 is QQ.
     */
    private static final int TWO  = 2;
    private static final int ONE  = 1;
    private static final int ZERO = 0;


    @Override
    public void onError(UiError shareError) {
        // A failed QQ share shows the SDK's error message as a long toast.
        ToastUtil.show(SchTodayListActivity.this, shareError.errorMessage, Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel() {

    }

}
