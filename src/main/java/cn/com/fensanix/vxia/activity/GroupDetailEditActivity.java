/*
 * Shows a group's name, description and avatar, and lets the group admin edit and save the name
 * and description. onCreate reads the admin id, vx_grpid and groupId extras and the logged-in user
 * id, and only then runs setTitleBar and initData. Both compare admin with the current user to
 * decide whether the save button shows and the fields are enabled. Saving sends the trimmed name
 * and description with ServerUtil.saveGroup. On the "save_group" reply the new name is also
 * written to the local GroupDao row for groupId, and the page closes.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//群组资料编辑页
public class GroupDetailEditActivity extends AbstractActivity{
    
    //群组名称
	@ViewInject(R.id.group_detail_edit_name)
	EditText name_text;
	
	//群组描述
	@ViewInject(R.id.group_detail_edit_desc)
	EditText desc_text;
	
	//群组头像
	@ViewInject(R.id.group_detail_edit_avator)
	ImageView avator_imageview;
	
	//群组头像
	@ViewInject(R.id.group_detail_edit_avator_lay)
    RelativeLayout avator_lay;
	
	//群聊名称
    @ViewInject(R.id.group_detail_edit_name_lay)
    RelativeLayout name_lay;
    
    //清除按钮
    @ViewInject(R.id.group_detail_edit_name_clear)
    ImageButton clear_imagebtn;
    
    /**
     * Clearing the field fires the TextWatcher set in initData, which hides this button again.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.group_detail_edit_name_clear})
    private void clearOnclick(View v) {
        name_text.setText("");
    }
    
	/**
	 * Tapping the name row moves focus into the name field; the row is clickable only for the
	 * admin.
	 */
	@Event(type = View.OnClickListener.class, value = {R.id.group_detail_edit_name_lay})
    private void nameOnclick(View v) {
	    name_text.setFocusable(true);
	    name_text.requestFocus();
    }
	
	
	private String admin;
	
	private String currenuser;
	
	private String vx_grpid;
	
	private String groupId;
	
	private void setTitleBar() {
		absSetBarTitleText("讨论组资料");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		absGetButtonRight().setText("保存");
		
		// The save button is shown only when both ids are present and match ignoring case.
		if(StringUtil.isNotNull(admin)&&StringUtil.isNotNull(currenuser)&&admin.equalsIgnoreCase(currenuser)){
			absHideButtonRight(false);
		}else{
			absHideButtonRight(true);
		}
		
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // A blank or all-space name is refused with a toast. The empty strings fill the
			    // other saveGroup arguments, which this page does not edit.
			    if(StringUtil.isNotNull(name_text.getText().toString().trim())){
			     //修改群名称，简介
                    showDialog(GroupDetailEditActivity.this);
                        ServerUtil.saveGroup(getUniqueRequestClassName(), vx_grpid, "", 
                                name_text.getText().toString().trim(), desc_text.getText().toString().trim(), "", "", "");
			    }else{
			        ToastUtil.show(GroupDetailEditActivity.this, "请输入群组名", 0);
			    }
			    
			}
		});

	}
	
	@Override
	public void initData() {
		super.initData();
		String name = getIntent().getExtras().getString("name");
		String desc = getIntent().getExtras().getString("desc");
		String avator = getIntent().getExtras().getString("imgurl");
		name_text.setText(name);
		desc_text.setText(desc);
		// With no image url the default avatar is set directly. Otherwise GlideManager loads the
		// url built by StringUtil.getImageUrl with 100, 100, passing the default avatar for both
		// fallback images.
		if(StringUtil.isNull(avator)){
		    avator_imageview.setImageResource(R.drawable.default_avatar);
        }else{
            GlideManager.Companion.getInstance().load(
                    StringUtil.getImageUrl(avator, 100,100),
                            avator_imageview, R.drawable.default_avatar,
                            R.drawable.default_avatar);
        }
		
		if(StringUtil.equalsIgnoreCase(admin, currenuser)){
		    clear_imagebtn.setVisibility(View.VISIBLE);
		    avator_lay.setClickable(true);
		    name_lay.setClickable(true);
		    name_text.setEnabled(true);
		    desc_text.setEnabled(true);
		    // Places the cursor after the existing name.
		    name_text.setSelection(name_text.length());
		    
	        name_text.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void afterTextChanged(Editable s) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button tracks the text: typing brings it back, and deleting the
                    // last character hides it.
                    if(s.length()>0){
                        clear_imagebtn.setVisibility(View.VISIBLE);
                    }else{
                        clear_imagebtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
		    
		}else{
		    // Non-admins get a read-only page with no clear button and unclickable rows.
		    clear_imagebtn.setVisibility(View.INVISIBLE);
		    avator_lay.setClickable(false);
		    name_lay.setClickable(false);
		    name_text.setEnabled(false);
		    desc_text.setEnabled(false);
		}
		
	}
	
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        absSetContentView(R.layout.activity_group_detail_edit);
        // Views are bound here, before initData fills them.
        x.view().inject(this);
        admin = getIntent().getExtras().getString("admin");
        vx_grpid = getIntent().getExtras().getString("vx_grpid");
        groupId = getIntent().getStringExtra("groupId");
        currenuser = MyPreference.getInstance().getLoginUserId();
        setTitleBar();
        initData();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		if(Constants.canUsePush){
		}else{
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Constants.canUsePush){
		}else{
		}
	}
	
	@Override
    public void onDataSucess(String url, String tag, JSONObject jsonObj) {
        super.onDataSucess(url, tag, jsonObj);
        if (url.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();

            if (tag.equalsIgnoreCase("save_group")) {
            	
            	showDialog(this);
            	// Only the name column is updated locally, and it uses the field text without
            	// trimming.
            	GroupDao groupdao=new GroupDao(this);
				groupdao.updateContent(groupId, "name", name_text.getText().toString());
				endDialog();
            	
                finish();
                
            }
        }
    }
	
}
