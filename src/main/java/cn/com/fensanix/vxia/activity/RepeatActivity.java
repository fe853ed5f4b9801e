/*
 * Shows repeat options for a schedule, indexed "0" to "6", with a check image on the option passed
 * in as "refun". Picking any of the first six returns its index at once. The seventh opens
 * CustormRepeatActivity for VIP users, forwarding stime and rrule, and relays that screen's result
 * back unchanged. Non-VIP users see a tip view and are sent to the VIP introduction instead.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;

public class RepeatActivity extends AbstractWhiteActivity implements View.OnClickListener
{
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private ImageView imageView7;
	/**
	 * Read from the launch intent and only forwarded to the custom-repeat screen.
	 */
	private String stime="",rrule="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_repeat_layout);
		AbsGetTitleTextView().setText("重复");
		AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		String refun = intent.getStringExtra("refun");
		stime=intent.getStringExtra("stime");
		rrule=intent.getStringExtra("rrule");
		imageView1=(ImageView) findViewById(R.id.repeat_new_1_imageview);
		imageView2=(ImageView) findViewById(R.id.repeat_new_2_imageview);
		imageView3=(ImageView) findViewById(R.id.repeat_new_3_imageview);
		imageView4=(ImageView) findViewById(R.id.repeat_new_4_imageview);
		imageView5=(ImageView) findViewById(R.id.repeat_new_5_imageview);
		imageView6=(ImageView) findViewById(R.id.repeat_new_6_imageview);
		imageView7=(ImageView) findViewById(R.id.repeat_new_7_imageview);
		findViewById(R.id.repeat_new_1_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_2_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_3_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_4_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_5_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_6_select).setOnClickListener(this);
		findViewById(R.id.repeat_new_7_select).setOnClickListener(this);
		// Makes visible only the image matching refun. Values outside "0"–"6" set none of them
		// visible.
		if (refun.equalsIgnoreCase("0"))
		{
			imageView1.setVisibility(View.VISIBLE);
		} else if (refun.equalsIgnoreCase("1"))
		{
			imageView2.setVisibility(View.VISIBLE);

		} else if (refun.equalsIgnoreCase("2"))
		{
			imageView3.setVisibility(View.VISIBLE);
		} else if (refun.equalsIgnoreCase("3"))
		{
			imageView4.setVisibility(View.VISIBLE);
		} else if (refun.equalsIgnoreCase("4"))
		{
			imageView5.setVisibility(View.VISIBLE);
		} else if (refun.equalsIgnoreCase("5"))
		{
			imageView6.setVisibility(View.VISIBLE);
		} else if (refun.equalsIgnoreCase("6"))
		{
			imageView7.setVisibility(View.VISIBLE);
		}
		// The VIP tip is shown only to non-VIP users.
		if (UserUtils.isVip())
		{
			findViewById(R.id.activity_repeat_layout_layout_viptipview).setVisibility(View.GONE);
		}else{
			findViewById(R.id.activity_repeat_layout_layout_viptipview).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the chosen index with the request-code constant as the result code, not RESULT_OK.
	 */
	private void save(String str){
		Intent intent = new Intent();
		intent.putExtra("refun", str);
		this.setResult(IntentCodeManager.REQUEST_CODE_SCH_Repeat, intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Relays refun, redesc and rrule only when data is present and the request code matches. A
		// return without data leaves this screen open.
		if (data != null)
		{
			if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_Repeat)
			{
				String refun=data.getStringExtra("refun");
				String redesc=data.getStringExtra("redesc");
				String rrule=data.getStringExtra("rrule");
				Intent intent = new Intent();
				intent.putExtra("refun", refun); 
				intent.putExtra("redesc", redesc);
				intent.putExtra("rrule", rrule);
				this.setResult(IntentCodeManager.REQUEST_CODE_SCH_Repeat, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.repeat_new_1_select:
			save("0");
			break;
		case R.id.repeat_new_2_select:
			save("1");
			break;
		case R.id.repeat_new_3_select:
			save("2");
			break;
		case R.id.repeat_new_4_select:
			save("3");
			break;
		case R.id.repeat_new_5_select:
			save("4");
			break;
		case R.id.repeat_new_6_select:
			save("5");
			break;
		case R.id.repeat_new_7_select:
			// Custom repeat is VIP-only; other users are redirected and no result is set.
			if (!UserUtils.isVip())
			{
				VipUtils.goToPersonalProfessionalEditionIntroduce();
				return ;
			}
			Intent intent = new Intent(context,CustormRepeatActivity.class);
			intent.putExtra("stime", stime);
			intent.putExtra("rrule", rrule);
			startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_SCH_Repeat);
			break;
		}
	}
}
