/*
 * Creates a group chat in three steps. The user types a name, whose length is capped by a weighted
 * count. save then opens GroupPickContactsActivity to choose members, and the chosen members are
 * sent to the server with saveGroup. When the server replies, the group is stored locally through
 * GroupDao, the chat screen for it is opened, and this screen finishes. The members array and the
 * name field link the picker result to the server reply.
 */
package cn.com.fensanix.vxia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

public class NewGroupActivity extends BaseActivity
{

    private EditText groupNameEditText;

    private ProgressDialog progressDialog;

    private EditText introductionEditText;

    private String[] members;

    /**
     * Set from the launching intent and forwarded to the contact picker; when it is empty,
     * GroupsActivity is also finished after creation.
     */
    private String friId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
        introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);

        // The launching intent must carry extras, or this line fails before the screen is set up.
        friId = getIntent().getExtras().getString("fri_id");

        groupNameEditText.addTextChangedListener(mTextWatch);
    }

    @Override
    public void initData()
    {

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

    public void save(View view)
    {
        String st2 = getResources().getString(cn.com.fensanix.vxia.R.string.Group_name_cannot_be_empty);

        // An empty name opens the app's AlertDialog activity with the error text. The check is
        // untrimmed, so a name of only spaces passes here and is trimmed to empty later.
        if (TextUtils.isEmpty(groupNameEditText.getText().toString()))
        {
            Intent intent = new Intent(this, AlertDialog.class);
            intent.putExtra("msg", st2);
            startActivity(intent);
        }
        else
        {

            Intent intent = new Intent(this, GroupPickContactsActivity.class).putExtra("friId", friId);
            // onActivityResult never checks request code 0, so any RESULT_OK return carrying
            // "newmembers" starts creation.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String st1 = getResources().getString(cn.com.fensanix.vxia.R.string.Is_to_create_a_group_chat);
        final String st2 = getResources().getString(cn.com.fensanix.vxia.R.string.Failed_to_create_groups);
        if (resultCode == RESULT_OK)
        {
            // 新建群组
            String name = groupNameEditText.getText().toString().trim();
            String desc = introductionEditText.getText().toString();
            // Kept in a field because onDataSucess later uses its length as the member count.
            members = data.getStringArrayExtra("newmembers");
            showDialog(this);
            // Sent with type "new" and an empty group id; onDataSucess handles the reply.
            ServerUtil.saveGroup(getUniqueRequestClassName(), "new", "", name, desc, StringUtil.getVXUsers(members),
                    "", "");
        }
    }

    @Override
    public void back(View view)
    {
        finish();
    }

    /**
     * Enforces a limit of 20 on calculateLength. The listener removes itself while editing, so its
     * own deletions do not trigger it again. It then deletes the character before the cursor until
     * the text fits, and puts the cursor back.
     */
    private TextWatcher mTextWatch = new TextWatcher()
    {
        private int editStart;

        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            editStart = groupNameEditText.getSelectionStart();
            editEnd = groupNameEditText.getSelectionEnd();
            groupNameEditText.removeTextChangedListener(mTextWatch);

            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英文输入法，单个字符的长度求法不一样
            while (calculateLength(s.toString()) > 20)
            {
                // Example: 20 Chinese characters count 20; typing a 21st makes 21, so one
                // character before the cursor is removed and both selection ends move back by one.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            groupNameEditText.setSelection(editStart);
            groupNameEditText.addTextChangedListener(mTextWatch);
        }
    };

    /**
     * ASCII codes 1 to 126 count half a unit and any other char counts one, then the total is
     * rounded: "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which rounds to 2.
     */
    private long calculateLength(CharSequence c)
    {
        double len = 0;
        for (int i = 0; i < c.length(); i++)
        {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127)
            {
                len += 0.5;
            }
            else
            {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    public void onDataSucess(String requestTag, String action, JSONObject responseInfo)
    {
        super.onDataSucess(requestTag, action, responseInfo);
        if (requestTag.equalsIgnoreCase(getUniqueRequestClassName()))
        {
            endDialog();

            // hx_grpid becomes the local group key and the id of the chat opened below, while the
            // server's "id" is stored as the VX group id.
            String hxgrpid = responseInfo.getString("hx_grpid");
            String loginuid = MyPreference.getInstance().getLoginUserId();

            GroupDao groupdao = new GroupDao(NewGroupActivity.this);
            Group group = new Group(hxgrpid);
            group.setVxgroupId(responseInfo.getString("id"));
            group.setNick(groupNameEditText.getText().toString().trim());
            group.setAvatar(StringUtil.getDefaultValueFromMap(responseInfo, "img", "").toString());
            group.setAdminId(loginuid);
            // Uses the length of the picked array, or 0 if no picker result was kept.
            group.setNum(members == null ? 0 : members.length);
            // Full pinyin with tones, joined by commas, and the short pinyin are both derived from
            // the trimmed name.
            group.setPyAll(PingYinUtil.INSTANCE.convertToPinyinString_Tone(group.getNick(), ","));
            group.setPy(PingYinUtil.INSTANCE.getShortPinyin(group.getNick()));
            groupdao.saveGroup(group);

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatType", 2);
            intent.putExtra("groupId", hxgrpid);
            startActivity(intent);
            finish();
            // Only when the screen was opened without a friend id is the group list screen
            // finished as well.
            if (friId.equalsIgnoreCase(""))
            {
                if (GroupsActivity.instance != null)
                {
                    GroupsActivity.instance.finish();
                }
            }
        }
    }
}
