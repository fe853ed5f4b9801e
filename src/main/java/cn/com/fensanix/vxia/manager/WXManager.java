/*
 * Wraps the WeChat SDK to share images, text and web pages, to start authorization and payment,
 * and builds share links. The single enum instance creates two SDK clients on first use: the older
 * SDK client for sharing and authorization, and the open SDK client for payment. Each share method
 * first checks a bound flag kept in MyPreference, then whether WeChat is installed. It then builds
 * and sends a request, records a per-user "has shared" flag and refreshes red-dot views. Share
 * methods return -1 when the account is not bound, 2 when WeChat is not installed, 0 on failure
 * and 1 once the request is handed off.
 */
package cn.com.fensanix.vxia.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.ShareChooseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.melvalor.baselib.utils.StringUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Enum singleton, so every caller shares the two lazily created API clients below through
 * INSTANCE.
 */
public enum WXManager {

    INSTANCE;

    /**
     * Value for the share_type query parameter when getShareUrl has a meetid.
     */
    public static final String share_type_share_hy="hy_info";
    /**
     * Value for the share_type query parameter when getShareUrl has only a uid.
     */
    public static final String share_type_qrcode="qrcode";
    /**
     * Created by get_WX_api on first call; checkVersionValid reads this field directly, so
     * get_WX_api must have run before it.
     */
    private IWXAPI     api;//分享api
    /**
     * Used only for payment; it is created lazily by get_OpenSdk_WX_api.
     */
    private com.tencent.mm.opensdk.openapi.IWXAPI api_openSdk;//[开放平台]准备api

    /**
     * 微信版本是否满足要求
     */
    public boolean checkVersionValid() {
        // Compares the installed WeChat's supported API level with a fixed threshold;
        // WXShare_IMAGETYPE_SAMLL uses this together with checkAndroidNotBelowN to decide whether
        // to share through a FileProvider URI.
        return api.getWXAppSupportAPI() >= 0x27000D00;
    }
    /**
     * 系统版本
     */
    public boolean checkAndroidNotBelowN() {
        // True only on SDK level 30 and above, whatever the method name suggests.
        return android.os.Build.VERSION.SDK_INT >= 30;
    }

    public IWXAPI get_WX_api() {
        // Lazy creation: the first call reads wx_appid from resources, creates the client and
        // registers the app id; later calls return the same client.
        if (api == null) {
            String appID = MyApp.getMyApplicationContext().getResources().getString(R.string.wx_appid);
            api = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(MyApp.getMyApplicationContext(), appID, false);
            api.registerApp(appID);
        }
        return api;
    }

    /**
     * [获取]开放平台SDK的api
     */
    public com.tencent.mm.opensdk.openapi.IWXAPI get_OpenSdk_WX_api() {
        if (api_openSdk == null) {
            String appID = MyApp.getMyApplicationContext().getResources().getString(R.string.wx_appid);
            // The client is created without an app id; the registerApp call on the next line
            // supplies it.
            api_openSdk = WXAPIFactory.createWXAPI(MyApp.getMyApplicationContext(),null);
            api_openSdk.registerApp(appID);
        }
        return api_openSdk;
    }
    /**
     * 依据用户选择的图片(bitmap)压缩后分享
     */
    public int WXShare_IMAGE(Context context, Bitmap bitmap) {
        // A null context fails before any checks, so no dialog is shown.
        if (context == null) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }

        Uri uri;
        // The bound check runs before the install check, so an unbound user sees the bind dialog
        // even when WeChat is missing.
        if (getWX_LoginStatus().equalsIgnoreCase("0")) {
            DialogUtil.showBindWXReqDialog(context);
            return -1;
        }
        if (getWX_AppInstallStatus().equalsIgnoreCase("0")) {
            ToastUtil.showLengthShort("未安装微信或是微信版本过低, 请下载/更新微信");
            return 2;
        }

        try {
            Intent shareIntent = new Intent();
            // The image is written to storage first; if that returns null, the method falls back
            // to the SDK share path, sending to a chat session (scene 0).
            String path = ImageUtils.saveBitmapToSd(bitmap);//分享图
            if (path != null) {
                File localFile = new File(path);
                uri = UriUtils.fromFile(context, localFile);
                // The explicit component sends straight to WeChat's image share screen, wrapped in
                // a system chooser; if it cannot be started, the exception ends in the "share
                // failed" toast and 0.
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                shareIntent.setComponent(componentName);
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType("image/jpeg");

                context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
                return 1;
            } else {
                return WXShare_IMAGETYPE_SAMLL(context, bitmap, 0);
            }

        } catch (Exception e2) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }
    }

    public int WXShare_IMAGETYPE_SAMLL(Context context, Bitmap bitmap, int scene) {
        // Uses a default thumbnail width of 80 pixels.
        return WXShare_IMAGETYPE_SAMLL(context, bitmap, 80, scene);
    }

    public int WXShare_IMAGETYPE_SAMLL(Context context, Bitmap bitmap, int thumdWidth, int scene) {
        if (context == null) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }

        if (getWX_LoginStatus().equalsIgnoreCase("0")) {
            DialogUtil.showBindWXReqDialog(context);
            return -1;
        }
        if (getWX_AppInstallStatus().equalsIgnoreCase("0")) {
            ToastUtil.showLengthShort("未安装微信或是微信版本过低, 请下载/更新微信");
            return 2;
        }

        try {
            // Returns null on an IO error, which switches to sending the bitmap itself instead of
            // a file path.
            String path  = saveImageToGallery(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            if (StringUtils.isNotEmpty(path)) {
                WXImageObject wxImageObject = new WXImageObject();
                wxImageObject.setImagePath(path);
                // When both checks pass, the plain file path is replaced by a content URI string
                // from getFileUri, which also grants WeChat read access.
                if(checkVersionValid() && checkAndroidNotBelowN()) {
                    wxImageObject.setImagePath(getFileUri(MyApp.getMyApplicationContext(), new File(path)));
                }
                msg.mediaObject = wxImageObject;
            } else {
                // 分享图
                Bitmap imageBitmap;
                // Oversized bitmaps are re-encoded under a 512000-byte limit, then decoded again.
                // For example, a 1000x1000 ARGB_8888 bitmap reports 4,000,000 bytes and takes this
                // branch.
                if (bitmap.getByteCount() > 500 * 1024) {
                    byte[] bytes = BitmapUtil.bitmap2Bytes(bitmap, 500 * 1024);
                    imageBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else {
                    imageBitmap = bitmap;
                }
                msg.mediaObject = new WXImageObject(imageBitmap);
            }

            // Height keeps the aspect ratio using integer math. For example, 1080x1920 at width 80
            // gives 1920*80/1080 = 142.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumdWidth, bitmap.getHeight() * thumdWidth / bitmap.getWidth(), true);//缩略图
            // The caller's bitmap is recycled here, so it must not be drawn or reused after this
            // call.
            bitmap.recycle();
            // The thumbnail is encoded under the 32 KB limit WeChat sets for thumbnails.
            msg.thumbData = BitmapUtil.bitmap2Bytes(thumb, 32 * 1024);// 微信要求缩略图小于32KB

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // Any scene other than 0 or 1 leaves req.scene at the SDK default.
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;// 发送给对方好友
            } else if (scene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
            }
            get_WX_api().sendReq(req);
            // Runs once sendReq returns, whatever its result, so the flag means a request was
            // sent, not that sharing finished.
            setHasShareMyCardOrSchedule(context);
            return 1;
        } catch (Exception e) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }

    }

    /**
     * 微信分享-文字
     */
    public int WXShare_TEXTTYPE(Context context, String shareText) {

        if (context == null) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }
        if (getWX_LoginStatus().equalsIgnoreCase("0")) {
            DialogUtil.showBindWXReqDialog(context);
            return -1;
        }
        if (getWX_AppInstallStatus().equalsIgnoreCase("0")) {
            ToastUtil.showLengthShort("未安装微信或是微信版本过低, 请下载/更新微信");
            return 2;
        }

        try {
            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareText;
            // 初始化一个WXMediaMessage对象
            WXMediaMessage msg   = new WXMediaMessage();
            msg.mediaObject = textObj;// 发送文本类型的消息时，title字段不起作用
            // The same text also goes into description, since title is ignored for text messages.
            msg.description = shareText;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            // Text is always sent to a chat session; there is no timeline option here.
            req.scene = SendMessageToWX.Req.WXSceneSession;

            get_WX_api().sendReq(req);

            setHasShareMyCardOrSchedule(context);
            return 1;
        } catch (Exception e) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }

    }

    public int WXShare_WEBTYPE(Context context,String webPageUrl,String title,String content){
        // Defaults to scene 0, a chat session.
        return WXShare_WEBTYPE(context, webPageUrl, title, content,0);
    }

    /**
     * 微信分享-web
     * 说明 - WXSceneSession  = 0;普通文本消息，即：聊天界面发送的消息.{点击好友列表中的"发送给朋友", 所显示的好友列表}
     *       WXSceneTimeline = 1;发送消息到朋友圈
     */
    public int WXShare_WEBTYPE(Context context,String webPageUrl,String title,String content,int scene) {//WXSceneSession  = 0;表示是文字聊天。WXSceneTimeline = 1;表示发送到朋友圈。
        if (context == null) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }
        if (getWX_LoginStatus().equalsIgnoreCase("0")) {
            DialogUtil.showBindWXReqDialog(context);
            return -1;
        }
        if (getWX_AppInstallStatus().equalsIgnoreCase("0")) {
            ToastUtil.showLengthShort("未安装微信或是微信版本过低, 请下载/更新微信");
            return 2;
        }
        try {
            //初始化一个WXWebpageObject，填写url
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webPageUrl;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = content;
            // The thumbnail is always the app's share logo drawable, not taken from the page.
            msg.thumbData = BitmapUtil.bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.vxia_app_share_logo), true,70);

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The scene value is passed through unchecked, so callers must use 0 or 1 as described
            // above.
            req.scene = scene;
            get_WX_api().sendReq(req);

            setHasShareMyCardOrSchedule(context);
            return 1;
        } catch (Exception e) {
            ToastUtil.showLengthLong("分享失败");
            return 0;
        }
    }

    /**
     * 唯一标识 - buildTransaction
     */
    private String buildTransaction(final String type) {
        // Produces the type followed by the current milliseconds, e.g. "img" plus the millisecond
        // count; two calls with the same type in the same millisecond give equal strings.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 拉起微信授权并回调Code
     *
     * @param state - 唯一标示
     */
    public void sendAuthRequest(String state) {
        // Only the install check applies here; the bound check is skipped because this request is
        // what binds an account.
        if (getWX_AppInstallStatus().equalsIgnoreCase("0")) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";// 用于授权获取用户信息
        // The state is carried with the request so the authorization response can be matched to
        // it.
        req.state = state;
        get_WX_api().sendReq(req);
    }

    public boolean getWX_LoginStatus_boolean() {
        return (getWX_LoginStatus().equalsIgnoreCase("1"));
    }

    public boolean getWX_AppInstallStatus_boolean() {
        return (getWX_AppInstallStatus().equalsIgnoreCase("1"));
    }

    /**
     * Writes "1" under wx_login_state, the key getWX_LoginStatus reads, then refreshes the main
     * screen's settings view if MainActivity.instance exists.
     */
    public void OnWXBindSuccessedBack(Context context) {
        Toast.makeText(context, "微信绑定成功", Toast.LENGTH_LONG).show();
        MyPreference.getInstance().setStringValue("wx_login_state", "1");

        final MainActivity mainActScreen = MainActivity.instance;
        if (mainActScreen != null) {
            mainActScreen.setSettingChooseView();
        }
    }

    /**
     * 获取微信登录状态
     */
    public String getWX_LoginStatus() {
        String loginStatus = null;
        loginStatus = MyPreference.getInstance().getStringValue("wx_login_state");
        // A missing or empty preference counts as not bound; any stored value other than "1"
        // (case-insensitive) also returns "0".
        if (!StringUtil.isNotNull(loginStatus)) {
            return "0";
        }
        if ("1".equalsIgnoreCase(loginStatus)) {
            return "1";
        }
        return "0";
    }

    /**
     * 获取微信安装状态信息
     */
    public String getWX_AppInstallStatus() {
        // Returns "1" if the SDK reports WeChat installed and supported, or if the package scan
        // finds it; so the scan alone can report installed even when the SDK says the API is
        // unsupported.
        if ((get_WX_api().isWXAppInstalled() && get_WX_api().isWXAppSupportAPI()) || isWeixinAvilible(MyApp.getMyApplicationContext())) {
            return "1";
        }
        return "0";
    }

    private boolean isWeixinAvilible(Context context) {// 判断是否安装微信客户端
        try {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    final String pn = pinfo.get(i).packageName;
                    // Substring match, so any installed package whose name contains
                    // "com.tencent.mm" counts.
                    if (pn.contains("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ignored) {

        }
        // Reached only when the package query throws; the exception is swallowed and treated as
        // not installed.
        return false;

    }


    /**
     * [微信支付]检查当前环境是否支持微信支付
     */
    public  boolean isWXPaySupported() {
        // Needs both the open SDK's supported API level at or above a fixed threshold and a
        // positive install check.
        return (get_OpenSdk_WX_api().getWXAppSupportAPI()>= 570425345) && getWX_AppInstallStatus_boolean();
    }

    /**
     * [微信支付]拉取微信支付框架
     * @param partnerId 商户号
     * @param prepayId 预支付交易会话ID
     * @param packageValue 扩展字段
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     * @return 是否成功发起支付请求
     */
    public  boolean requestWXPay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
        // Stays false when payment is unsupported or an exception occurs; exceptions are reported
        // through BuglyManager and not rethrown.
        boolean result = false;
        try {
            if(isWXPaySupported()) {
                PayReq request = new PayReq();
                request.appId = MyApp.getMyApplicationContext().getResources().getString(R.string.wx_appid);
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                // The result only says whether the request was dispatched; the payment outcome
                // comes back later through the SDK callback.
                result = get_OpenSdk_WX_api().sendReq(request);
            } else {
                result = false;
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return result;


    }

    private void setHasShareMyCardOrSchedule(Context context){
        // The key is the login user id followed by "hasShareMyCardOrSchedule"; for user id "42" it
        // is "42hasShareMyCardOrSchedule", so each user has a separate flag.
        MyPreference.getInstance().setBooleanValue(MyPreference.getInstance().getLoginUserId()+"hasShareMyCardOrSchedule",true);
        if(context != null) {
            // These branches read static instance fields, so MainActivity.instance, and the
            // matching activity's instance, must be set when a share runs from that context.
            if (context instanceof AddContactActivity) {
                AddContactActivity.instance.reSetRedCilcle();
                MainActivity.instance.reSetRedCilcle();
            } else if (context instanceof ShareChooseActivity) {
                ShareChooseActivity.instance.reSetRedCilcle();
                MainActivity.instance.reSetRedCilcle();
            }else{
                MainActivity.instance.reSetRedCilcle();
            }
        }
    }

    public String getFileUri(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The authority string must match the FileProvider declared for this app, or getUriForFile
        // throws, and the share catch then returns 0.
        Uri uri = FileProvider.getUriForFile(context, "cn.com.fensanix.vxia.fileprovider", file);
        // WeChat gets explicit read permission on the content URI, because it cannot open the
        // app's private file otherwise.
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }


    /*
     *  将图片保存到应用缓存目录
     * */
    public String saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        //这里获取的是应用缓存目录，不会被系统扫描，也不会显示在相册中，当然也会随着程序卸载消失
        File picFolder = new File(MyApp.getMyApplicationContext().getExternalCacheDir(), "images/");
        //创建目录
        if (!picFolder.exists()) {
            // mkdir creates only the last level, so the external cache directory itself must
            // already exist.
            picFolder.mkdir();
        }
        String filePath = picFolder.getAbsolutePath();
        //保存图片，命名用毫秒即可
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(picFolder, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Saved as JPEG at quality 100, with no size reduction at this step.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The returned path is the folder path plus the file name, e.g. ".../images/" followed by
        // the millisecond name and ".jpg".
        return filePath + "/" + fileName;
    }


    /**
     * Returns an empty string when the context, uid_meetid or share_type is missing. Example:
     * "qrcode", "123" and sd "x" give head?share_type=qrcode&sc=123&sd=x, and sd is left out when
     * empty.
     */
    public  String getShareUrlAndCode(Context context,String share_type,String uid_meetid,String sd){
        String url;
        if(context == null) return "";
        if(StringUtil.isNull(uid_meetid) || StringUtil.isNull(share_type)) return "";

        url = HeadUtils.getShareHead();
        String params = "share_type=";
        params += share_type;
        params += "&sc="+uid_meetid;
        if(StringUtil.isNotNull(sd)){
            params += "&sd="+sd;
        }
        url = url + "?" +params;

        return url;
    }


    /**
     * Joins userid, meetid and share_type with "&"; meetid overrides the share type. Example: uid
     * "7" and meetid "9" give head?userid=7&meetid=9&share_type=hy_info, and with neither the bare
     * head is returned.
     */
    public  String getShareUrl(Context context,String uid,String meetid){
        String url;
        if(context == null) return "";
        url = HeadUtils.getShareHead();
        String params   = "";
        String shareType="";
        if(StringUtil.isNotNull(uid)) {
            params ="userid=";
            params += uid;
            shareType=share_type_qrcode;
        }
        if(StringUtil.isNotNull(meetid)){
            if(StringUtil.isNotNull(params)) params += "&";
            params +="meetid="+meetid;
            shareType=share_type_share_hy;
        }
        if(StringUtil.isNotNull(shareType)) {
            if (StringUtil.isNotNull(params)) params += "&";
            params += "share_type=" + shareType;
        }

        if(StringUtil.isNotNull(params))
            url = url +"?" +params;

        return url;
    }






}
