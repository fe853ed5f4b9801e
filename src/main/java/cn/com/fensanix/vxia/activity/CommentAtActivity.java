/*
 * Shows the people attached to a schedule and hands the one the user taps back to the caller.
 * onCreate resolves the server id from the intent extras, shows a progress dialog and requests the
 * meet log list. onDataSucess closes the dialog, builds the list with the owner first, removes the
 * logged-in user and entries whose flag is not "1", and fills the adapter. A tap returns result
 * code 13 with the person's id and name, then closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.CommentAtAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;

public class CommentAtActivity extends AbstractActivity{
	private ImageView righrMoreImgeview,progressImageview;
	private ListView listview;
	private String sch_id;
	/**
	 * 0 (the default) means sch_id is a local schedule id that must be looked up in the database;
	 * any other value means sch_id is already the server id.
	 */
	private int isLocal=0;
	private String mongo_id;
	private CommentAtAdapter commentAtadapter;

	private void setTitleBar() {
		TextView titleTextView=(TextView)findViewById(R.id.main_topbar_common_2_lay_titleTextView);
		titleTextView.setText("选择");
		//**********返回事件starting**********
		findViewById(R.id.main_topbar_common_2_lay_backLinearLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		//**********返回事件end**********

		righrMoreImgeview = (ImageView) findViewById(R.id.main_topbar_common_2_lay_userImageView);
		righrMoreImgeview.setImageResource(R.drawable.more_new);
		progressImageview= (ImageView)findViewById(R.id.main_topbar_common_2_lay_progressImageView);
		progressImageview.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_at_layout);
		setTitleBar();
		sch_id = getIntent().getStringExtra("sch_id");
		isLocal = getIntent().getIntExtra("isLocal",0);
		// Without a schedule id nothing can be requested, so the else branch closes the screen at
		// once.
		if(StringUtil.isNotNull(sch_id)){
			if(isLocal==0){
				CalendarDao calendarDao=new CalendarDao(context);
				SchNewBean sch=calendarDao.getSchOne(sch_id);
				// A local id with no matching row ends the screen here, before any views are bound
				// or a request is sent.
				if(sch==null){
					finish();
					return;
				}
				// A non-empty ref wins over the schedule's own mongo id, so both cases query the
				// same server record.
				if(StringUtil.isNotNull(sch.getRef())){
					mongo_id =sch.getRef();
				}else {
					mongo_id =sch.getMongo_id();
				}
			}else {
				mongo_id=sch_id;
			}
			findViewById(R.id.comment_at_main_layout).setBackground(PagesBackGroundManager.INSTANCE.getPageBackGroundBitmapDrawable());
			listview=(ListView) findViewById(R.id.comment_at_listview);
			commentAtadapter=new  CommentAtAdapter(context);
			listview.setAdapter(commentAtadapter);
			// The dialog stays up until onDataSucess calls endDialog for the matching response.
			showDialog(context);
			ServerUtil.getMeetLogList(getUniqueRequestClassName(), mongo_id , "rel");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					InviterBean inviterBean = (InviterBean) parent.getAdapter().getItem(position);
					Intent intent = new Intent();
					intent.putExtra("user_id",inviterBean.getId());
					// All spaces are stripped from the name, e.g. "Li Ming" becomes "LiMing".
					intent.putExtra("user_name",inviterBean.getName().replaceAll(" ",""));
					// The caller must check for result code 13 rather than RESULT_OK.
					setResult(13,intent);
					finish();
				}
			});
		}else {
			finish();
		}
	}

	@Override
	public void onDataSucess(String requestClass, String requestType, JSONObject response) {
		super.onDataSucess(requestClass, requestType, response);
		// Responses for other screens or request types pass through to the base class only.
		if(requestClass.equalsIgnoreCase(getUniqueRequestClassName())&&requestType.equalsIgnoreCase("list_meet_log")){
			ArrayList<InviterBean> list_invite;
			endDialog();

			list_invite= JSON.parseObject(response.getString("list"),
					new TypeReference<ArrayList<InviterBean>>() {});

			// A missing "list" field yields null, so an empty list is used and the owner can still
			// be added.
			if(list_invite==null){
				list_invite=new ArrayList<InviterBean>();
			}
			InviterBean owner = new InviterBean();
			JSONObject jsonObject = JSON.parseObject(response.getString("owner"));
			owner.setId(jsonObject.getString("id"));
			owner.setName(jsonObject.getString("name"));
			owner.setImg(jsonObject.getString("img"));
			// Flag "1" is set so the owner passes the filter below.
			owner.setFlag("1");
			list_invite.add(0,owner);
			ArrayList<InviterBean> list = new ArrayList<>();
			for (InviterBean bean:list_invite) {
				// An entry is kept only if its id differs from the login user id (ignoring case)
				// and its flag is "1". If the current user is the owner, the owner is dropped too.
				if(!MyPreference.getInstance().getLoginUserId().equalsIgnoreCase(bean.getId())&&bean.getFlag().equalsIgnoreCase("1")) {
					list.add(bean);
				}
			}

			commentAtadapter.addBeans(list);
			commentAtadapter.notifyDataSetChanged();
		}

	}
}
