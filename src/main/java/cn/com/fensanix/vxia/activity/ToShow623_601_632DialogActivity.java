/*
 * Shows one of three dialogs on an activity with no title bar, chosen by the "code" extra. Code
 * 623 means the WeChat ID is already an account, 601 means the phone number is, and 632 is a
 * low-version notice. The dialog buttons report back through mHandler. A left button closes the
 * activity. A right button sends a preset enquiry to user "9999" over chat and then opens
 * ChatActivity with that user in its place. Any other code shows no dialog.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;

public class ToShow623_601_632DialogActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBarTitleLayout();
        // The default of 0 matches none of the branches, so a missing extra shows nothing.
        int code = getIntent().getIntExtra("code", 0);
        if(code==623){
            DialogUtil.show623Dialog(ToShow623_601_632DialogActivity.this, "该微信号已为微约日历账号，无法绑定，具体原因请联系小薇客服。"
                    , "取消", "联系小薇", mHandler);
        }else if(code==601){
            DialogUtil.show601Dialog(ToShow623_601_632DialogActivity.this, "该手机号已为微约日历账号，无法绑定，具体原因请联系小薇客服。"
                    , "取消", "联系小薇", mHandler);
        }else if(code==632){
            int versionCode = AppUtils.getVersionCode(ToShow623_601_632DialogActivity.this);
            // For 632, the current version code is saved first, and the server's message is saved
            // only when it is non-empty. msg stays "" when no object_result was passed, and the
            // dialog is still shown.
            MyPreference.getInstance().setIntValue("showEditVerLowCode", versionCode);
            JSONObject jsonObject = (JSONObject) getIntent().getSerializableExtra("object_result");
            String msg="";
            if(jsonObject!=null){
                msg= jsonObject.getString("msg");
                if(StringUtil.isNotNull(msg)){
                    MyPreference.getInstance().setStringValue("showEditVerLowMsg",msg);
                }
            }
            DialogUtil.showEditVerLow(ToShow623_601_632DialogActivity.this, "微约日历提醒", msg,  mHandler);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The two left-button cases fall through to the same finish.
                case HandlerWhatsManage.HANDLER_623_LEFT_WHAT:
                case HandlerWhatsManage.HANDLER_601_LEFT_WHAT:
                    finish();
                    break;
                case HandlerWhatsManage.HANDLER_623_RIGHT_WHAT:
                    String txt1 = "咨询：系统提示我的微信号已为微约日历账号，无法与微信号绑定，请问如何解决该问题？";
                    sendHXTxtTo9999(txt1);
                    break;

                case HandlerWhatsManage.HANDLER_601_RIGHT_WHAT:
                    String txt2 = "咨询：系统提示我的手机号已为微约日历账号，无法与手机号绑定，请问如何解决该问题？";
                    sendHXTxtTo9999(txt2);
                    break;

                // Any other what value is ignored and leaves the activity open.
                default:
                    break;
            }
        }
    };

    @Override
    protected void sendHXTxtTo9999(String txtMsg) {
        // The text is sent before the chat opens. finish removes this screen, so going back from
        // the chat does not land on it again.
        sendHXTxtToOther("9999", txtMsg);
        Intent intent = new Intent(ToShow623_601_632DialogActivity.this, ChatActivity.class);
        intent.putExtra("userId", "hx_9999");
        startActivity(intent);
        finish();
    }

    @Override
    protected void sendHXTxtToOther(String username, String txtMsg) {
        String toId = StringUtil.getHXId(username);
        // The message is sent only when a non-empty chat id is derived for the user. The chat
        // screen still opens when no id is derived.
        if(StringUtil.isNotNull(toId)){
            ChatUtils.sendTextChatMsg(toId, txtMsg);
        }
    }
}
