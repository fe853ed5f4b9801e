/*
 * Collects a phone number, asks the server to send it an SMS code, and then moves on to
 * registration or password recovery. initData fills the field from the intent extra "phone" and
 * keeps the extra "state". The button handler checks the number, shows a progress dialog and calls
 * ServerUtil.getSms. Replies are matched by a url equal to getUniqueRequestClassName(). Success,
 * or an error with status 605 or 613, opens RegActivity when state is "regist" and FindpwdActivity
 * otherwise, passing the number as "reg_phone".
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseNoHXLoginResumeActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//获取验证码页
public class GetsmsActivity extends BaseNoHXLoginResumeActivity{

	//手机号
	@ViewInject(R.id.reg_phone)
	EditText phone_text;
	
	/**
	 * Flow selector from the launching intent. It is passed to getSms and compared
	 * case-insensitively with "regist" in both reply callbacks, so it must be non-null by the time
	 * a reply arrives.
	 */
	private String state;
	
	@Event(type=View.OnClickListener.class,value={R.id.reg_getsmscode_btn})
	private void getSms(View v){
		//手机号判断
		String phone=phone_text.getText().toString().trim();
    	// A number is sent only if it is exactly 11 characters and starts with "1" or "333". For
    	// example "13800000000" is sent, while "1380000000" (10 digits) or an empty field only
    	// shows the prompt toast.
    	if(StringUtil.isNotNull(phone)){
    		if(phone.startsWith("1")&&phone.length()==11){
    			showDialog(GetsmsActivity.this);
    			ServerUtil.getSms(getUniqueRequestClassName(), phone_text.getText().toString().trim(),state,"1");
    		}else if(phone.startsWith("333")&&phone.length()==11){
    			showDialog(GetsmsActivity.this);
    			ServerUtil.getSms(getUniqueRequestClassName(), phone_text.getText().toString().trim(),state,"1");
    		}else{
    			ToastUtil.show(GetsmsActivity.this, "请输入手机号", 0);
    		}
    	}else{
    		ToastUtil.show(GetsmsActivity.this, "请输入手机号", 0);
    	}
	}
	
	private void setTitleBar() {
		absSetBarTitleText("验证码");
		absHideButtonRight(true);
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		// Both reads assume the launching intent carries an extras bundle.
		String phone=getIntent().getExtras().getString("phone");
		state=getIntent().getExtras().getString("state");
		phone_text.setText(phone);
	}
	
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        absSetContentView(R.layout.activity_getsms);
        x.view().inject(this);
        setTitleBar();
        // initData runs after inject, so phone_text is already bound when it is filled.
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
			
			Bundle bundle = new Bundle();
        	bundle.putString("reg_phone", phone_text.getText().toString().trim());
        	if(state.equalsIgnoreCase("regist")){
        		startActivity(RegActivity.class,bundle);
        	}else{
        		startActivity(FindpwdActivity.class,bundle);
        	}
			
		}
	}
	
	@Override
	public void onDataError(String url, String tag, JSONObject jsonObj) {
		super.onDataError(url, tag, jsonObj);
		if (url.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();

			ToastUtil.show(GetsmsActivity.this,
					jsonObj.getString("msg"),
					1);
			Bundle bundle = new Bundle();
        	// Statuses 605 and 613 are handled like success: after the server message is shown,
        	// the user is still forwarded with the number. Any other error status leaves the user
        	// on this page.
        	if(jsonObj.getString("status").equalsIgnoreCase("605")){
        		bundle.putString("reg_phone", phone_text.getText().toString().trim());
            	if(state.equalsIgnoreCase("regist")){
            		startActivity(RegActivity.class,bundle);
            	}else{
            		startActivity(FindpwdActivity.class,bundle);
            	}
        	}else if(jsonObj.getString("status").equalsIgnoreCase("613")){
        		bundle.putString("reg_phone", phone_text.getText().toString().trim());
            	if(state.equalsIgnoreCase("regist")){
            		startActivity(RegActivity.class,bundle);
            	}else{
            		startActivity(FindpwdActivity.class,bundle);
            	}
        	}
		}
	}
	
}
