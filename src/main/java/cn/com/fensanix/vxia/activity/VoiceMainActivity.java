/*
 * Runs one voice-capture session and returns its result to the calling activity. onCreate reads
 * the request code. initObject then gets the record-audio permission and builds the speech and
 * text understanders. onResume starts listening. The speech listener drives the wave and spinner
 * views and sends the recognized text to ServerUtil.textToDateWorker. The server reply comes back
 * through onDataSucess or onDataError, and doWidthYuYi turns it into a YuYiModel, sets the result
 * under the request code and finishes.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;
import com.mylhyl.acp.Acp;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

public class VoiceMainActivity extends AbstractActivity {
  private static String TAG = VoiceMainActivity.class.getSimpleName();
  private TextView lingting_textview;
  private View miaoshu_view;
  int ret = 0;
  private ImageView voice_load_imageview;

  private static SpeechUnderstander mSpeechUnderstander;
  private TextUnderstander mTextUnderstander;

  /**
   * Set by setParam to the file the speech SDK saves the recording to, and returned as
   * "voice_path" in both result intents.
   */
  private String voice_path = "";

  /**
   * Recognized text that was sent to the server; if the server call fails it becomes the title of
   * the YuYiModel that is returned.
   */
  private String textToDateWorkerStr;

  /**
   * Request code from the "intent_code" extra, reused as the result code in setResult; onCreate
   * finishes at once when it is 0, so a result is never sent with code 0, the value of
   * RESULT_CANCELED.
   */
  private int from = 0;

  /**
   * When non-empty, the text understander's result has its "text" and "semantic.slots.content"
   * replaced by this string before it is returned; has_alarm_me goes back alongside it.
   */
  private String without_alarm_me = "";
  private boolean has_alarm_me = false;

  WaveLineView waveLineView;

  /**
   * 初始化监听器。
   */
  private InitListener mSpeechUdrInitListener = new InitListener() {

    @Override
    public void onInit(int code) {
      // A non-zero init code only shows a toast; the activity stays open and the understander may
      // not work.
      if (code != 0) {
        ToastUtil.show(context, "启动失败, 请稍后再试", Toast.LENGTH_SHORT);
      }
    }
  };

  /**
   * 初始化监听器。
   */
  private InitListener mTextUdrInitListener = new InitListener() {
    @Override
    public void onInit(int code) {
      if (code != 0) {
        ToastUtil.show(context, "启动失败, 请稍后再试", Toast.LENGTH_SHORT);
      }
    }
  };

  private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {
    @Override
    public void onResult(final UnderstanderResult result) {
      // The SDK result is JSON; only its "text" field is used here, and the meaning is worked out
      // by the server rather than by the SDK.
      if (null != result && StringUtil.isNotNull(result.getResultString())) {
        JSONObject sr = JSON.parseObject(result.getResultString());
        Log.e("aa", sr.getString("text"));
        textToDateWorkerStr = sr.getString("text");
        // The reply is delivered asynchronously to onDataSucess or onDataError, which match it by
        // this class name and the worker name.
        ServerUtil.textToDateWorker(VoiceMainActivity.this.getClass().getName(), textToDateWorkerStr, 0);
      } else {
        // An empty result ends the session with no result set for the caller.
        ToastUtil.show(context, "识别失败, 请重试", Toast.LENGTH_SHORT);
        stopAnimation();
        finish();
      }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
      // Maps SDK volume onto the wave: values above 1 get 20 added, and any sum over 100 has the
      // 20 taken off again. For example, 5 becomes 25, 85 becomes 105 and then 85, and 1 becomes
      // 0. The first loud sample also swaps the description view for the wave.
      if (volume > 1) {
        if (miaoshu_view != null && miaoshu_view.getVisibility() == View.VISIBLE) {
          miaoshu_view.setVisibility(View.GONE);
        }
        if (waveLineView != null && waveLineView.getVisibility() == View.INVISIBLE) {
          waveLineView.setVisibility(View.VISIBLE);
          waveLineView.startAnim();
        }
        volume += 20;
      } else {
        volume = 0;
      }
      if (volume > 100 ) {
        volume -= 20;
      }

      if (waveLineView != null) {
        waveLineView.setVolume(volume);
      }
    }

    @Override
    public void onEndOfSpeech() {
      // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
      startAnimation();
    }

    @Override
    public void onBeginOfSpeech() {
      // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
    }

    @Override
    public void onError(final SpeechError error) {
      // The spinner stops on every error. Code 20006 shows a dialog that is given mHandler, and
      // its confirm path finishes the activity. Code 10118 finishes at once. Any other code leaves
      // the screen open without restarting listening.
      ToastUtil.show(context, error.getErrorDescription(), Toast.LENGTH_LONG);
      stopAnimation();
      if (error.getErrorCode() == 20006) {
        DialogUtil.showYesOrNoDialog(context, "无法获取麦克风(录音)数据，请检查是否已经开启麦克风(录音)权限",
            "", "确定", mHandler);
      } else if (error.getErrorCode() == 10118) {
        finish();
      }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
  };

  private TextUnderstanderListener mTextUnderstanderListener = new TextUnderstanderListener() {
    @Override
    public void onResult(final UnderstanderResult result) {
      // Apart from the cancel in onError, the text understander is used only here; a non-empty
      // result cancels it before parsing, so no further callbacks arrive for this request.
      if (null != result) {
        String text = result.getResultString();
        if (!TextUtils.isEmpty(text)) {
          mTextUnderstander.cancel();
          JSONObject json = JSON.parseObject(text);
          if (without_alarm_me.length() > 0) {
            json.put("text", without_alarm_me);
            // The "semantic" and "slots" objects may be missing; either one being null skips the
            // content rewrite, and a parse failure is reported through BuglyManager but the
            // rewritten "text" is still kept.
            try {
              JSONObject select = json.getJSONObject("semantic");
              if (select != null) {
                JSONObject slots = select.getJSONObject("slots");
                if (slots != null) {
                  slots.put("content", without_alarm_me);
                }
              }
            } catch (Exception e) {
              BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }

            text = json.toJSONString();
          }
          Intent bishu = new Intent();
          bishu.putExtra("text", text);
          bishu.putExtra("voice_path", voice_path);
          bishu.putExtra("has_alarm_me", has_alarm_me);
          // This path returns raw JSON under "text", unlike doWidthYuYi, which returns a parsed
          // YuYiModel under "YuYiModel".
          setResult(from, bishu);
          finish();
        }
      } else {
        // A null result only shows a toast; the activity stays open.
        ToastUtil.show(context, "识别失败, 请重试", Toast.LENGTH_LONG);
      }
      stopAnimation();
    }

    @Override
    public void onError(SpeechError error) {
      mTextUnderstander.cancel();
      stopAnimation();
    }
  };

  /**
   * 启动动画
   */
  private void startAnimation() {
    try {
      // The wave is hidden while the spinner shows that recognition is in progress; stopAnimation
      // does not bring it back.
      if (waveLineView != null) {
        waveLineView.setVisibility(View.GONE);
      }
      if (voice_load_imageview != null) {
        voice_load_imageview.setVisibility(View.VISIBLE);
        // Turns the image about its own centre, one full turn every 800 ms, repeating until
        // stopAnimation clears it.
        Animation rotate = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);// 设置动画的循环次数
        rotate.setInterpolator(new LinearInterpolator());// 不停顿
        rotate.setRepeatMode(Animation.RESTART);
        voice_load_imageview.startAnimation(rotate);
      }
    } catch (Exception e) {
      BuglyManager.INSTANCE.uploadExceptionToBugly(e);
    }
  }

  private void stopAnimation() {
    try {
      if (voice_load_imageview != null) {
        // Only the rotation is cleared; the image stays visible.
        voice_load_imageview.clearAnimation();
      }
    } catch (Exception e) {
      BuglyManager.INSTANCE.uploadExceptionToBugly(e);
    }
  }

  private void initObject() {
    // When the permission is missing, the Acp request runs and calls initObject again once it is
    // granted, so initSpeechUnderstander runs only after the permission is held. A denial finishes
    // the activity.
    if (lacksPermissions(PermissionManager.RECORD_AUDIO)) {

      String premission = PermissionManager.RECORD_AUDIO;
      String msg = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
      // The explanation text comes from the app name plus a description stored in MyPreference
      // under the permission string.
      msg += MyPreference.getInstance().getStringValue(premission) + "\n";
      final Context mContext = this;
      Acp.getInstance(this).request(
          new AcpOptions.Builder()
              .setPermissions(premission)
              .setDeniedMessage(msg)
              .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
              .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
              .setRationalBtn(getResources().getString(R.string.RationalBtn))
              .setRationalMessage(msg)
              .build(),
          new AcpListener() {
            @Override
            public void onGranted() {
              // 通过权限申请后重新初始化语音识别
              initObject();
            }

            @Override
            public void onDenied(List<String> permissions) {
              Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
              finish();
            }
          });
    } else {
      initSpeechUnderstander();
    }
  }

  private void initSpeechUnderstander() {
    // 初始化对象
    String appId = "appid=" + "YOUR_IFLYTEK_APP_ID";
    // Without the utility no understander can be created, so the session ends here.
    SpeechUtility speechUtility = SpeechUtility.createUtility(this, appId);
    if (speechUtility == null) {
      ToastUtil.show(this, "启动失败, 请稍后再试", Toast.LENGTH_LONG);
      finish();
      return;
    }
    // setParam writes to mSpeechUnderstander, so it has to run after the understander is created.
    mSpeechUnderstander = SpeechUnderstander.createUnderstander(this, mSpeechUdrInitListener);
    setParam();
    mTextUnderstander = TextUnderstander.createTextUnderstander(this, mTextUdrInitListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_voice_main_layout);

    waveLineView = (WaveLineView) findViewById(R.id.waveLineView);

    lingting_textview = (TextView) findViewById(R.id.voice_main_top_lingting_textview);
    miaoshu_view = findViewById(R.id.voice_main_miaoshu_layout);
    voice_load_imageview = (ImageView) findViewById(R.id.voice_loading_image);
    // Without a request code there is nowhere to send the result, so the activity closes before
    // asking for any permission.
    from = getIntent().getIntExtra("intent_code", 0);
    if (from == 0) {
      finish();
      return;
    }
    initObject();

    // Tapping this view stops recording so the SDK moves on to recognition, and the spinner shows
    // while it works.
    findViewById(R.id.voice_main_over_view).setOnClickListener(v -> {
      if (mSpeechUnderstander != null && mSpeechUnderstander.isUnderstanding()) {
        mSpeechUnderstander.stopUnderstanding();
      }
      startAnimation();
    });
  }

  @Override
  public void onDataError(String className, String workName, JSONObject json) {
    super.onDataError(className, workName, json);
    // The base activity passes on every data callback, so only replies for this class and the date
    // worker are handled here.
    if (StringUtil.equalsIgnoreCase(getClass().getName(), className)) {
      if (StringUtil.equalsIgnoreCase(workName, "me.melvalor.TextToDateWorker")) {
        stopAnimation();
        // On failure the reply JSON is ignored; doWidthYuYi builds an empty model titled with the
        // recognized text.
        doWidthYuYi(false, json);
      }
    }
  }

  @Override
  public void onDataSucess(String className, String workName, JSONObject json) {
    super.onDataSucess(className, workName, json);
    if (StringUtil.equalsIgnoreCase(getClass().getName(), className)) {
      if (StringUtil.equalsIgnoreCase(workName, "me.melvalor.TextToDateWorker")) {
        stopAnimation();
        doWidthYuYi(true, json);
        LogUtils.debug_i("TextToDateWorker", json.toJSONString());
      }
    }
  }

  /**
   * 处理语义分析结果
   */
  void doWidthYuYi(final boolean issuccess, final JSONObject json) {
    YuYiModel yuYiModel;
    if (issuccess) {
      // st_str and et_str are turned into epoch milliseconds. An empty string gives 0. A
      // ParseException leaves the field at whatever value the parsed model already carried.
      yuYiModel = JSON.parseObject(json.toJSONString(), YuYiModel.class);
      if (StringUtil.isNotNull(yuYiModel.getSt_str())) {
        try {
          yuYiModel.setSt(DateUtil.parseStringToDate(yuYiModel.getSt_str()).getTime());
        } catch (ParseException e) {
          e.printStackTrace();
        }
      } else {
        yuYiModel.setSt(0);
      }
      if (StringUtil.isNotNull(yuYiModel.getEt_str())) {
        try {
          yuYiModel.setEt(DateUtil.parseStringToDate(yuYiModel.getEt_str()).getTime());
        } catch (ParseException e) {
          e.printStackTrace();
        }
      } else {
        yuYiModel.setEt(0);
      }
    } else {
      yuYiModel = new YuYiModel();
      yuYiModel.setTitle(textToDateWorkerStr);
    }
    Calendar.getInstance();
    yuYiModel.setSuccess(issuccess);
    Intent bishu = new Intent();
    bishu.putExtra("YuYiModel", yuYiModel);
    bishu.putExtra("voice_path", voice_path);
    // The caller gets both the model and the recording path, then this activity closes.
    setResult(from, bishu);
    finish();
  }

  /**
   * Finishes the activity when the confirm button of the microphone-error dialog reports
   * HANDLER_YESORNO_RIGHT_WHAT.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
          finish();
          break;
      }
    }
  };

  @Override
  protected void onDestroy() {
    waveLineView.release();
    if (null != mSpeechUnderstander) {
      // Recording is stopped if it is still running, so the SDK does not keep listening after the
      // activity is gone.
      if (mSpeechUnderstander.isUnderstanding()) {
        mSpeechUnderstander.stopUnderstanding();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // 开放统计 移动数据统计分析
    FlowerCollector.onPageEnd(TAG);
    // The FlowerCollector page-end and pause calls pair with the page-start and resume calls in
    // onResume.
    FlowerCollector.onPause(this);
    super.onPause();
    waveLineView.onPause();
    if (Constants.canUsePush) {
    }
  }

  @Override
  protected void onResume() {
    // 开放统计 移动数据统计分析
    FlowerCollector.onResume(this);
    FlowerCollector.onPageStart(TAG);
    super.onResume();
    // Listening starts on every resume when the network is up and the understander is idle. It is
    // skipped while mSpeechUnderstander is null, which is the case before the permission has been
    // granted.
    if (NetWorkUtil.netState(context)) {
      if (mSpeechUnderstander != null) {
        if (!mSpeechUnderstander.isUnderstanding()) {
          ret = mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
        }
      }
    } else {
      ToastUtil.show(context, "网络连接异常", Toast.LENGTH_LONG);
    }
    waveLineView.onResume();
    if (Constants.canUsePush) {
    }

  }

  /**
   * 参数设置
   */
  public void setParam() {
    // 设置语言
    mSpeechUnderstander.setParameter("language", "zh_cn");
    // 设置录音格式
    mSpeechUnderstander.setParameter("audio_format", "wav");
    // 设置录音保存路径
    voice_path = Constants.VOICE_PATH + System.currentTimeMillis() + ".wav";
    // The timestamp in the file name gives a new recording path each time setParam runs.
    mSpeechUnderstander.setParameter("asr_audio_path", voice_path);
    // 设置语音后端点
    mSpeechUnderstander.setParameter("vad_eos", "3000");
  }

}
