/*
 * Shows the profile of someone who is not yet a contact and lets the user add them. With a "map"
 * extra the person is a registered user: the profile fields are shown, the person is saved through
 * StrangerDao, and the add button sends a friend request with friApprove. Without the map, only
 * the name and phone extras are shown, and the button sends an invite to that phone number. The
 * replies are told apart by tag: this activity's unique tag for the friend request, and
 * "nofriendinfo_invite" for the invite. xUtils binds the views and the click handler, so injection
 * has to happen before initData uses the views.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.db.MeetFrisDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import org.xutils.x;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class NofrindInfoActivity extends AbstractActivity
{
    @ViewInject(R.id.nofriend_info_imageView)
    ImageView info_img;

    @ViewInject(R.id.nofriend_info_sex_imageview)
    ImageView sex_img;

    @ViewInject(R.id.nofriend_info_star_imageview)
    ImageView star_img;

    @ViewInject(R.id.nofriend_info_name_textview)
    TextView name_text;

    @ViewInject(R.id.nofriend_info_motto_textview)
    TextView motto_text;


    @Event(value = R.id.btn_nofriend_info_add, type = View.OnClickListener.class)
    private void addOnclick(View view)
    {
        if (map != null)
        { // vxia用户，发送好友请求

            // id comes from the profile map in initData; a request to the logged-in user's own id
            // is refused with a toast instead.
            if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId()))
            {
                showDialog(context);
                sendName = "我是" + MyPreference.getInstance().getName();
                // The reply comes back tagged with getUniqueRequestClassName() and is handled in
                // the first branch of onDataSucess.
                ServerUtil.friApprove(getUniqueRequestClassName(), sendName, id, "2");
            }
            else
            {
                ToastUtil.show(this, "不能添加自己为好友", Toast.LENGTH_SHORT);
            }

        }
        else
        { // 非vxia用户,发送邀请
            showDialog(context);
            // Uses a fixed tag rather than the unique one, so onDataSucess routes the reply to the
            // invite branch; phone is whatever "phone" extra the intent held.
            ServerUtil.invite("nofriendinfo_invite", phone);
        }
    }

    private String sendName; // 发送申请时,对方收到的名字,我是xxx

    private SerializableMap map;

    /**
     * Read from the intent for both kinds of profile; in the friend-request reply, a non-null
     * phone also updates the contact and possible-friend records.
     */
    private String phone = null; // 手机号

    /**
     * Stays empty unless initData finds a profile map.
     */
    private String id = "";

    /**
     * 标题栏
     */
    private void setTitleBar()
    {
        absSetBarTitleText("详细资料");

        absGetButtonLeft().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        absHideButtonRight(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_nofriend_info);
        // Must run before initData, which reads the @ViewInject fields.
        x.view().inject(this);
        setTitleBar();
        initData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    public void initData()
    {
        super.initData();
        // Requires the intent to carry extras; a missing "map" entry selects the name-and-phone
        // branch below.
        map = (SerializableMap) getIntent().getExtras().get("map");
        if (map != null)
        {

            JSONObject user = (JSONObject) map.getMap();
            id = user.getString("id");
            // A missing or empty "img" shows person_def; otherwise a 150x150 image URL is loaded,
            // with default_avatar as both placeholder and error image.
            String info = StringUtil.getDefaultValueFromMap(user, "img", "").toString();
            if (info.equalsIgnoreCase(""))
            {
                info_img.setImageResource(R.drawable.person_def);
            }
            else
            {
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(info, 150, 150), info_img, R.drawable.default_avatar, R.drawable.default_avatar);
            }

            String sex = StringUtil.getDefaultValueFromMap(user, "sex", "").toString();
            // Only "男" and "女" choose the male and female icons; any other or missing value shows
            // the neutral one.
            if (sex.equalsIgnoreCase("男"))
            {
                sex_img.setImageResource(R.drawable.sex_m);
            }
            else if (sex.equalsIgnoreCase("女"))
            {
                sex_img.setImageResource(R.drawable.sex_w);
            }
            else
            {
                sex_img.setImageResource(R.drawable.sex_n);
            }


            String starValue = StringUtil.getDefaultValueFromMap(user, "star", "").toString();
            if (starValue.equalsIgnoreCase(""))
            {
                star_img.setVisibility(View.INVISIBLE);
            }
            else
            {
                star_img.setVisibility(View.VISIBLE);
                // The star value is 1-based, so "3" picks STAR_INTS[2]; a non-numeric value throws
                // NumberFormatException and 0 or an out-of-range value throws an index exception.
                star_img.setImageResource(Constants.STAR_INTS[Integer.parseInt(starValue) - 1]);
            }

            name_text.setText(StringUtil.getDefaultValueFromMap(user, "name", "").toString());
            motto_text.setText(StringUtil.getDefaultValueFromMap(user, "motto", "").toString());

            // 保存陌生人信息
            StrangerDao strangerDao = new StrangerDao(this);
            // The stranger record is keyed by the HX form of the id and stores the raw "img"
            // value, not the sized URL.
            String hxid = StringUtil.getHXId(id);
            User u = new User(hxid);
            u.setNick(StringUtil.getDefaultValueFromMap(user, "name", "").toString());
            u.setAvatar(info);
            strangerDao.saveContact(u);
        }
        else
        {
            String name = getIntent().getStringExtra("name");

            motto_text.setText("");
            name_text.setText(name);
            sex_img.setImageResource(R.drawable.sex_n);
            info_img.setImageResource(R.drawable.default_avatar);

        }
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onDataSucess(String requestTag, String action, JSONObject responseInfo)
    {
        super.onDataSucess(requestTag, action, responseInfo);
        if (requestTag.equalsIgnoreCase(getUniqueRequestClassName()))
        {
            // When a phone number is known, the contact's invite time is set to now and its
            // possible-friend type is set to 0.
            if (phone != null)
            {
                //更新联系人表状态
                ContactDao contactDao = new ContactDao(context);
                contactDao.updateInviteTime(phone, System.currentTimeMillis());
                //更新 可能的好友 状态
                MeetFrisDao meetFrisDao = new MeetFrisDao();
                meetFrisDao.updateType(phone, 0);
            }
            // The worker thread only posts back to the UI thread, where the dialog is ended, a
            // toast is shown and the screen closes.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endDialog();
                                ToastUtil.show(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_SHORT);

                                finish();
                            }
                        });
                    } catch (Exception e)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endDialog();
                            }
                        });
                    }
                }
            }).start();
        }
        else if (requestTag.equalsIgnoreCase("nofriendinfo_invite"))
        {
            // Stamps the invite time for this phone number, then closes the screen.
            ToastUtil.show(context, "添加申请已发送成功", Toast.LENGTH_SHORT);

            //更新联系人表状态
            ContactDao contactDao = new ContactDao(context);
            contactDao.updateInviteTime(phone, System.currentTimeMillis());

            finish();
        }
    }
}
