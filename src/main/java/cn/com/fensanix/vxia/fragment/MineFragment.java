/*
 * Renders the user's profile page: name, avatar, ID, signature, gender, star sign, medal, VIP and
 * level badges. Taps on its rows open other activities, or a login prompt for visitors. Each time
 * the fragment becomes visible, initInfoData paints the page from the user info JSON cached in
 * MyPreference, and then loadUserinfo asks the server for fresh data. The reply arrives in
 * onDataSucess, which rewrites the cache and repaints only when the JSON changed or a forced
 * reload flag is set. Visitor sessions get placeholder text, and several rows show a login dialog
 * instead of opening. Delayed login navigation and dialogs go through one shared CallbackHandler,
 * and initView must run (from onCreateView) before any rendering method touches its view fields.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.AnndaysNewListActivity;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.MemoActivity;
import cn.com.fensanix.vxia.activity.MyCustomWebviewActivity;
import cn.com.fensanix.vxia.activity.QrcodeMyNewActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.activity.ShareAppActivity;
import cn.com.fensanix.vxia.activity.SupportMelvaLorActivity;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.com.fensanix.vxia.util.CallbackHandler;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView addFriendImageView;
    private ImageView qrImageView;
    private TextView levelTextView;
    private TextView titleTextView;
    private CircularImage headImageView;
    private TextView weiyuehaoTextView;
    private TextView gexingqianmingTextView;

    private ImageView sexImageView;
    private ImageView xingzuoImageView;
    private ImageView xunzhangImageView;
    private ImageView vipImageView;

    private LinearLayout infoLinearLayout;
    private RelativeLayout vipRelativeLayout;
    private RelativeLayout weiyueluRelativeLayout;
    private View weiyueluTagView;

    private RelativeLayout jishiRelativeLayout;
    private RelativeLayout jinianriRelativeLayout;
    private RelativeLayout dakaRelativeLayout;
    private View dakaiTagView;
    private TextView dakaDescTextView;

    private RelativeLayout zhichiweiyueriliRelativeLayout;
    private RelativeLayout tuijianappgeihaoyouRelativeLayout;
    private RelativeLayout settingRelativeLayout;
    private RelativeLayout hongmengRelativeLayout;

    /**
     * Twelve star-sign drawables; initInfoData picks one using the server's star value minus one,
     * so value 1 selects the first entry and 12 the last.
     */
    private int[] stars = {R.drawable.xingzuo_shuiping, R.drawable.xingzuo_shuangyu, R.drawable.xingzuo_baiyang,
            R.drawable.xingzuo_jinniu, R.drawable.xingzuo_shuangzi, R.drawable.xingzuo_juxie, R.drawable.xingzuo_shizi,
            R.drawable.xingzuo_chunv, R.drawable.xingzuo_tianchen, R.drawable.xingzuo_tianxie,
            R.drawable.xingzuo_sheshou, R.drawable.xingzuo_mojie};


    /**
     * Posts the delayed login redirect and login dialogs used for visitor sessions.
     */
    private CallbackHandler mHandler = new CallbackHandler();


    /**
     * 初始化视图组件
     */
    private void initView(View rootview_main) {
        addFriendImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_addFriendImageView);
        qrImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_qrImageView);
        levelTextView = (TextView) rootview_main.findViewById(R.id.minefragment_levelTextView);
        titleTextView = (TextView) rootview_main.findViewById(R.id.minefragment_titleTextView);
        headImageView = (CircularImage) rootview_main.findViewById(R.id.minefragment_headImageView);
        weiyuehaoTextView = (TextView) rootview_main.findViewById(R.id.minefragment_weiyuehaoTextView);
        gexingqianmingTextView = (TextView) rootview_main.findViewById(R.id.minefragment_gexingdescTextView);

        sexImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_sexImageView);
        xingzuoImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_xingzuoImageView);
        xunzhangImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_xunzhangImageView);
        vipImageView = (ImageView) rootview_main.findViewById(R.id.minefragment_vipImageView);

        infoLinearLayout = (LinearLayout) rootview_main.findViewById(R.id.minefragment_infoLinearLayout);
        vipRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_vipRelativeLayout);
        weiyueluRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_weiyueluRelativeLayout);
        weiyueluTagView = rootview_main.findViewById(R.id.minefragment_weiyueluTagView);

        jishiRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_jishiRelativeLayout);
        jinianriRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_jinianriRelativeLayout);

        dakaRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_dakaRelativeLayout);
        dakaiTagView = rootview_main.findViewById(R.id.minefragment_dakaTagView);
        dakaDescTextView = (TextView) rootview_main.findViewById(R.id.minefragment_dakadescTextView);


        zhichiweiyueriliRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_zhichiweiyueriliRelativeLayout);
        tuijianappgeihaoyouRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_tuijianappgeihaoyouRelativeLayout);
        settingRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_settingRelativeLayout);
        hongmengRelativeLayout = (RelativeLayout) rootview_main.findViewById(R.id.minefragment_hongmemgRelativeLayout);


        // All clickable views share this fragment as listener, so onClick tells them apart only by
        // view id.
        addFriendImageView.setOnClickListener(this);
        qrImageView.setOnClickListener(this);
        infoLinearLayout.setOnClickListener(this);
        vipRelativeLayout.setOnClickListener(this);
        weiyueluRelativeLayout.setOnClickListener(this);
        jishiRelativeLayout.setOnClickListener(this);
        jinianriRelativeLayout.setOnClickListener(this);

        dakaRelativeLayout.setOnClickListener(this);
        zhichiweiyueriliRelativeLayout.setOnClickListener(this);
        tuijianappgeihaoyouRelativeLayout.setOnClickListener(this);
        settingRelativeLayout.setOnClickListener(this);
        hongmengRelativeLayout.setOnClickListener(this);

    }


    /**
     * Starts a fetch of the full user info ("all"), tagged with this fragment's unique request
     * name so onDataSucess can recognise the reply. Nothing happens when NetWorkUtil reports no
     * network, which leaves the cached data on screen.
     */
    private void loadUserinfo() {
        if (NetWorkUtil.netState(getActivity())) {
            //查询用户信息
            if (TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId(
                    "sidebar_load_userinfo_all_json")) || MyPreference.getInstance().getBooleanValueBindUserId(
                    "HODONG_LOADUSERINFO", false)) {
                // A progress dialog appears only on a first load (no cached JSON) or a forced
                // reload; otherwise the refresh runs silently behind the cached view. endDialog at
                // the end of onDataSucess is what closes it.
                showCustomProgressDialog(true, false);
            }
            ServerUtil.loadUserinfo(getUniqueRequestClassName(), "", "all");
        }
    }


    /**
     * Team edition is tested before professional edition, so a user matching both gets the team
     * icon; matching neither hides the icon.
     */
    private void setVipData() {
        vipImageView.setVisibility(View.VISIBLE);
        if (UserUtils.isVipTeamEdition()) {
            vipImageView.setImageResource(R.drawable.vip_team);
        } else if (UserUtils.isVipProfessionaledition()) {
            vipImageView.setImageResource(R.drawable.vip_person);
        } else {
            vipImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows "LV." plus the g3 field, so g3 = 5 gives "LV.5". The flag b stays false when there is
     * no cache, the JSON parses to null or StringUtil.isNotNull rejects g3, and in each of those
     * cases the label is hidden rather than showing its old text.
     */
    private void setLevelData() {
        boolean b = false;
        String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
        if (!TextUtils.isEmpty(jsonstr)) {
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                final String g3 = StringUtil.getDefaultValueFromMap(jsonObject, "g3", "0").toString();
                b = StringUtil.isNotNull(g3);
                if (b) {
                    final String levelstr = "LV." + g3;
                    levelTextView.setText(levelstr);
                }
            }
        }
        if (b) {
            levelTextView.setVisibility(View.VISIBLE);
        } else {
            levelTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Visitors always see the fixed visitor memo string. For members the motto field of the cached
     * JSON is shown, and a missing motto becomes an empty string. With no cache the text is left
     * as it was, and a parse failure is only logged.
     */
    private void setGeXingQianMingData() {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            gexingqianmingTextView.setText(getResources().getText(R.string.visitors_login_memo));
        } else {
            if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
                String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonstr);
                    final String salutary = jsonObject.getString("motto");
                    gexingqianmingTextView.setText(TextUtils.isEmpty(salutary) ? "" : salutary);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the first entry of the medal array is shown, with its img URL loaded by Glide; an empty
     * or missing array hides the icon. With no cache, or JSON that parses to null, the icon's
     * visibility is left unchanged.
     */
    private void setXunZhangData() {
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                JSONArray medal = jsonObject.getJSONArray("medal");
                if (medal != null && medal.size() > 0) {
                    xunzhangImageView.setVisibility(View.VISIBLE);
                    JSONObject tmp = (JSONObject) medal.get(0);
                    GlideManager.Companion.getInstance().load(tmp.getString("img"), xunzhangImageView);
                } else {
                    xunzhangImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Copies the server's image limits for schedules and to-dos into user-bound preferences. A
     * value that IntegerUtil.valueOf turns into zero or less, including the "0" lookup default,
     * falls back to 3: sch_max_image_num "0" stores 3, while "9" stores 9.
     */
    private void setSchToDoImageNum() {
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                String sch_max_image_num = StringUtil.getDefaultValueFromMap(jsonObject, "sch_max_image_num", "0")
                        .toString();
                String todo_max_image_num = StringUtil.getDefaultValueFromMap(jsonObject, "todo_max_image_num", "0")
                        .toString();
                int sch = IntegerUtil.valueOf(sch_max_image_num, 0);
                int todo = IntegerUtil.valueOf(todo_max_image_num, 0);
                MyPreference.getInstance().setIntValueBindUserId("sch_max_image_num", sch > 0 ? sch : 3);
                MyPreference.getInstance().setIntValueBindUserId("todo_max_image_num", todo > 0 ? todo : 3);
            }
        }
    }

    /**
     * Looks up the subscription value with "0" as the default and 0 as the parse fallback, then
     * stores the int in the user-bound preference ps_subscribe.
     */
    private void setPsSubscribe() {
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                String ps_subscribe__str = StringUtil.getDefaultValueFromMap(jsonObject, "ps_subscribe ", "0")
                        .toString();
                int ps_subscribe = IntegerUtil.valueOf(ps_subscribe__str, 0);
                MyPreference.getInstance().setIntValueBindUserId("ps_subscribe", ps_subscribe);
            }
        }
    }

    /**
     * Looks up the push value with "1" as the lookup default and 0 as the parse fallback, then
     * writes the parsed int to the user-bound key ps_subscribe. onDataSucess runs this after
     * setPsSubscribe.
     */
    private void setPsMsgPush() {
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String jsonstr = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                String ps_subscribe__str = StringUtil.getDefaultValueFromMap(jsonObject, "ps_msg_push ", "1")
                        .toString();
                int ps_msg_push = IntegerUtil.valueOf(ps_subscribe__str, 0);
                MyPreference.getInstance().setIntValueBindUserId("ps_subscribe", ps_msg_push);
            }
        }
    }


    /**
     * Handles two kinds of reply, told apart by the request flag. The plain unique request name
     * carries the full user info requested by loadUserinfo, and that name plus
     * "load_userinfo_addfri" carries the profile needed by goToMyInfo. endDialog runs for every
     * reply, whether or not its flag matched.
     */
    @Override
    public void onDataSucess(final String flag, final String type, final com.alibaba.fastjson.JSONObject data) {
        if (StringUtil.equalsIgnoreCase(flag, (this.getUniqueRequestClassName()))) {

            if (StringUtil.equalsIgnoreCase(type, "load_userinfo")) {
                String olddata = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json", "");
                boolean forcehodongloaduser = MyPreference.getInstance().getBooleanValueBindUserId(
                        "HODONG_LOADUSERINFO", false);

                String mdata = data.toJSONString();
                // Repaints only when the new JSON text differs from the cached text (compared
                // case-insensitively) or HODONG_LOADUSERINFO forces it; an identical reply leaves
                // the screen as initInfoData drew it. The cache is written before the setters run
                // because each of them rereads it. Clearing the flag, with the cache now filled,
                // means the next loadUserinfo shows no progress dialog.
                if (!StringUtil.equalsIgnoreCase(olddata, mdata) || forcehodongloaduser) {
                    MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json", mdata);
                    MyPreference.getInstance().setBooleanValueBindUserId("HODONG_LOADUSERINFO", false);
                    setGeXingQianMingData();
                    setXunZhangData();
                    setVipData();
                    setLevelData();
                    setSchToDoImageNum();
                    setPsSubscribe();
                    setPsMsgPush();
                }
            }
        } else if (StringUtil.equalsIgnoreCase(flag, this.getUniqueRequestClassName() + "load_userinfo_addfri")) {
            // The profile is cached with setStringValue rather than the user-bound setter, and
            // goToMyInfo is called again; with the cache filled it now opens the profile screen
            // instead of sending a second request. A null reply leaves the cache empty, so the
            // next tap requests again.
            if (data != null) {
                MyPreference.getInstance().setStringValue("sidebar_load_userinfo_addfri_json", data.toJSONString());
                goToMyInfo();
            }
        }
        this.endDialog();
    }


    /**
     * Dispatches on the tapped view id. Analytics events are sent after navigation, and for the
     * support and recommend rows they are tracked even when a visitor gets the login dialog
     * instead.
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.minefragment_infoLinearLayout) {
            goToMyInfoOrLogin();
        } else if (vId == R.id.minefragment_addFriendImageView) {
            startActivity(new Intent(getActivity(), AddContactActivity.class));
            // Opening the add-contact screen clears the new-invite flag; the badge view itself
            // only changes when initWeiYue runs again from initInfoData.
            if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite",
                    false)) {
                MyPreference.getInstance().setBooleanValue("has_new_friend_invite",
                        false);
            }
        } else if (vId == R.id.minefragment_qrImageView) {
            startActivity(new Intent(getActivity(), QrcodeMyNewActivity.class));
            MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event17", "二维码");
        } else if (vId == R.id.minefragment_vipRelativeLayout) {
            VipUtils.goToTeamSharingEditionIntroduce();
        } else if (vId == R.id.minefragment_weiyueluRelativeLayout) {
            startActivity(new Intent(getActivity(),
                    ContactListActivity.class));
        } else if (vId == R.id.minefragment_jishiRelativeLayout || vId == R.id.minefragment_jinianriRelativeLayout) {
            if (vId == R.id.minefragment_jishiRelativeLayout) {
                startActivity(new Intent(getActivity(),
                        MemoActivity.class));
                MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event20", "记事");
            } else {
                startActivity(new Intent(getActivity(),
                        AnndaysNewListActivity.class));
                MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event19", "纪念日");
            }
        } else if (vId == R.id.minefragment_dakaRelativeLayout) {
            OnDaKaClick();
        } else if (vId == R.id.minefragment_zhichiweiyueriliRelativeLayout) {
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                showGoLoginDialog(350);
            } else {
                startActivity(new Intent(getActivity(),
                        SupportMelvaLorActivity.class));
            }

            MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event78", "支持微约日历");
        } else if (vId == R.id.minefragment_tuijianappgeihaoyouRelativeLayout) {
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                showGoLoginDialog(350);
            } else {
                startActivity(new Intent(getActivity(),
                        ShareAppActivity.class));
            }

            MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event18", "推荐给好友");
        } else if (vId == R.id.minefragment_settingRelativeLayout) {
            startActivity(new Intent(getActivity(),
                    SetMainActivity.class));

            MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event13", "设置");
        }
    }

    /**
     * Paints the whole header from local state alone, with no network call. For visitors the QR
     * button becomes INVISIBLE (keeping its layout space) and the ID text is blanked. The gender
     * and star icons come from the cached user info JSON, and with no cache they keep their
     * current visibility.
     */
    private void initInfoData() {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            qrImageView.setVisibility(View.INVISIBLE);
        } else {
            qrImageView.setVisibility(View.VISIBLE);
        }

        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            titleTextView.setText(getResources().getText(R.string.visitors_login_name));
        } else {
            titleTextView.setText(MyPreference.getInstance().getName());
        }

        //头像
        String headurl = StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100);
        // The avatar URL asks for 100 by 100 through StringUtil.getImageUrl, and default_avatar is
        // passed both as the placeholder and as the error image.
        GlideManager.Companion.getInstance().loadWithPlaceholder(headurl,
                headImageView, R.drawable.default_avatar,
                R.drawable.default_avatar);
        //微约号
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            weiyuehaoTextView.setText("");
        } else {
            weiyuehaoTextView.setText("微约号:  " + MyPreference.getInstance().getLoginUserId());
        }

        //个性签名
        setGeXingQianMingData();
        //性别与星座
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String jsonstr = MyPreference.getInstance().getStringValueBindUserId(
                    "sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(jsonstr);
            if (jsonObject != null) {
                final String sex_type = StringUtil.getDefaultValueFromMap(jsonObject, "sex", ""
                ).toString();
                final boolean sex_nnull = StringUtil.isNotNull(sex_type);
                // Only the two Chinese gender values produce an icon; any other non-empty text
                // hides it, the same as an empty value.
                if (sex_nnull) {
                    sexImageView.setVisibility(View.VISIBLE);
                    if (sex_type.equalsIgnoreCase("男")) {
                        sexImageView.setImageResource(R.drawable.boy);
                    } else if (sex_type.equalsIgnoreCase("女")) {
                        sexImageView.setImageResource(R.drawable.girl);
                    } else {
                        sexImageView.setVisibility(View.GONE);
                    }
                } else {
                    sexImageView.setVisibility(View.GONE);
                }
                String xingzuo = StringUtil.getDefaultValueFromMap(jsonObject, "star", ""
                ).toString();
                // An empty star value hides the icon before any parsing happens.
                if (StringUtil.isNull(xingzuo)) {
                    //设置为不显示
                    xingzuoImageView.setVisibility(View.GONE);
                } else {
                    xingzuoImageView.setVisibility(View.VISIBLE);
                    // Integer.parseInt needs the star value to be an integer string. Subtracting
                    // one and clamping keeps the index within 0..11: 1 gives 0, 12 gives 11, 0 or
                    // a negative gives 0, and 15 gives 11.
                    int xingzuoint = Integer.parseInt(xingzuo);
                    int xingzuoIndex = Math.min(Math.max(0, xingzuoint - 1), 11);
                    xingzuoImageView.setImageResource(stars[xingzuoIndex]);
                }
            }
        }

        //徽章
        setXunZhangData();
        //会员
        setVipData();
        //等级
        setLevelData();
        initDaKa();
        //新好友邀请
        initWeiYue();

    }

    /**
     * The check-in badge shows until the stored daka_tag equals today's date from DateUtil.
     * OnDaKaClick writes today's date there, so the badge stays hidden for the rest of that day
     * and returns the next day.
     */
    private void initDaKa() {
        String tagdata = MyPreference.getInstance().getStringValue("daka_tag", "");
        String currData = DateUtil.getTodayDate();
        if (StringUtil.equalsIgnoreCase(tagdata, currData)) {
            dakaiTagView.setVisibility(View.GONE);
        } else {
            dakaiTagView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The null check skips the update while initView has not yet assigned weiyueluTagView. The
     * badge mirrors the has_new_friend_invite preference, which the add-friend button clears.
     */
    public void initWeiYue() {
        if (weiyueluTagView != null) {
            boolean has_new_friend_invite = MyPreference.getInstance().getBooleanValue("has_new_friend_invite",
                    false);
            if (has_new_friend_invite) {
                weiyueluTagView.setVisibility(View.VISIBLE);
            } else {
                weiyueluTagView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 转到个人信息页
     */
    private void goToMyInfoOrLogin() {
        // Visitors are sent to login after 350 ms through mHandler, and getActivity is read when
        // the runnable fires rather than at the moment of the tap.
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginManager.INSTANCE.goToLogin(getActivity());
                }
            }, 350);

        } else {
            goToMyInfo();
        }
    }

    /**
     * Needs the profile cached under sidebar_load_userinfo_addfri_json. On first use it shows a
     * progress dialog and requests that profile, and onDataSucess stores the reply and calls back
     * here. Once cached, the JSON is wrapped in a SerializableMap under the "map" extra and
     * FriendinfoActivity opens with a "myself" extra. Nothing here refreshes that cache, so later
     * taps reuse it.
     */
    private void goToMyInfo() {
        Intent intent;
        if (TextUtils.isEmpty(MyPreference.getInstance().getStringValue("sidebar_load_userinfo_addfri_json"))) {
            showCustomProgressDialog(true, false);
            ServerUtil.loadUserinfo(getUniqueRequestClassName() + "load_userinfo_addfri", "", "addfri");
        } else {
            final JSONObject jsonObject = JSON.parseObject(MyPreference.getInstance().getStringValue(
                    "sidebar_load_userinfo_addfri_json"));
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(jsonObject);
            Bundle bd = new Bundle();
            bd.putSerializable("map", serializableMap);

            bd.putString("myself", "myself");
            intent = new Intent(getActivity(), FriendinfoActivity.class);
            intent.putExtras(bd);
            startActivity(intent);
        }
    }


    /**
     * 转到打卡
     */
    public void OnDaKaClick() {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            showGoLoginDialog(350);
        } else {
            Intent intent = new Intent(getActivity(), MyCustomWebviewActivity.class);
            // Builds the check-in page URL from HeadUtils.getActivityHead and fills its two
            // placeholders. An empty user id or session drops that whole parameter: user id 42
            // with no session leaves "...&isapp=1&userid=42".
            String url = HeadUtils.getActivityHead() + "/clock/auto?route=home&isapp=1&userid={userid}&mysess={mysess}";

            final String userid = MyPreference.getInstance().getLoginUserId();
            if (StringUtil.isNotNull(userid)) {
                url = url.replace("{userid}", userid);
            } else {
                url = url.replace("&userid={userid}", "");
            }
            final String mysess = MyPreference.getInstance().getMysess();
            if (StringUtil.isNotNull(mysess)) {
                url = url.replace("{mysess}", mysess);
            } else {
                url = url.replace("&mysess={mysess}", "");
            }
            intent.putExtra("url", url);
            intent.putExtra("title", "");
            intent.putExtra("enableSlowWholeDocumentDraw", true);
            startActivity(intent);
            // Storing today's date and hiding the badge at once keeps it in step with initDaKa, so
            // returning to the tab the same day leaves it hidden.
            MyPreference.getInstance().setStringValue("daka_tag", DateUtil.getTodayDate());
            dakaiTagView.setVisibility(View.GONE);
        }
        // Tracked for every tap, visitors included.
        MtaManager.getInstance(getActivity()).trackCustomEvent(getActivity(), "event141", "打卡");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager attaches the
        // returned view. Binding views and listeners here comes before onSupportVisible renders
        // anything.
        View root = inflater.inflate(R.layout.fragmentmine, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    /**
     * Runs each time the fragment becomes visible: cached data is painted first, then the server
     * reply repaints only if the data changed.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        initInfoData();
        loadUserinfo();
    }

    /**
     * Returns a fragment with an empty arguments bundle; this class reads no arguments.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();

        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the login dialog after the delay, using request code 0.
     */
    public void showGoLoginDialog(int delayMillis) {
        showGoLoginDialog(delayMillis, 0);
    }

    /**
     * The dialog is built when the runnable fires, with getActivity read at that time rather than
     * at the moment of the call.
     */
    public void showGoLoginDialog(int delayMillis, final int requestCode) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.goLoginDialog(getActivity(), requestCode, true);
            }
        }, delayMillis);
    }


}
