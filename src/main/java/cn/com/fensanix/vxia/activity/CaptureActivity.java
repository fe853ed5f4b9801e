/*
 * Scans QR codes with the camera and acts on the decoded text. The camera is opened in initCamera
 * once a surface exists. That happens either from surfaceCreated, after onResume installs the
 * callback, or straight from onResume when the surface has survived a pause. The
 * CaptureActivityHandler built there drives decoding and delivers results to handleDecode, which
 * beeps, vibrates and passes the text to showResult. showResult branches on the text's prefix,
 * sends user-info or third-party-login requests through ServerUtil, and onDataSucess handles the
 * replies by opening FriendinfoActivity or showing a toast, then finishing. onPause stops the
 * handler and closes the camera driver, so each resume builds a new CameraManager.
 */
package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.android.camera.CameraManager;
import com.zxing.android.decoding.CaptureActivityHandler;
import com.zxing.android.decoding.InactivityTimer;
import com.zxing.android.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This activity opens the camera, draws a viewfinder and handles the
 * scanned QR code.
 */
public class CaptureActivity extends AbstractActivity implements
		SurfaceHolder.Callback {

	/**
	 * Built in initCamera only while null and cleared in onPause. While it is null,
	 * restartPreviewAfterDelay does nothing.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reads it to choose between
	 * opening the camera at once and waiting for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume. It is false whenever the ringer is not in normal mode.
	 */
	private boolean playBeep;
	private boolean vibrate;
	CameraManager cameraManager;
	public static final String QR_RESULT = "RESULT";
	/**
	 * Created once in onCreate and reused for every "cannot recognise" dialog. Each use overwrites
	 * the previous title, message and button.
	 */
	private android.app.AlertDialog.Builder  mybuilder; 
	
	private SurfaceView surfaceView;
	
	private static final long VIBRATE_DURATION = 200L; 
	
	

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the player so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		// 保持Activity处于唤醒状画
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		setTitleBar();
		mybuilder = new android.app.AlertDialog.Builder(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Constants.canUsePush) {
		}
		
		// Locks the screen to portrait, asking only when the current request differs.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// A new manager is built on each resume because onPause closed the previous one's driver.
		// The viewfinder is given the same instance.
		cameraManager = new CameraManager(this);

		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Needed for camera preview on old Android versions and ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate modes both turn off the beep for this session.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Creates the player only when none exists yet, so later resumes reuse it.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (Constants.canUsePush) {
		}
		
		// Stops the handler before the camera driver is closed. Nulling it lets the next
		// initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Shut down here because the timer is created once, in onCreate.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Tells the inactivity timer a scan happened, then gives feedback and handles the text.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		showResult(result, barcode);
		
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Either an IOException or a RuntimeException shows the permission dialog and returns
			// before any handler exists, so no decoding starts.
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			showInitCameraError();
			return;
		} catch (RuntimeException e) {
			showInitCameraError();
			return;
		}
		// The handler is created only after the driver opened, and it is reused if one is still
		// live.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	private void showInitCameraError() {
		// The dialog's button message goes to mHandler, which closes the activity on the
		// right-button message.
		DialogUtil.showYesOrNoDialog(this, "无法获取摄像头数据,请检查是否已经打开摄像头权限", "",
				"确定", mHandler);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second callback opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surfaceCreated instead of using a dead
		// surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// Runs only when beeping is allowed and no player exists. If the asset fails to load,
		// mediaPlayer goes back to null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// Plays the beep at a tenth of full volume on both channels.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED to the caller. Focus and camera keys are consumed so they
		// do nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// 过滤摄像头按键事件
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives messages from the camera-error dialog. Only the right-button message finishes the
	 * activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT){
				CaptureActivity.this.finish();
			}
		}
	};
	
	/**
	 * Scheme prefix, which showResult matches together with a following colon.
	 */
	private final static String VXIA_HEAD = "vxia";
	private void setTitleBar(){
		absSetBarTitleText("二维码扫描");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
		});
		// 隐藏右按钮
		absHideButtonRight(true);
	}
	
	private void showResult(Result result, Bitmap barcode){
		String resultString = result.getText();
		//----------------以下代表返回以vxia://grpid:threadname/1或vxia://userid:threadname/1开头--------------
		if(resultString.startsWith(VXIA_HEAD + ":")){
			// Splitting on ':' gives, for "vxia:userid:42", params [vxia, userid, 42], so
			// params[1] selects the kind and params[2] carries the id.
			String[] params = resultString.split(":");
				if(params[1].equalsIgnoreCase("grpid")){
				//----------------群------------
				}else if(params[1].equalsIgnoreCase("userid")){
					//-----------------用户--------------
					/**
					 * 1:查看用户详细信息（params[2]为用户id值）-->判断好友关系
					 */
					showDialog(this);
					// The progress dialog stays up until onDataSucess handles the load_userinfo
					// reply.
					ServerUtil.loadUserinfo(getUniqueRequestClassName(),params[2],"addfri");
				}
		}else if(resultString.startsWith("http://www.scheduler.example/dl")){

			// Skips the prefix plus one separator character, then splits the query on '&' and '='.
			// For "userid=7&x", the map becomes {userid=7}, because pairs without a value are
			// dropped.
			String string = resultString.substring("http://www.scheduler.example/dl".length()+1);
			String[] params = string.split("&");
			Map<String,String> map = new HashMap<String, String>();
			for(String s : params){
				String[] kv = s.split("=");
				if (kv.length > 1) {
					map.put(kv[0], kv[1]);
				}
			}
			if(map.get("userid")!=null){//跳转到用户
				showDialog(this);
				ServerUtil.loadUserinfo(getUniqueRequestClassName(),map.get("userid"),"addfri");
			}
			if(map.get("grpid")!=null){
				String hx_grpid = map.get("hx_grpid");
				
			}
		}else if(resultString.startsWith(HeadUtils.getShareHead())){
			String string = resultString.substring(HeadUtils.getShareHead().length()+1);
			String[] params = string.split("&");
			Map<String,String> map = new HashMap<String, String>();
			for(String s: params){
				String[] kv = s.split("=");
				if (kv.length > 1) {
					map.put(kv[0], kv[1]);
				}
			}
			// This branch runs when share_type is missing or is anything other than "3rd",
			// compared ignoring case.
			if(!StringUtil.isNotNull(map.get("share_type"))
					|| !StringUtil.equalsIgnoreCase("3rd", map.get("share_type")) ){// 不是第三方登录分享二维码
				if(map.get("userid")!=null){//跳转到用户
					showDialog(this);
					ServerUtil.loadUserinfo(getUniqueRequestClassName(),map.get("userid"),"addfri");
				}
				if(map.get("grpid")!=null){
					String hx_grpid = map.get("hx_grpid");
					
				}
			}else{
				/*
				 * 以下操作为第三方扫码登录
				 * */
				final String ch = map.get("ch");
				// Asks before a third-party login, and ch is captured final so the listener can
				// send it.
				android.app.AlertDialog.Builder loginBuilder = new android.app.AlertDialog.Builder(this);
				loginBuilder.setTitle("提示");
				loginBuilder.setMessage("是否确认扫码登录?");
				loginBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDialog(CaptureActivity.this);
						// The reply comes back in onDataSucess under notice_3rd_login.
						ServerUtil.notice_3rd_login(getUniqueRequestClassName(),ch);
					}
				});
				loginBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling restarts the preview at once, so scanning continues.
						restartPreviewAfterDelay(0);
					}
				});
				// The dialog is not cancellable, so the preview restarts only through one of its
				// buttons.
				loginBuilder.setCancelable(false);
				loginBuilder.show();
			}
		
		}else{//----无法识别
			// No branch matched, so the user sees a notice, and confirming it resumes scanning.
			mybuilder.setTitle("提示");
			mybuilder.setMessage("无法识别");
			mybuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					restartPreviewAfterDelay(0);
				}
			});
			mybuilder.setCancelable(false);
			mybuilder.show();
		}
	}
	
	
	@Override
	public void onDataSucess(String requestClass, String action, JSONObject object) {
		super.onDataSucess(requestClass, action, object);
		// Ignores replies to requests that this activity's unique request name did not issue.
		if(requestClass.equalsIgnoreCase(getUniqueRequestClassName())){
			// Closes the progress dialog opened by showDialog before any navigation.
			endDialog();
			if(action.equalsIgnoreCase("load_userinfo")){ //扫个人二维码返回用户
				String isFriend = object.getString("isfri");
				SerializableMap  serializableMap = new SerializableMap();
				serializableMap.setMap(object);
				// An isfri of "0" opens the friend screen with the toAddFriend flag, and any other
				// value opens the plain detail view. Both finish this activity.
				if(isFriend.equalsIgnoreCase("0")){//不是好友----跳到加为朋友界面
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", serializableMap);
					bundle.putString("toAddFriend", "toAddFriend");
					startActivity(FriendinfoActivity.class, bundle);
					finish();
				}else{//是好友--------跳到好友详情界面
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", serializableMap);
					startActivity(FriendinfoActivity.class, bundle);
					finish();
				}
				
			}else if(action.equalsIgnoreCase("group_chg_users")){
				ToastUtil.show(this, "加入讨论组成功", Toast.LENGTH_SHORT);
				finish();
			}else if(StringUtil.equalsIgnoreCase("notice_3rd_login",action)){// 第三方登录二维码扫描
				String msg = object.getString("msg");
				// Shows the server's msg when present, otherwise a default success text.
				ToastUtil.show(this,StringUtil.isNull(msg)? "扫码登陆成功" : msg, Toast.LENGTH_LONG);
				finish();
			}
		}
	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			// Posts message 8 to the decode handler after delayMS. It does nothing while the
			// camera is not running.
			handler.sendEmptyMessageDelayed(8, delayMS);
		}
	
	}
}
