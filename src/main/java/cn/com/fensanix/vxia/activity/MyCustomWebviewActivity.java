/*
 * Hosts a web page whose URL, title and options come from the launching Intent, and links it to
 * native features. A JavaScriptObject bridge posts messages to mHandler, which drives WeChat image
 * sharing, the right title button and closing the page; public methods such as
 * GoToNewWebviewActivityPage and wechat_pay_pre_order are further entry points and run their UI
 * work on the UI thread. Sharing may first need a WeChat login: doWidthShare saves its arguments,
 * sends an auth request and returns. onResume then picks up a stored bind code and starts the
 * wechat_auth request; after the bind_wechat reply, onDataSucess re-runs the share. The
 * CallSuperMethod flag, mirrored into MyPreference under "setCallSuperMethod", gates the handling
 * of server replies, and actionWX lets onResume or onStop close the progress dialog after WeChat
 * was launched.
 */
package cn.com.fensanix.vxia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.WebViewAbstractActivity;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.JavaScriptObject;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.glide.ResourceTarget;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.RuntimePermissions;

/**
 * 自定义webview页面
 */
@RuntimePermissions
public class MyCustomWebviewActivity extends WebViewAbstractActivity {

	/**
	 * Assigned in onCreate before initView; it is also the source view for the composed share
	 * bitmaps and for history navigation.
	 */
	private WebView webview;

	/**
	 * Looked up in initProgressBar with a fixed maximum of 100, so WebView progress values map
	 * onto it directly.
	 */
	private ProgressBar progressBar;

	/**
	 * When false, onDataSucess and onDataError ignore server replies apart from closing the
	 * dialog. It is set from the Intent, from setCallSuperMethod and reset in onDestroy, and each
	 * change is written to MyPreference.
	 */
	private boolean CallSuperMethod = false;

	/**
	 * Read from the Intent in setTitleBar, which onCreate runs before initView, so initView
	 * already sees the final value.
	 */
	private boolean hideTopBar;

	/**
	 * Pending single-Uri callback from the page's file input. Each chooser entry clears both
	 * callbacks first, so at most one of the two is pending.
	 */
	private ValueCallback<Uri> uploadFile;

	/**
	 * Pending multi-Uri callback; onActivityResult delivers the chosen image to it and then clears
	 * it.
	 */
	private ValueCallback<Uri[]> uploadFiles;
	/**
	 * Tags the chooser started in openFileChooseProcessAction so onActivityResult can recognise
	 * its reply.
	 */
	private final int INTENT_CHOOSE_IMAGE_REQUEST_CODE = 5000;

	/**
	 * "file:"-prefixed path of the temp photo, used as the result when the camera returns no data
	 * Intent.
	 */
	private String cameraPhotoPath;

	/**
	 * Script run by the right title button and by EventBus code 15; set through
	 * setJavascriptString.
	 */
	private String javascriptString;

	/**
	 * Last URL reported by onPageStarted, compared in shouldOverrideUrlLoading.
	 */
	private String startUrl;

	// 分享
	private int actionWX = 0;

	/**
	 * Arguments of the last share attempt, kept so a successful bind_wechat reply can retry the
	 * same share.
	 */
	private String[] result1;

	/**
	 * Share type of the last attempt: 0 from HANDLER_SHARE_WEIXIN, 1 from
	 * HANDLER_SHARE_PENGYOUQUAN.
	 */
	private int shareType;

	/**
	 * When non-empty, every finished page triggers a picture share in this style, and the page
	 * finishes once the user comes back from WeChat.
	 */
	private String MyCustomWebviewActivity_GoToNew_style;

	/**
	 * QR link passed with the style extra to wxSharePicture.
	 */
	private String MyCustomWebviewActivity_GoToNew_qrLink;

	/**
	 * QR name passed with the style extra to wxSharePicture.
	 */
	private String MyCustomWebviewActivity_GoToNew_qrName;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// absSetContentView reports a failure as a returned Throwable instead of throwing it; null
		// means the layout with the WebView was inflated.
		Throwable throwable = absSetContentView(R.layout.activity_mycustomwebview);
		if (throwable == null) {
			setTitleBar();
			webview = findViewById(R.id.webView);
			String url = getIntent().getStringExtra("url");
			// Without a "url" extra there is nothing to load, so the activity closes before the
			// progress bar, the WebView or EventBus are set up.
			if (StringUtil.isNull(url)) {
				finish();
				return;
			}
			initProgressBar();
			// Reads the share extras and sets CallSuperMethod before the first page load starts.
			onFirstTimeLaunched();
			initView(url);
			//EventBus 注册
			EventBus.getDefault().register(this);
		} else {
			// A failure whose message mentions "webview" gets its own toast saying the system
			// WebView is unavailable; any other failure gets a generic retry message.
			if (throwable.getMessage()!=null&&throwable.getMessage().toLowerCase().contains("webview")){
				ToastUtil.showLengthLong("你的手机中的webview已被手机厂商移除,不可使用,请联系手机厂商解决!");
			} else {
				ToastUtil.showLengthLong("页面初始化失败,请重试!");
			}
			finish();
		}

	}

	private void initView(String url) {

		if (hideTopBar) {
			// With the top bar hidden, the WebView and the content layout become transparent so
			// whatever lies behind the page shows through.
			webview.setBackgroundColor(0);
			webview.setBackground(new BitmapDrawable());
			hideBarTitleLayout();
			setContentLayoutBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.clear)));
		}

		WebSettings settings = webview.getSettings();

		// step1:支持屏幕适应
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// step2:适应屏幕宽度
		settings.setUseWideViewPort(true);
		// Together with the wide viewport, this zooms the page out so its full width fits the
		// screen.
		settings.setLoadWithOverviewMode(true);
		// step3:支持javascript
		settings.setJavaScriptEnabled(true);
		// step4:支持DOM
		settings.setDomStorageEnabled(true);
		//允许https跟http混用
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		webview.setHorizontalScrollBarEnabled(false);// 水平不显示
		webview.setVerticalScrollBarEnabled(false); // 垂直不显示

		settings.setSupportZoom(true);
		// Lets the WebView load file: URLs.
		settings.setAllowFileAccess(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		// 防止缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 添加一个对象, 让JS可以访问该对象的方法, 该对象中可以调用JS中的方法
		webview.addJavascriptInterface(new JavaScriptObject(this, webview, mHandler), "JavaScriptObject");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// A new JavaScriptObject is bound to the view that finished loading and shares the
				// QR picture in the style passed in the Intent.
				if (StringUtil.isNotNull(MyCustomWebviewActivity_GoToNew_style)) {
					//按传入的样式分享二维码图片
					JavaScriptObject javaScriptObject = new JavaScriptObject(MyCustomWebviewActivity.this, view, mHandler);
					javaScriptObject.wxSharePicture(MyCustomWebviewActivity_GoToNew_style,MyCustomWebviewActivity_GoToNew_qrLink,MyCustomWebviewActivity_GoToNew_qrName);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded so shouldOverrideUrlLoading can tell when the page asks to load the URL
				// it is already starting.
				startUrl = url;
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) return false;
				try {
					if (url.startsWith("weixin://")) { //加载的url是微信格式的连接
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
				} catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
					return false;
				}
				// A request for the same URL as the page just started, for example a redirect back
				// to A while A is loading, is loaded again in this view and consumed. Any other
				// URL takes the default path.
				if (startUrl != null && startUrl.equals(url)) {
					view.loadUrl(url);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});
		// 处理进度、标题、文件选择和权限请求
		webview.setWebChromeClient(new WebChromeClient() {

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// Grants exactly the resources the page requested, such as camera or microphone,
				// without asking the user.
				request.grant(request.getResources());
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置JavaScript是否能被监控
				BuglyManager.INSTANCE.setJavascriptMonitor(view, true);

				// Any value other than 100 shows the bar and 100 hides it, so the bar disappears
				// only when loading is complete.
				progressBar.setProgress(newProgress);
				if (progressBar != null && newProgress != 100)
					progressBar.setVisibility(View.VISIBLE);
				else if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 改变标题
				if (StringUtil.isNotNull(title)) {
					// Empty titles are skipped, so the title from the Intent stays until the page
					// reports a real one.
					AbsGetTitleTextView().setText(title);
				}
			}

			// Single-Uri chooser entry for older WebViews. It carries no @Override and only works
			// if the WebView calls it by name.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				uploadFile = null;
				uploadFiles = null;
				uploadFile = uploadMsg;
				openFileChooseProcess();
			}

			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
											 WebChromeClient.FileChooserParams fileChooserParams) {
				// Returning true tells the WebView that filePathCallback will be answered, either
				// from onActivityResult or through cancelFileChoose.
				uploadFile = null;
				uploadFiles = null;
				uploadFiles = filePathCallback;
				openFileChooseProcess();
				return true;
			}
		});

		// A non-empty "postData" extra turns the first load into a POST of those bytes to the
		// rewritten URL; otherwise a plain GET is used.
		byte[] postData = doWidthPostData();
		if (postData != null) {
			webview.postUrl(doWithUrl(url), postData);
		} else {
			webview.loadUrl(doWithUrl(url));
		}
	}

	/**
	 * Returns the UTF-8 bytes of the "postData" extra, or null when it is empty.
	 */
	private byte[] doWidthPostData() {
		String postData = getIntent().getStringExtra("postData");
		return StringUtil.isNotNull(postData) ? postData.getBytes(StandardCharsets.UTF_8) : null;
	}

	private void initProgressBar() {
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
		progressBar.setMax(100);
		// The drawable comes from getResources().getDrawable, so it takes the default theme.
		progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.webview_color_progressbar));
	}

	/**
	 * webview 加载的url,会把session id 增加以便java script中进行处理登录相关操作
	 * Only a url on the app's own API or activity host gets the session and user id; any other host keeps the placeholders.
	 *
	 * @param url 原有的url地址
	 * @return 新的url
	 */
	private String doWithUrl(String url) {
		if (StringUtil.isNotNull(url)) {
			String host = Uri.parse(url).getHost();
			// Hosts are compared without regard to case against the hosts of HeadUtils.getHead and
			// HeadUtils.getActivityHead.
			boolean ownHost = StringUtil.equalsIgnoreCase(host, Uri.parse(HeadUtils.getHead()).getHost())
					|| StringUtil.equalsIgnoreCase(host, Uri.parse(HeadUtils.getActivityHead()).getHost());
			if (ownHost && url.contains("{mysess}")) {
				// replace substitutes every occurrence of the placeholder.
				url = url.replace("{mysess}", MyPreference.getInstance().getMysess());
			}
			if (ownHost && url.contains("{userid}")) {
				url = url.replace("{userid}", MyPreference.getInstance().getLoginUserId());
			}
			if (!url.contains("app=1")) {
				if (url.contains("?")) {
					url += "&app=1";
				} else {
					url += "?app=1";
				}
			}
		}
		return url;
	}

	/**
	 * The right button starts hidden and runs evaluateJavascript when tapped; mHandler can later
	 * change its text and visibility.
	 */
	private void setTitleBar() {
		String title = getIntent().getStringExtra("title");
		AbsGetTitleTextView().setText(title);

		absHideTextViewRight(true);
		absGetTextViewRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluateJavascript();
			}
		});

		// Stored in a field so initView can also make the page background transparent.
		hideTopBar = getIntent().getBooleanExtra("hideTopBar", false);
		if (hideTopBar) {
			hideBarTitleLayout();
		}

	}

	/**
	 * CallSuperMethod becomes true when either the "CallSuperMethod" extra or the style extra is
	 * non-empty. Every branch writes the result to MyPreference, so a stale value from an earlier
	 * page is overwritten.
	 */
	private void onFirstTimeLaunched() {

		MyCustomWebviewActivity_GoToNew_style = getIntent().getStringExtra("MyCustomWebviewActivity_GoToNew_style");
		MyCustomWebviewActivity_GoToNew_qrLink = getIntent().getStringExtra("MyCustomWebviewActivity_GoToNew_qrLink");
		MyCustomWebviewActivity_GoToNew_qrName = getIntent().getStringExtra("MyCustomWebviewActivity_GoToNew_qrName");

		String callSuperMethod = getIntent().getStringExtra("CallSuperMethod");
		if (StringUtil.isNotNull(callSuperMethod)) {
			CallSuperMethod = true;
			MyPreference.getInstance().setBooleanValue("setCallSuperMethod", CallSuperMethod);
		} else if (StringUtil.isNotNull(MyCustomWebviewActivity_GoToNew_style)) {
			CallSuperMethod = true;
			MyPreference.getInstance().setBooleanValue("setCallSuperMethod", CallSuperMethod);
		} else {
			CallSuperMethod = false;
			MyPreference.getInstance().setBooleanValue("setCallSuperMethod", CallSuperMethod);
		}
	}

	/**
	 * Without a pending page callback there is nothing to deliver a file to, so it toasts and
	 * stops before asking for any permission.
	 */
	private void openFileChooseProcess() {
		if (uploadFile == null && uploadFiles == null) {
			ToastUtil.showLengthLong("获取文件失败");
			return;
		}
		// The permissions dispatcher runs openFileChooseProcessAction once CAMERA and
		// WRITE_EXTERNAL_STORAGE are granted; otherwise it calls the rationale, denied or
		// never-ask method below.
		MyCustomWebviewActivityPermissionsDispatcher.openFileChooseProcessActionWithPermissionCheck(this);
	}

	@NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void openFileChooseProcessAction() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
			} catch (IOException ex) {
				//Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The "file:" prefix lets Uri.parse in onActivityResult turn the path back into a
				// file URI.
				cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
			} else {
				// With no photo file the camera option is dropped, leaving an empty
				// initial-intents array.
				takePictureIntent = null;
			}
		}
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[]{takePictureIntent};
		} else {
			intentArray = new Intent[0];
		}

		Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "图片选择");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		startActivityForResult(chooserIntent, INTENT_CHOOSE_IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == INTENT_CHOOSE_IMAGE_REQUEST_CODE) {
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == INTENT_CHOOSE_IMAGE_REQUEST_CODE) {
					// With no multi-Uri callback pending, nothing can take a result, so it returns
					// early.
					if (uploadFiles == null) {
						return;
					}
					// Camera captures write to EXTRA_OUTPUT and usually return no data Uri, so the
					// saved camera path is used instead.
					if (intent == null || intent.getData() == null) {
						// If there is not data, then we may have taken a photo
						if (cameraPhotoPath != null) {
							results = new Uri[]{Uri.parse(cameraPhotoPath)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
				}
			}
			// Delivered exactly once and then cleared, so a later chooser starts with a fresh
			// callback.
			uploadFiles.onReceiveValue(results);
			uploadFiles = null;
		}
	}

	/**
	 * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp; createTempFile adds unique digits and
	 * ".jpg" inside the app's external Pictures directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);
		return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
	}


	@OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showRationaleForCameraAndStorage(final permissions.dispatcher.PermissionRequest request) {
		new android.app.AlertDialog.Builder(this).setMessage("获取图片需要相机和存储读取权限,请同意申请,否则不可选择图片").setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				request.proceed();
			}
		}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				request.cancel();
			}
		}).show();
	}

	// 被拒绝授权的处理 要做的事情
	@OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showDeniedForCameraAndStorage() {
		// Completes the page's pending chooser with no file before telling the user the permission
		// was refused.
		cancelFileChoose();
		ToastUtil.showLengthLong("权限被拒绝");
	}

	private void cancelFileChoose() {
		if (uploadFile != null) {
			uploadFile.onReceiveValue(null);
			uploadFile = null;
		}
		if (uploadFiles != null) {
			uploadFiles.onReceiveValue(null);
			uploadFiles = null;
		}
	}

	//      被拒绝授权并且勾选不再提示 的处理 要做的事情
	@OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showNeverAskForCameraAndStorage() {
		// Same cleanup as a plain denial; the toast also points the user to the system settings.
		cancelFileChoose();
		ToastUtil.showLengthLong("权限被拒绝,请到设置里面开启相机和存储权限");
	}


	@Override
	public void onBackClick(View v) {
		if (webview.canGoBack()) {
			webview.goBack();
		} else
			super.onBackClick(v);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				// 分享图片, 分享类型0
				case HandlerWhatsManage.HANDLER_SHARE_WEIXIN:
					String[] result = (String[]) msg.obj;
					doWidthShare(result, 0);

					break;

				// 分享图片, 分享类型1
				case HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN:
					String[] result2 = (String[]) msg.obj;
					doWidthShare(result2, 1);
					break;

				// 关闭页面
				case HandlerWhatsManage.HANDLER_SHARE_CANCEL:
					finish();
					break;

				// 设置右上角按钮文字及可见性
				case HandlerWhatsManage.HANDLER_CustomWebViewActivity_setRightButton:
					int type = msg.arg1;
					String label = (String) msg.obj;

					absGetTextViewRight().setText(label);
					// arg1 maps to visibility: 0 gives INVISIBLE, -1 gives GONE, and any other
					// value gives VISIBLE.
					absGetTextViewRight().setVisibility(type == 0 ? View.INVISIBLE : type == -1 ? View.GONE : View.VISIBLE);
					break;
				// 设置右上角按钮要执行的JavaScript
				case HandlerWhatsManage.HANDLER_CustomWebViewActivity_setRightButtonJavascriptStr:
					setJavascriptString((String) msg.obj);
					break;

				// 联系客服
				case HandlerWhatsManage.HANDLER_623_RIGHT_WHAT:
					// Sent when the user taps the dialog button for a 623 status; the fixed
					// consultation text goes through sendHXTxtTo9999.
					sendHXTxtTo9999("咨询：系统提示我的微信号已为微约日历账号，无法与微信号绑定，请问如何解决该问题？");
					break;
			}
		}

		;

	};


	/**
	 * The arguments are saved before validation so the bind_wechat success path can retry them.
	 * Two elements (qrLink, qrName) compose the picture from the screen; four add a background
	 * image URL and a subtitle.
	 */
	private void doWidthShare(String[] result, int shareType) {
		this.result1 = result;
		this.shareType = shareType;

		if (result == null || (result.length != 2 && result.length != 4)) {
			return;
		}

		if (!NetWorkUtil.netState(this)) {
			ToastUtil.showLengthLong("网络异常，请稍后再试");

			return;
		}

		/**
		 * 启动分享微信页面(1、绑定；2、启动微信API)
		 */
		WXManager wxManager = WXManager.INSTANCE;

		if (!wxManager.getWX_AppInstallStatus_boolean()) {
			ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
			return;
		}

		// When WeChat is not logged in, an auth request starts and sharing stops here. onResume,
		// the wechat_auth reply and the bind_wechat reply then lead back into this method with the
		// saved arguments.
		if (!wxManager.getWX_LoginStatus_boolean()) {

			showCustomProgressDialog(MyCustomWebviewActivity.this, "正在启动微信中...", true, false);
			actionWX = 1;
			// The state string is the current time in milliseconds plus "_weixia_wxbind".
			wxManager.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
			return;
		}

		final String qrLink = result[0];
		final String qrName = result[1];

		if (result.length == 2) {
			showCustomProgressDialog(MyCustomWebviewActivity.this, "正在加载图片中...", true, false);
			// Composed synchronously from the WebView content on the UI thread.
			final Bitmap bmp = BitmapUtil.getScreenCombineBitmap(webview, qrLink, qrName);

			endDialog();
			if (bmp == null) {
				Toast.makeText(MyCustomWebviewActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				return;
			}
			showCustomProgressDialog(MyCustomWebviewActivity.this, "正在启动微信中...", true, false);
			actionWX = 1;
			// Return values 0, -1 and 2 close the dialog at once. Any other value leaves it open
			// until onResume or onStop sees actionWX == 1.
			int result_share = wxManager.WXShare_IMAGETYPE_SAMLL(this, bmp, 150, shareType);
			// 返回0、-1或2时关闭进度框
			if (result_share == 0 || result_share == -1 || result_share == 2) {
				endDialog();
			}
		} else if (result.length == 4) {
			final String backImg = result[2];
			final String qrSubTitle = result[3];

			showCustomProgressDialog(MyCustomWebviewActivity.this, "正在加载图片中...", true, false);
			// The background image loads asynchronously. Each of the three callbacks ends in
			// showLocalPicture, and clearing or failure pass a null background.
			GlideManager.Companion.getInstance().loadBitmap(backImg, new ResourceTarget<Bitmap>() {
				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
					super.onLoadCleared(placeholder);
					showLocalPicture(qrLink, qrName, null, qrSubTitle);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					showLocalPicture(qrLink, qrName, null, qrSubTitle);
				}

				@Override
				public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
					super.onResourceReady(bitmap, transition);
					showLocalPicture(qrLink, qrName, bitmap, qrSubTitle);
				}
			});
		}
	}

	/**
	 * A null background is replaced with the bundled default_person_av_big image. The bitmap is
	 * composed on the calling thread, and the share runs on the UI thread.
	 */
	private void showLocalPicture(final String qrLink, final String qrName, Bitmap backImg, String qrSubTitle) {
		if (backImg == null)
			backImg = BitmapFactory.decodeResource(getResources(), R.drawable.default_person_av_big);

		final Bitmap bmp = BitmapUtil.getLocalCombineBitmap(webview, qrLink, qrName, backImg, qrSubTitle);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bmp == null) {
					Toast.makeText(MyCustomWebviewActivity.this, "分享失败", Toast.LENGTH_LONG).show();
					endDialog();
					return;
				}
				showCustomProgressDialog(MyCustomWebviewActivity.this, "正在启动微信中...", true, false);
				actionWX = 1;
				int result = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(MyCustomWebviewActivity.this, bmp, 150, shareType);
				// 返回0、-1或2时关闭进度框
				if (result == 0 || result == -1 || result == 2) {
					endDialog();
				}
			}
		});
	}

	/**
	 * 支付返回值
	 */
	public void payVipResult(String result) {
	}

	@Override
	public void onDataSucess(String requestName, String methodUrl, final JSONObject data) {
		super.onDataSucess(requestName, methodUrl, data);
		if (CallSuperMethod) {
			if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
				if (data != null) {
					showCustomProgressDialog(MyCustomWebviewActivity.this, "正在绑定中", true, false);

					String unionid = data.getString("unionid");
					String nickname = data.getString("nickname");
					String headimgurl = data.getString("headimgurl");
					// The unionid, nickname and headimgurl from the auth reply are sent back to
					// bind this WeChat account.
					ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", unionid, nickname, headimgurl);
				}
			} else if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
				WXManager.INSTANCE.OnWXBindSuccessedBack(this);
				// Retries the share that was interrupted by the login.
				doWidthShare(result1, shareType);
			} else if (StringUtil.equalsIgnoreCase(requestName, getUniqueRequestClassName()) &&  StringUtil.equalsIgnoreCase(methodUrl, "wechat_pay_pre_order")) {
				String partnerid = data.getString("partnerid");
				String prepayid = data.getString("prepayid");
				String packAge = data.getString("package");
				String noncestr = data.getString("noncestr");
				String timestamp = data.getString("timestamp");
				String sign = data.getString("sign");
				// Order number and type are kept in static Constants before the payment fields are
				// passed to the WeChat pay SDK.
				Constants.last_out_trade_no = data.getString("out_trade_no");
				Constants.last_out_type = "2";

				//将数据传给微信支付sdk
				WXManager.INSTANCE.requestWXPay(partnerid, prepayid, packAge, noncestr, timestamp, sign);

			}
		}
		endDialog();
	}

	@Override
	public void onDataError(String requestName, String methodUrl, final JSONObject data) {
		super.onDataError(requestName, methodUrl, data);
		int status = 0;
		if (!CallSuperMethod) {
			return;
		}
		if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat") ||
				requestName.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
			status = data.getIntValue("status");
			if (status == 623) {
				DialogUtil.show623Dialog(MyCustomWebviewActivity.this, "该微信号已为微约日历账号，无法绑定，具体原因请联系小薇客服。", "取消", "确定", mHandler);
				return;
			}
			try {
				// If reading "msg" throws, a generic retry toast is shown instead.
				ToastUtil.show(this, data.getString("msg"), Toast.LENGTH_SHORT);
			} catch (Exception ex) {
				ToastUtil.show(this, "操作失败，请重试", Toast.LENGTH_SHORT);
			}
			finish();

		} else if (StringUtil.equalsIgnoreCase(requestName, getUniqueRequestClassName())) {
			try {
				ToastUtil.show(this, data.getString("msg"), Toast.LENGTH_SHORT);
			} catch (Exception ex) {
				ToastUtil.show(this, "操作失败，请重试", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush == true) {

		}
		String open_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
		if (StringUtil.isNotNull(open_request_code)) {
			MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
			showCustomProgressDialog(MyCustomWebviewActivity.this, "正在绑定中", true, false);
			ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", open_request_code);
		} else if (actionWX == 1) {
			actionWX = 0;
			endDialog();
			if (StringUtil.isNotNull(MyCustomWebviewActivity_GoToNew_style)) {
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (actionWX == 1) {
			actionWX = 0;
			endDialog();
			if (StringUtil.isNotNull(MyCustomWebviewActivity_GoToNew_style)) {
				finish();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush == true) {
		}
	}

	/**
	 * 程序退出时设置为false
	 */
	@Override
	protected void onDestroy() {
		// Resets the stored flag so other screens reading "setCallSuperMethod" see false after
		// this page closes.
		super.onDestroy();
		MyPreference.getInstance().setBooleanValue("setCallSuperMethod", false);
		EventBus.getDefault().unregister(this);
		CallSuperMethod = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
				webview.goBack(); // goBack()表示返回webView的上一页面
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * 收到对应事件时执行已设置的JavaScript
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void doWithEventBus(EventBusModel ebm) {
		if (ebm != null) {
			switch (ebm.getCode()) {
				case 15:
					evaluateJavascript();
					break;
			}
		}
	}

	/**
	 * Opens another instance of this activity with CallSuperMethod "1". hideTopBar and
	 * enableSlowWholeDocumentDraw become true only for "1", compared without regard to case.
	 */
	public void GoToNewWebviewActivityPage(final String url, final String title, final String ENABLE_SLOWWHOLEDOCUMENTDRAW, final String oldPageClose, final String hideTopBar) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MyCustomWebviewActivity.this, MyCustomWebviewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("CallSuperMethod", "1");
				intent.putExtra("hideTopBar", StringUtil.equalsIgnoreCase(hideTopBar, "1"));
				intent.putExtra("enableSlowWholeDocumentDraw", StringUtil.equalsIgnoreCase(ENABLE_SLOWWHOLEDOCUMENTDRAW, "1"));
				startActivity(intent);
			}
		});
	}

	/**
	 * js 调用 关闭当前页面
	 */
	public void closeCurrentPage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}

	/**
	 * 设置点击右上角按钮时执行的JavaScript
	 */
	public void setJavascriptString(String javascriptString) {
		this.javascriptString = javascriptString;
	}

	public String getJavascriptString() {
		return javascriptString;
	}

	/**
	 * 执行已设置的JavaScript
	 */
	private void evaluateJavascript() {
		if (StringUtil.isNotNull(javascriptString)) {
			webview.evaluateJavascript(javascriptString, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
				}
			});
		}
	}

	/**
	 * 设置WebView js调用java 的标记
	 */
	public void setCallSuperMethod(String callSuperMethod) {
		CallSuperMethod = StringUtil.equalsIgnoreCase("1", callSuperMethod);
		MyPreference.getInstance().setBooleanValue("setCallSuperMethod", CallSuperMethod);
	}

	/**
	 * 微信支付
	 */
	public void wechat_pay_pre_order(String product_id, String fee_name, String productType, String packageid) {

		if (WXManager.INSTANCE.isWXPaySupported()) {
			showCustomProgressDialog(MyCustomWebviewActivity.this, "", true, true);
			ServerUtil.getWXPayPreOrder(getUniqueRequestClassName(), product_id, fee_name, productType, packageid);
		} else {
			ToastUtil.showLengthLong("请先去登录微信，再回来支付~");
		}
	}

	/**
	 * 隐藏/显示 标题栏
	 *
	 * @param fullScreen 大于0:显示 其他:隐藏
	 */
	public void showTopBarLayout(String fullScreen) {
		final String visible = fullScreen;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (IntegerUtil.parseInt(visible, 0) > 0) {
					//显示标题栏
					showBarTitleLayout();
				} else {
					//隐藏标题栏
					hideBarTitleLayout();
				}
			}
		});
	}

	/**
	 * 到会员赞助页面
	 */
	public void supportMelvaLor() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(SupportMelvaLorPayActivity.class);
			}
		});
	}
}
