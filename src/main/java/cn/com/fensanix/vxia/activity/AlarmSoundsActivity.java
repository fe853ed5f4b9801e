/*
 * Lets the user pick one of four alarm ringtones, previewing each on tap, and saves the pick.
 * initData restores the stored pick by calling the matching click handler with a null view, which
 * updates the marks without playing. Saving sends the pick through PushServer and waits for
 * mHandler; only a 200 reply stores it under the per-user key that AlarmActivity reads and closes
 * the screen. One MediaPlayer is kept and released on each new preview, on save and on destroy.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.PushServer;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import org.xutils.x;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 钟声
 */
public class AlarmSoundsActivity extends AbstractWhiteActivity {
    @ViewInject(R.id.activity_alarmsond_ring_1_imageview)
    ImageView ring_1_imageview;
    @ViewInject(R.id.activity_alarmsond_ring_2_imageview)
    ImageView ring_2_imageview;
    @ViewInject(R.id.activity_alarmsond_ring_3_imageview)
    ImageView ring_3_imageview;
    @ViewInject(R.id.activity_alarmsond_ring_4_imageview)
    ImageView ring_4_imageview;

    private MediaPlayer mediaPlayer;
    /**
     * Current selection; starts as ring_1 and changes on every tap, but reaches preferences only
     * after a successful save.
     */
    private String chooseString = "ring_1";

    /**
     * Receives the PushServer result on the main thread: what == 200 stores the pick and closes,
     * anything else shows a failure toast and leaves the screen open; the progress dialog is
     * dismissed in both cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//用于主线程UI控制
            super.handleMessage(msg);
            endDialog();
            if (msg.what == 200) {
                MyPreference.getInstance().setStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose", chooseString);
                Toast.makeText(AlarmSoundsActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
                AlarmSoundsActivity.this.finish();
            } else {
                Toast.makeText(AlarmSoundsActivity.this, "保存失败!", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void setTitleBar() {
        AbsGetTitleTextView().setText("提醒铃声");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    }

    /**
     * 保存铃声
     */
    private void save() {
        // The preview is stopped first; a visitor login then gets a login prompt and nothing is
        // sent.
        stopPlay();
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
            return;
        }
        // Uses the parent activity as the dialog host when this screen is embedded in one.
        showCustomProgressDialog(getParent() == null ? this : getParent(), "", true, true);
        PushServer.set_push_token(AlarmSoundsActivity.this, mHandler, chooseString);
    }

    /**
     * Each of the four handlers marks its own row, clears the other three and records its ring
     * name; a null view, as passed by initData, skips the preview.
     */
    @Event(value = R.id.activity_alarmsond_ring_1_LinearLayout, type = View.OnClickListener.class)
    private void activity_alarmsond_ring_1_LinearLayout_Onclick(View v) {
        ring_1_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        ring_2_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_3_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_4_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        chooseString = "ring_1";
        if (v != null) {
            playRaw(AlarmSoundsActivity.this, R.raw.ring_1);
        }
    }

    @Event(value = R.id.activity_alarmsond_ring_2_LinearLayout, type = View.OnClickListener.class)
    private void activity_alarmsond_ring_2_LinearLayout_Onclick(View v) {
        ring_1_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_2_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        ring_3_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_4_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        chooseString = "ring_2";
        if (v != null) {
            playRaw(AlarmSoundsActivity.this, R.raw.ring_2);
        }
    }

    @Event(value = R.id.activity_alarmsond_ring_3_LinearLayout, type = View.OnClickListener.class)
    private void activity_alarmsond_ring_3_LinearLayout_Onclick(View v) {
        ring_1_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_2_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_3_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        ring_4_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        chooseString = "ring_3";
        if (v != null) {
            playRaw(AlarmSoundsActivity.this, R.raw.ring_3);
        }
    }


    @Event(value = R.id.activity_alarmsond_ring_4_LinearLayout, type = View.OnClickListener.class)
    private void activity_alarmsond_ring_4_LinearLayout_Onclick(View v) {
        ring_1_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_2_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_3_imageview.setImageResource(R.drawable.activity_alarmsond_music_unclicked);
        ring_4_imageview.setImageResource(R.drawable.activity_alarmsond_music_clicked);
        chooseString = "ring_4";
        if (v != null) {
            playRaw(AlarmSoundsActivity.this, R.raw.ring_4);
        }
    }

    @Override
    public void onRightImageViewClick(View v) {
        super.onRightImageViewClick(v);
        save();//保存铃声
    }

    /**
     * An existing player is stopped and released, then the method calls itself once with
     * mediaPlayer null to create and start a new one. Any exception, including from a null
     * returned by MediaPlayer.create, is swallowed so a failed preview stays silent.
     */
    private void playRaw(Context context, int raw) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(context, raw);
                mediaPlayer.start();
            } else {
                stopPlay();
                playRaw(context, raw);
            }
        } catch (Exception e) {
        }
    }

    // 停止播放
    private void stopPlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing and nulling lets playRaw create a fresh player next time.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // An empty or ring_1 value is written back as ring_1; an unrecognised value marks no row
        // while chooseString stays ring_1.
        String choose = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose");
        if (StringUtil.isNull(choose) || "ring_1".equalsIgnoreCase(choose)) {
            MyPreference.getInstance().setStringValue(MyPreference.getInstance().getLoginUserId() + "set_tixing_music_choose", "ring_1");
            activity_alarmsond_ring_1_LinearLayout_Onclick(null);
        } else if ("ring_2".equalsIgnoreCase(choose)) {
            activity_alarmsond_ring_2_LinearLayout_Onclick(null);
        } else if ("ring_3".equalsIgnoreCase(choose)) {
            activity_alarmsond_ring_3_LinearLayout_Onclick(null);
        } else if ("ring_4".equalsIgnoreCase(choose)) {
            activity_alarmsond_ring_4_LinearLayout_Onclick(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and views injected before initData touches the image views.
        absSetContentView(R.layout.activity_alarmsond);
        x.view().inject(this);
        setTitleBar();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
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
    protected void onDestroy() {
        // Releases the preview player so it does not keep playing after the screen closes.
        stopPlay();
        super.onDestroy();
    }
}
