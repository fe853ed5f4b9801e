/*
 * Previews a list of schedule items, either one week's items or an arbitrary list, and shares it
 * to WeChat friends, WeChat Moments or QQ. The share dialog posts a choice to mHandler, which
 * records shareType and calls getShareCode. That sends a tagged server request, and the reply
 * arrives in onDataSucess, which builds a share link and then sends either a WeChat web share or a
 * QQ image made by shotListView. When WeChat is not logged in, an auth request goes out instead,
 * and onResume later drives the wechat_auth and bind_wechat requests through onDataSucess. The
 * actionWX flag and the progress dialog are shared between wxshareWebUrl, onResume and onStop.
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

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.adapter.SchWeekListAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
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
 * 日程分享
 */
public class ShareSchWeekActivity extends BaseActivity implements
        View.OnClickListener, IUiListener {

    private RelativeLayout layoutMain;
    private TextView name_text;
    private TextView name_end_text;
    private TextView tm_text;
    private ImageView check_imageview;
    private ListView listView;

    private SchWeekListAdapter schWeekListAdapter;
    private LinearLayout topLayout;
    private RelativeLayout hidelayout;
    private LinearLayout check_lay;
    private LinearLayout listview_lay;
    private ImageView bottomImageView;
    /**
     * Toggled by onClick and passed to the adapter through changeState; getShareCode sends
     * schHides "2" when it is true and "3" when it is false.
     */
    private boolean ischeck = false;
    /**
     * Set to 1 by wxshareWebUrl just before control passes to WeChat; whichever of onResume or
     * onStop runs next resets it to 0 and closes the progress dialog.
     */
    private int actionWX = 0;//0:默认 1：启动微信
    /**
     * Filled once, after the first layout, by initData's posted measuring. shotListView uses it as
     * the snapshot height minus the bottom layout.
     */
    private int allitemsheight = 0;

    /**
     * Written by mHandler before each getShareCode call and read later in onDataSucess, where 2
     * selects the QQ image path; wxshareWebUrl maps 0 to scene 0 and any other value to scene 1.
     */
    private int shareType = 0; // 分享类型 0：微信 1：朋友圈 2：QQ


    /**
     * After initData this is never null; it feeds the adapter and, for type 1, the list_sch
     * request.
     */
    private List<SchNewBean> allList;
    private int type = 0;//0:周分享 1：日程分享
    /**
     * Only read from the intent when type is 0; getShareCode and the week reply branch format
     * these through DateUtil.
     */
    private String startTime;
    private String endTime;
    /**
     * Both DAOs are created lazily on the first type 1 share and reused on later shares.
     */
    private CalendarDao calendarDao;
    private AttDao attDao;

    /**
     * The result is asynchronous: the request tag chosen here must match a branch in onDataSucess,
     * which closes the dialog shown here and sends the share. An early return shows only a toast
     * and leaves no dialog open.
     */
    private void getShareCode() {
        if (!NetWorkUtil.netState(context)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (type == 0) {
            if (StringUtil.isNull(startTime) || StringUtil.isNull(endTime)) {
                ToastUtil.showLengthLong("分享出错了");
                return;
            }
        }

        if (type == 0) {

            MtaManager.getInstance(context).trackCustomEvent(context, "event59", "周视图—分享");
            showDialog(context);
            // The value sent depends only on ischeck, so the private toggle decides whether the
            // server receives "2" or "3".
            String schHides = "2";
            if (ischeck) {
                schHides = "2";
            } else {
                schHides = "3";
            }
            ServerUtil.getWXShareCode("SchWeekGetWXShareCode", "week_sch",
                    startTime, endTime, schHides);


        } else {

            MtaManager.getInstance(context).trackCustomEvent(context, "event131", "日程_任意日程分享预览_分享");
            if (calendarDao == null) {
                calendarDao = new CalendarDao();
            }
            if (attDao == null) {
                attDao = new AttDao(context);
            }
            showDialog(context);
            // The arbitrary list is sent as a whole together with the DAOs, with no start or end
            // time, so the reply branch for this tag builds its link with an empty date.
            ServerUtil.getWXShareCode("SchAnyoneGetWXShareCode", "list_sch", "3", allList, calendarDao, attDao);

        }
    }


    /**
     * onCreate must call this before initData, because initData writes to the views looked up
     * here.
     */
    private void initView() {

        layoutMain = (RelativeLayout) findViewById(id.share_view_top_layout_main);
        name_text = (TextView) findViewById(id.share_sch_week_name_textview);
        name_end_text = (TextView) findViewById(id.share_sch_week_name_end_textview);
        tm_text = (TextView) findViewById(id.share_sch_week_tm_textview);
        check_imageview = (ImageView) findViewById(id.share_view_check_imageview);
        listView = (ListView) findViewById(id.share_sch_week_listview);
        check_lay = (LinearLayout) findViewById(id.share_view_check_LinearLayout);
        bottomImageView = (ImageView) findViewById(id.share_sch_week_bottom_imageview);
        listview_lay = (LinearLayout) findViewById(id.listview_lay);

        check_imageview.setOnClickListener(this);
        check_lay.setOnClickListener(this);
        listview_lay.setOnClickListener(this);
        layoutMain.setBackground(PagesBackGroundManager.INSTANCE.getPageBackGroundBitmapDrawable());

    }

    /**
     * Each case sets shareType before calling getShareCode, because the asynchronous reply reads
     * shareType to pick QQ or WeChat. Message codes not listed here are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HandlerWhatsManage.HANDLER_SHARE_WEIXIN:

                    shareType = 0;
                    getShareCode();
                    if (type == 0) {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event107", "周视图-分享-右上角分享icon-微信好友");
                    } else {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event132", "日程_任意日程分享预览_分享微信");
                    }

                    break;
                case HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN:
                    shareType = 1;
                    getShareCode();
                    if (type == 0) {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event108", "周视图-分享-右上角分享icon-朋友圈");
                    } else {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event133", "日程_任意日程分享预览_分享朋友圈");
                    }
                    break;
                case HandlerWhatsManage.HANDLER_SHARE_QQ_FRIEND:
                    shareType = 2;
                    getShareCode();
                    if (type == 0) {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event109", "周视图-分享-右上角分享icon-QQ");
                    } else {
                        MtaManager.getInstance(context).trackCustomEvent(context, "event134", "日程_任意日程分享预览_分享QQ");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void initData() {
        // A missing extra defaults to 0, the week share.
        type = getIntent().getIntExtra("type", 0);

        allList = (List<SchNewBean>) getIntent().getSerializableExtra("week_sch_list");

        // A missing list becomes an empty one, so the adapter and the measuring below both see a
        // count of 0.
        if (allList == null) {
            allList = new ArrayList<>();
        }

        if (type == 0) {
            startTime = getIntent().getStringExtra("st");
            endTime = getIntent().getStringExtra("et");
            // Without both times the activity closes, and the return skips the adapter and layout
            // setup.
            if (StringUtil.isNull(startTime) || StringUtil.isNull(endTime)) {
                finish();
                return;
            }
            name_text.setText(MyPreference.getInstance().getName());
            tm_text.setText(DateUtil.formatToString(startTime, "M月d日") + " - " + DateUtil.formatToString(endTime, "M月d日") + " 的日程");

        } else {
            name_text.setText(MyPreference.getInstance().getName());
            name_end_text.setVisibility(View.VISIBLE);
            name_end_text.setText("的日程");
            tm_text.setText("(分享于" + DateUtil.getTodayDate() + ")");
            // The private toggle is hidden for type 1, so ischeck stays false there.
            check_lay.setVisibility(View.GONE);
        }


        schWeekListAdapter = new SchWeekListAdapter(context, allList);
        listView.setAdapter(schWeekListAdapter);
        hidelayout = (RelativeLayout) findViewById(id.share_sch_week_bottom_layout);
        topLayout = (LinearLayout) findViewById(id.share_sch_week_top_layout);
        // The sizes below are read once the first layout has given the list its width and the
        // top layout its height; before it both are 0.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The cap of 10 matches shotListView, so the height measured here equals the
                // height of the rows drawn into the snapshot.
                int count = schWeekListAdapter.getCount();
                if (count > 10) {
                    count = 10;
                }
                for (int i = 0; i < count; i++) {
                    // A fresh row view is built for each position and measured at the list's exact
                    // width with unbounded height, the same way shotListView measures it.
                    View childView = schWeekListAdapter.getView(i, null, listView);
                    childView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                            View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
                    childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
                    allitemsheight += childView.getMeasuredHeight();

                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hidelayout.getLayoutParams();
                // If rows, header and 54dp fit inside the screen minus the status bar, the bottom
                // layout is stretched to fill the rest, with a floor of 177dp+20dp. For example, a
                // 1920 screen, 60 status bar, 800 of rows, 300 header and 162 for 54dp give 1262,
                // which leaves 598; that exceeds 531 (177dp at density 3), so the height becomes
                // 598.
                if (allitemsheight + topLayout.getHeight() + DensityUtil.dip2px(context, 54) < ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusHeight(context)) {
                    allitemsheight += topLayout.getHeight() + DensityUtil.dip2px(context, 54);
                    if (ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusHeight(context) - allitemsheight > DensityUtil.dip2px(context, 177)) {
                        params.height = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusHeight(context) - allitemsheight;
                    } else {
                        params.height = DensityUtil.dip2px(context, 177) + DensityUtil.dip2px(context, 20);
                    }
                } else {
                    // When the content is taller than the screen, the bottom layout keeps its own
                    // height; both branches add the header plus 54dp, which shotListView relies
                    // on.
                    allitemsheight += topLayout.getHeight() + DensityUtil.dip2px(context, 54);
                }
                // The bottom layout spans the screen width, which is also the width of the
                // snapshot canvas.
                params.width = ScreenUtil.getScreenWidth(context);
                hidelayout.setLayoutParams(params);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ SDK result back in, with this activity as the listener, so onComplete,
        // onError or onCancel runs when the QQ share ends.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case id.share_view_check_imageview:
            case id.share_view_check_LinearLayout:
                // Every tap flips the state, the icon and the adapter's display; only switching
                // private mode on is tracked as an event.
                if (ischeck) {
                    ischeck = false;
                    check_imageview
                            .setImageResource(R.drawable.share_sch_week_layout_private_unselected);
                    schWeekListAdapter.changeState(ischeck);
                } else {

                    ischeck = true;
                    check_imageview
                            .setImageResource(R.drawable.share_sch_week_layout_private_selected);
                    schWeekListAdapter.changeState(ischeck);
                    MtaManager.getInstance(context).trackCustomEvent(context, "event105", "周视图-分享-日程保密分享");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Object well) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_sch_week_layout);
        initView();
        initData();
    }

    /**
     * Requests tagged with this class's unique name belong to the WeChat bind flow, where
     * wechat_auth triggers bind_wechat and bind_wechat calls back into WXManager. The two
     * share-code tags come from getShareCode.
     */
    @Override
    public void onDataSucess(String requestTag, String action, JSONObject json) {
        super.onDataSucess(requestTag, action, json);
        if (requestTag.equalsIgnoreCase(this.getUniqueRequestClassName())) {
            if (action.equalsIgnoreCase("wechat_auth")) {
                if (json != null) {
                    showCustomProgressDialog(this, "正在绑定中", true, false);
                    // The user fields from the auth reply are passed on unchanged to the bind
                    // request under the same tag.
                    String unionId = json.getString("unionid");
                    String nickname = json.getString("nickname");
                    String headImgUrl = json.getString("headimgurl");
                    ServerUtil.bind_wechat(this.getUniqueRequestClassName(), unionId, nickname, headImgUrl);
                }
            } else if (action.equalsIgnoreCase("bind_wechat")) {
                WXManager.INSTANCE.OnWXBindSuccessedBack(ShareSchWeekActivity.this);
            }
        } else if (requestTag.equalsIgnoreCase("SchWeekGetWXShareCode")) {
            endDialog();
            // The server's share code is read from the "id" field; an empty code ends the flow
            // with only the dialog closed.
            String shareCode = json.getString("id");
            if (StringUtil.isNotNull(shareCode)) {
                // 根据后台返回的数据，发送微信邀请
                String melvaLorApiDomain = WXManager.INSTANCE.getShareUrlAndCode(context, "ws", shareCode, DateUtil.formatToString(startTime, "yyyyMMdd"));
                if (StringUtil.isNotNull(melvaLorApiDomain)) {
                    // The QQ path shares a rendered image, so the link built above is only used by
                    // the WeChat path.
                    if (shareType == 2) {
                        shareQQ();
                    } else {
                        String content = DateUtil.formatToString(startTime, "MM.dd") + "到" + DateUtil.formatToString(endTime, "MM.dd日");
                        wxshareWebUrl(melvaLorApiDomain, MyPreference.getInstance().getName() + "的一周日程分享", "这是我" + content + "的一周日程安排，用微约日历约我时间吧");
                    }
                }


            }
        } else if (requestTag.equalsIgnoreCase("SchAnyoneGetWXShareCode")) {
            endDialog();
            String shareCode = json.getString("id");
            if (StringUtil.isNotNull(shareCode)) {
                // 根据后台返回的数据，发送微信邀请
                String melvaLorApiDomain = WXManager.INSTANCE.getShareUrlAndCode(context, "list_sch", shareCode, "");
                if (StringUtil.isNotNull(melvaLorApiDomain)) {
                    if (shareType == 2) {
                        shareQQ();
                    } else {
                        String content = "这是我最新的日程安排，用微约日历约我时间吧";
                        wxshareWebUrl(melvaLorApiDomain, MyPreference.getInstance().getName() + "的日程分享", content);
                    }
                }

            }
        }
    }

    @Override
    public void onError(UiError error) {
        // Shows the QQ SDK's error text in a toast.
        ToastUtil.show(this, error.errorMessage, 1);
    }


    @Override
    protected void onResume() {
        super.onResume();

        boolean isRequestPause = Constants.canUsePush;
        String wx_bind_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");

        // The stored auth code is cleared before the request is sent, so a later resume does not
        // send it a second time. The reply comes back to onDataSucess under this class's tag.
        if (StringUtil.isNotNull(wx_bind_request_code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(context, "正在绑定中", true, false);
            ServerUtil.wechat_auth(ShareSchWeekActivity.this.getUniqueRequestClassName(), wx_bind_request_code);

        } else if (actionWX == 1) {//启动微信
            actionWX = 0;
            endDialog();
        }
    }

    /**
     * The dialog offers the listed share targets and reports the user's choice to mHandler as a
     * message.
     */
    public void onRightImageViewClick(View view) {
        DialogUtil.showShareDialog(ShareSchWeekActivity.this, mHandler, DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE);
        MtaManager.getInstance(context).trackCustomEvent(context, "event106", "周视图-分享-右上角分享icon");
    }

    /**
     * onStop and onResume both check actionWX, so the one that runs first closes the dialog and
     * the other does nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (actionWX == 1) {//启动微信
            actionWX = 0;
            endDialog();
        }
    }

    /**
     * 分享微信图文信息
     *
     * @param shareUrl    分享链接
     * @param title       标题
     * @param description 内容
     */
    private void wxshareWebUrl(String shareUrl, String title, String description) {
        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        WXManager wxManager = WXManager.INSTANCE;
        // Both the install check and the login check come before any dialog is shown or actionWX
        // is set.
        if (!wxManager.getWX_AppInstallStatus_boolean()) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        // When not logged in, an auth request is sent instead of the share, using the current time
        // plus a fixed suffix as its id. Sharing has to be started again once the bind flow
        // completes.
        if (!wxManager.getWX_LoginStatus_boolean()) {
            showCustomProgressDialog(this, "正在启动微信中...", true, false);
            actionWX = 1;
            wxManager.sendAuthRequest(System.currentTimeMillis() + "_weixia" + "_wxbind");
        } else {
            showCustomProgressDialog(this, "正在启动微信中...", true, false);
            actionWX = 1;
            int rep = wxManager.WXShare_WEBTYPE(this, shareUrl, title, description, shareType == 0 ? 0 : 1);
            // For return codes 0, -1 and 2 the dialog is closed at once; for any other code it
            // stays open until onResume or onStop.
            if (rep == 0 || rep == -1 || rep == 2) {
                endDialog();
            }

        }
    }

    /**
     * 分享图片
     */
    private void shareQQ() {
        QQManager qqManager = QQManager.INSTANCE;
        // QQ availability is checked before the network, and both checks happen before any
        // snapshot is drawn.
        if (!qqManager.isQQClientAvailable(this)) {
            ToastUtil.showLengthLong("未安装手机QQ, 请下载/更新QQ");
            return;
        }
        if (!NetWorkUtil.netState(this)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        Bitmap bitmap = shotListView(listView);
        // A null snapshot closes the whole activity, not just this share attempt.
        if (bitmap == null) {
            ToastUtil.show(this, "分享预览失败,请重试", 1);
            finish();
        } else {
            // Each share writes a new file named with the current milliseconds, and QQ receives a
            // path to it. If the save fails, no share is sent.
            final String cacheDir = getExternalCacheDir().getPath();
            String path = cacheDir + "/" + System.currentTimeMillis() + ".jpg";
            if (BitmapUtil.saveBitmap(path, bitmap)) {
                qqManager.QQShare_IMAGETYPE(this, path, this);
            } else {
                ToastUtil.show(this, "分享失败,请重试", 1);
            }

        }
    }

    /**
     * 截屏 列表item图片
     */
    public Bitmap shotListView(ListView listview) {
        SchWeekListAdapter adapter = (SchWeekListAdapter) listview.getAdapter();
        int itemscount = adapter.getCount();
        if (itemscount > 10) {
            itemscount = 10;
        }
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        for (int i = 0; i < itemscount; i++) {
            // Rows are rebuilt off-screen rather than taken from the ListView, so rows that are
            // not visible are captured too.
            View childView = adapter.getView(i, null, listview);
            childView.measure(View.MeasureSpec.makeMeasureSpec(listview.getWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            childView.layout(0, 0, childView.getMeasuredWidth(),
                    childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
        }
        // 创建头部
        Bitmap topBitmap = Bitmap.createBitmap(topLayout.getWidth(), topLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas topCanvas = new Canvas(topBitmap);
        topLayout.draw(topCanvas);


        // 创建大图片 _listview高度+底部高度
        Bitmap allBitmap = Bitmap.createBitmap(ScreenUtil.getScreenWidth(context), allitemsheight + hidelayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas allCanvas = new Canvas(allBitmap);

        // The first background is stretched over the whole canvas and recycled as soon as it is
        // drawn.
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.melvalor_share_sch_week_bg);
        Paint paint = new Paint();
        Rect listViewRect = new Rect();
        listViewRect.set(0, 0, allBitmap.getWidth(), allBitmap.getHeight());
        allCanvas.drawBitmap(bgBitmap, null, listViewRect, null);
        if (!bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }

        bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.melvalor_share_week_bg);
        // The second background is scaled to the canvas width with its aspect ratio kept; for
        // example, a 720x480 image on a 1080 canvas covers 1080*480/720 = 720 rows from the top.
        listViewRect.set(0, 0, allBitmap.getWidth(), (allBitmap.getWidth() * bgBitmap.getHeight() / bgBitmap.getWidth()));
        allCanvas.drawBitmap(bgBitmap, null, listViewRect, null);
        if (!bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }

        // The header is drawn 12dp from the left and 20dp from the top.
        allCanvas.drawBitmap(topBitmap, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 20), paint);
        if (!topBitmap.isRecycled()) {
            topBitmap.recycle();
        }

        // The rows start 34dp below the header's height. Together with the 20dp top offset, this
        // uses the 54dp that initData added to allitemsheight.
        int heightFromTop = topLayout.getHeight() + DensityUtil.dip2px(context, 34);
        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bitmap = bmps.get(i);
            allCanvas.drawBitmap(bitmap, 0, heightFromTop, paint);
            heightFromTop += bitmap.getHeight();

            // Each row's cached bitmap is recycled right after it is drawn onto the canvas.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }

        // The bottom layout is drawn into its own bitmap and placed directly below the last row,
        // which ends the canvas exactly at rows + header + 54dp + its height.
        Bitmap bottomBitmap = Bitmap.createBitmap(hidelayout.getWidth(), hidelayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas bottomCanvas = new Canvas(bottomBitmap);
        hidelayout.draw(bottomCanvas);
        allCanvas.drawBitmap(bottomBitmap, 0, heightFromTop, paint);
        if (!bottomBitmap.isRecycled()) {
            bottomBitmap.recycle();
        }


        // Only the composed bitmap survives; the header, bottom, background and row bitmaps have
        // all been recycled above.
        return allBitmap;
    }
}
