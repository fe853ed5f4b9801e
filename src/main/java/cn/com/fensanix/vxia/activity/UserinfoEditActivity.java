/*
 * Lets the user edit one profile text field, chosen by the "key" extra, and saves it through
 * ServerUtil.saveUserinfo. onCreate injects the views and reads the extras in initData, which also
 * picks the length limit and input style. It then attaches a TextWatcher that trims over-long
 * input and keeps the remaining-count label current. The save control runs per-key checks before
 * submit. onDataSucess, matched by the request class name, hands the trimmed text back to the
 * caller as the "result" extra, using the caller-supplied "state" as the result code.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

public class UserinfoEditActivity extends AbstractWhiteActivity {

    private String title;

    private String key;

    /**
     * Result code for setResult, taken from the "state" extra so the caller can tell which field
     * came back.
     */
    private int state;

    /**
     * Length limit used by the watcher and the counter. It is static, so every instance shares it,
     * and initData resets it from the key on each launch: name 15, motto 80, anything else 20.
     */
    private static int MAX_COUNT = 20;

    @ViewInject(R.id.userinfo_edit_body_text)
    EditText body_text;

    @ViewInject(R.id.userinfo_edit_num_text)
    TextView num_text;

    private TextWatcher mTextWatch = new TextWatcher() {
        private int editStart;

        private int editEnd;

        public void afterTextChanged(Editable s)
        {
            editStart = body_text.getSelectionStart();
            editEnd = body_text.getSelectionEnd();

            // The watcher detaches itself while deleting, because each s.delete would otherwise
            // call afterTextChanged again from inside this loop.
            body_text.removeTextChangedListener(mTextWatch);

            // 删除光标前的字符，直到整体长度不超过上限
            while (editStart > 0 && StringUtil.calculateLength(s.toString()) > MAX_COUNT)
            {
                // Each pass removes the character just before the cursor and moves the cursor back
                // one. The loop stops once calculateLength is no more than MAX_COUNT or the cursor
                // reaches the start of the text.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Leaves the cursor where the trimming stopped, so typing continues at that point.
            body_text.setSelection(editStart);

            body_text.addTextChangedListener(mTextWatch);

            // Refreshes the remaining count after any trimming.
            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
        }
    };

    private long getInputCount()
    {
        return StringUtil.calculateLength(body_text.getText().toString());
    }

    /**
     * Shows MAX_COUNT minus the current calculateLength; for example, a name limit of 15 with a
     * length of 9 shows 6. Text set before the watcher was attached is not trimmed, so this can
     * show a negative number until the next edit.
     */
    private void setLeftCount()
    {
        long inputCount = getInputCount();
        String str = String.valueOf(MAX_COUNT - inputCount);
        num_text.setText(str);
    }

    private void setTitleBar()
    {
        AbsGetTitleTextView().setText(this.title);
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    }

    /**
     * Shows the progress dialog, which stays up until onDataSucess ends it, and sends the trimmed
     * text under the field key, tagged with this screen's request name.
     */
    private void submit()
    {
        showDialog(this);
        ServerUtil.saveUserinfo(getUniqueRequestClassName(), key, body_text.getText().toString().trim());
    }

    @Override
    public void initData()
    {
        super.initData();
        // Callers must pass a "key" extra, because key is dereferenced right away below.
        String textStr = this.getIntent().getExtras().getString("text");
        key = this.getIntent().getExtras().getString("key");
        title = this.getIntent().getExtras().getString("title");
        state = this.getIntent().getExtras().getInt("state");
        if (key.equalsIgnoreCase("mail"))
        {
            // Only the keyboard type changes for mail; the address itself is checked on save.
            body_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (key.equalsIgnoreCase("name"))
        {
            MAX_COUNT = 15;
            body_text.setSingleLine();
        }
        else if (key.equalsIgnoreCase("motto"))
        {
            MAX_COUNT = 80;
        }
        else
        {
            MAX_COUNT = 20;
        }
        // Set before onCreate attaches the watcher, so this initial text is not trimmed; it is
        // first counted when onCreate calls setLeftCount.
        body_text.setText(textStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_userinfo_edit);
        // Views must be injected before initData, which writes to body_text.
        x.view().inject(this);
        this.initData();
        this.setTitleBar();

        body_text.addTextChangedListener(mTextWatch);
        // Puts the cursor after the loaded text so editing starts at the end.
        body_text.setSelection(body_text.length());
        setLeftCount();
    }

    @Override
    public void onDataSucess(String className, String t, JSONObject response)
    {
        super.onDataSucess(className, t, response);
        // Responses for other requests only reach the base class.
        if (className.equalsIgnoreCase(getUniqueRequestClassName()))
        {
            endDialog();
            // 保存成功
            Intent intent = new Intent();
            intent.putExtra("result", body_text.getText().toString().trim());
            this.setResult(state, intent);
            // Detached before finishing so no later text change reaches the watcher.
            body_text.removeTextChangedListener(mTextWatch);
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Constants.canUsePush)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Constants.canUsePush)
        {
        }
    }

    @Override
    public void onRightImageViewClick(View view)
    {
        super.onRightImageViewClick(view);
        // A name must be non-blank after trimming and a mail must pass StringUtil.isEmail; every
        // other key submits without checks, even when empty.
        if (key.equalsIgnoreCase("name"))
        {
            if (!body_text.getText().toString().trim().equalsIgnoreCase(""))
            {
                submit();
            }
            else
            {
                ToastUtil.show(this, "姓名不能为空", Toast.LENGTH_SHORT);
            }
        }
        else if (key.equalsIgnoreCase("mail"))
        {
            if (StringUtil.isEmail(body_text.getText().toString().trim()))
            {
                submit();
            }
            else
            {
                ToastUtil.show(this, "请输入正确的邮箱", Toast.LENGTH_SHORT);
            }
        }
        else
        {
            submit();
        }
    }


}
