/*
 * Shows conversation info for one friend identified by the fri_id extra. Name and avatar are
 * refreshed on each resume. From here the user can delete the friend after a confirmation dialog,
 * open the friend's profile, or start a new group that already includes this friend. Both server
 * requests share one tag, so onDataSucess uses the reply code to choose the action. A static
 * instance field points at the open screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.FriendUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

/**
 * @ClassName: ChatSingleinfoActivity
 * @Description: 会话信息activity
 */
public class ChatSingleinfoActivity extends AbstractActivity {
    private String fri_id;

    /**
     * Request code for the delete confirmation, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_DEL_FRI = 0;
    /**
     * Set to this screen in onCreate.
     */
    public static ChatSingleinfoActivity instance;

    @ViewInject(R.id.chat_single_info_imgview)
    ImageView user_image;
    @ViewInject(R.id.chat_single_info_name)
    TextView name_text;

    /**
     * Only opens the confirmation dialog. The delete request is sent later, when the dialog
     * returns RESULT_OK.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.chat_single_info_friend_del})
    private void delOnclick(View view) {
        startActivityForResult(new Intent(ChatSingleinfoActivity.this, AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "确定删除好友").putExtra("cancel", true), REQUEST_CODE_DEL_FRI);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.chat_single_info_add_friend})
    private void friendOnclick(View view) {
        showDialog(ChatSingleinfoActivity.this);
        ServerUtil.loadUserinfo(getUniqueRequestClassName(), StringUtil.getVXId(fri_id), "addfri");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.chat_single_info_newgroup})
    private void newgroupOnclick(View view) {
        // The friend is passed as an existing member, or the list stays empty when fri_id is
        // empty. This screen closes once the picker starts.
        Intent intent = new Intent(context, SelectPickContactsActivity.class);
        intent.putExtra("activityFrom", MainActivity.TAG);
        ArrayList<User> list = new ArrayList<User>();
        if (!TextUtils.isEmpty(fri_id)) {
            User user = new User(StringUtil.getHXId(fri_id));
            list.add(user);
        }
        intent.putParcelableArrayListExtra("exitingMembers", list);
        startActivity(intent);
        finish();
    }

    private void setTitleBar() {
        this.absSetBarTitleText("会话信息");
        this.absHideButtonRight(true);
        View btn_failback = this.absGetButtonLeft();
        btn_failback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for REQUEST_CODE_DEL_FRI sends fri_del; cancelling does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DEL_FRI) {
                showDialog(ChatSingleinfoActivity.this);
                ServerUtil.doFriend(getUniqueRequestClassName(), StringUtil.getVXId(fri_id), "fri_del", "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.absSetContentView(R.layout.activity_chat_single_info);
        x.view().inject(this);
        instance = this;
        setTitleBar();
        // Requires the launching intent to carry extras. Every action on this screen uses fri_id.
        fri_id = getIntent().getExtras().getString("fri_id");
    }

    @Override
    public void onDataSucess(String url, String code, JSONObject json) {
        super.onDataSucess(url, code, json);
        if (url.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            // "load_userinfo" opens the friend's profile and closes this screen. "do_friend"
            // confirms the deletion and passes it to FriendUtils.deleteFriend.
            if (code.equalsIgnoreCase("load_userinfo")) {
                SerializableMap map = new SerializableMap();
                map.setMap(json);
                Bundle bundle = new Bundle();
                bundle.putInt("jubao", 1);
                bundle.putSerializable("map", map);
                Intent intent = new Intent();
                intent.setClass(this, FriendinfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (code.equalsIgnoreCase("do_friend")) {
                ToastUtil.show(ChatSingleinfoActivity.this, "删除成功", 0);
                FriendUtils.INSTANCE.deleteFriend(ChatSingleinfoActivity.this, fri_id, 1, true);
            }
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
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        } else {
        }
        // The name is updated only when a local user record exists, while the avatar is set either
        // way.
        User user = UserUtils.getUserInfo(fri_id);
        if (user != null) {
            name_text.setText(user.getNick());
        }
        UserUtils.setUserAvatar(this, fri_id, user_image);
    }
}
