/*
 * Runs the add-friend screen: a search box, shortcut buttons and a list of recommended or pending
 * contacts all lead to ServerUtil requests, and the replies come back through onDataSucess and
 * onDataError, which branch on the request tag string. A request's tag decides which branch
 * handles its reply, so a new request must use a tag that one of the branches checks. Fields such
 * as phone, position, addMsg and beInviteMessage are set just before a request and read when its
 * reply arrives. The recommended list is rebuilt from ContactDao and MeetFrisDao on a background
 * thread at every onResume. Binding a WX account runs over onResume, a wechat_auth reply and a
 * bind_wechat reply, after which sharing is tried again.
 */
package cn.com.fensanix.vxia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.NewFriendsMsgAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.bean.MeetFrisBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.MeetFrisDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.domain.InviteMessage.InviteMesageStatus;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.ContactUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import org.xutils.x;

/**
 * The anonymous Handler subclasses below hold a reference to the activity; the annotation only
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class AddContactActivity extends AbstractWhiteActivity {
	/**
	 * The injected views are null until x.view().inject(this) runs in onCreate, so nothing may
	 * read them before that call.
	 */
	@ViewInject(R.id.add_contact_scrollview)
	ScrollView scrollView;
	@ViewInject(R.id.add_contact_list)
	ListViewForScrollview listView;
	@ViewInject(R.id.add_contact_phone_lay)
	RelativeLayout add_phone_lay;
	
	/**
	 * The search views are looked up by hand in initView instead of being injected.
	 */
	private View search_bar_view;
	private View search_input_lay;
	private EditText search_edittext;
	private TextView input_cancel;
	
	/**
	 * phone and position are set by a CONT_ADD_FRI message and read later by the addcontact_invite
	 * and addcontact_friapprove replies, which update the DAOs and remove that list row; a second
	 * message that arrives before the reply overwrites both.
	 */
	private String phone;
	private int position;
	private NewFriendsMsgAdapter adapter;
	private ContactDao contactDao;
	private MeetFrisDao meetFrisDao;
	private InputMethodManager inputMethodManager;

	/**
	 * Holds the user id taken from the addcontact_loaduserinfo reply, which is then used as the
	 * target of friApprove.
	 */
	private String id;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static AddContactActivity instance;
	/**
	 * The RECOMMEND row that was tapped last; the addcontact_loaduserinfo_look replies read its
	 * phone and name.
	 */
	private InviteMessage addMsg = null;
	/**
	 * The invitation being accepted, set by an ADD_FRI message and read when the acceptInvitation
	 * reply arrives.
	 */
	private InviteMessage beInviteMessage;

	/**
	 * Passed to DialogUtil.show623Dialog; a HANDLER_623_RIGHT_WHAT message sends a fixed help text
	 * through sendHXTxtTo9999.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerWhatsManage.HANDLER_623_RIGHT_WHAT:
				String message = "咨询：系统提示我的微信号已为微约日历账号，无法与微信号绑定，请问如何解决该问题？";
				sendHXTxtTo9999(message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set to 1 while a progress dialog waits for the WX app; onResume and onStop set it back to 0
	 * and close the dialog when the user comes back without a bind code.
	 */
	private int actionWX = 0;

	/**
	 * Given to NewFriendsMsgAdapter in loadTuijianFriend; its messages carry the row's
	 * InviteMessage in obj, and for CONT_ADD_FRI also the row index in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.ADD_FRI:
				beInviteMessage = (InviteMessage) msg.obj;
				showDialog(context);

				// The "acceptInvitation" tag sends the reply to the branch that saves the new
				// contact locally.
				ServerUtil.doFriendApp("acceptInvitation",
						StringUtil.getVXId(beInviteMessage.getFrom()), "fri_ok", "2");
				break;
			case Constants.CONT_ADD_FRI:
				position = msg.arg1;
				phone = ((InviteMessage) msg.obj).getFrom();
				showDialog(context);
				// If the reply shows a registered non-friend, a friend request is sent. A 606
				// error status leads to ServerUtil.invite instead.
				ServerUtil.loadUserinfo("addcontact_loaduserinfo", phone, "addfri");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		MyPreference.getInstance().setBooleanValue("setCallSuperMethod", true);
	}

	
	/**
	 * The phone-binding row is shown only to logged-in, non-visitor users who have no stored user
	 * name; for visitors the layout default stays.
	 */
	public void initData() {
		super.initData();
		if (!LoginManager.INSTANCE.isVisitorsLogin()) {
			if (StringUtil.isNotNull(MyPreference.getInstance().getUserName())) {
				add_phone_lay.setVisibility(View.GONE);
			} else {
				add_phone_lay.setVisibility(View.VISIBLE);
			}
		}
		reSetRedCilcle();
		
		// Routes a tap by the row's status. AGREED looks the user up under the class tag.
		// BEINVITEED opens FriendinfoActivity directly with the message id. RECOMMEND stores the
		// row in addMsg and looks it up under the _look tag. A null or any other status does
		// nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// adapter stays null until loadTuijianFriend has finished on the UI thread.
				if (adapter == null) {
					return;
				}
				InviteMessage message = (InviteMessage) adapter.getItem(position);

				if (message == null) {
					return;
				}
				if (message.getStatus() == null) {
					return;
				}
				if (message.getStatus() == InviteMesageStatus.AGREED) {
					showDialog(AddContactActivity.this);
					ServerUtil.loadUserinfo(getUniqueRequestClassName(),
							StringUtil.getVXId(message.getFrom()), "addfri");
				} else if (message.getStatus() == InviteMesageStatus.BEINVITEED){

					Bundle bundle = new Bundle();
					bundle.putString("id", message.getFrom());
					bundle.putString("reason", message.getReason());
					bundle.putString("toAddFriend", "toDoFriend");
					bundle.putInt("msg_id", message.getId());
					startActivity(FriendinfoActivity.class, bundle);
				} else if (message.getStatus() == InviteMesageStatus.RECOMMEND) {
					
					addMsg = message;
					showDialog(context);
					ServerUtil.loadUserinfo("addcontact_loaduserinfo_look", message.getFrom(), "addfri");
				}
			}
		});
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		absSetContentView(R.layout.activity_add_contact);
		MyPreference.getInstance().setBooleanValue("setCallSuperMethod", false);
		// Injection has to come before initView and initData, because both use the injected
		// scrollView, listView and add_phone_lay.
		x.view().inject(this);
		instance = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 设置邀请消息未读数为0
		Map<String, User> users = MyApp.getMyApp().getContactList();

		if (users != null) {
			// Resets the unread count of the "item_new_friends" entry, so the new-friend badge is
			// cleared once this screen opens.
			User invitUser = users.get("item_new_friends");
			if (invitUser != null) {
				invitUser.setUnreadMsgCount(0);
			}

		}
		
		initView();
		setTitleBar();
		initData();
		scrollView.scrollTo(0, 0);
		// Imports device contacts only if READ_CONTACTS is already granted; checkPermission calls
		// it again after asking for permission.
		loadPhones();
		

	}

	/**
	 * Only a logged-in user reaches PhonelistActivity, with request code 1, and onActivityResult
	 * then looks up the picked number. A user who is neither a visitor nor logged in gets no
	 * response.
	 */
	@Event(value = R.id.add_contact_add_phone, type = View.OnClickListener.class)
	private void addPhoneOnclick(View view) {
		if (this.search_edittext != null) {
			hideInputMode(this.search_edittext);
		}
		if (LoginManager.INSTANCE.isVisitorsLogin()) {
			DialogUtil.goLoginDialog(context, 0, true);
		} else {
			if (LoginManager.INSTANCE.isLogined()) {
				Intent phone_CommenList = new Intent(this, PhonelistActivity.class);
				phone_CommenList.putExtra("code", "1");
				startActivityForResult(phone_CommenList, 1);
			}
		}
	}
	
	@Event(value = R.id.add_contact_phone_lay, type = View.OnClickListener.class)
	private void addPhone(View view) {
		if (this.search_edittext != null) {
			hideInputMode(this.search_edittext);
		}
		// The binding screen opens without any login check.
		startActivity(BindPhoneActivity.class);
	}
	
	/**
	 * 我的二维码
	 * */
	@Event(value = R.id.add_contact_my_code, type = View.OnClickListener.class)
	private void mycodeOnclick(View view) {
		// Logs an analytics event before the login check, so visitors are counted too.
		MtaManager.getInstance(context).trackCustomEvent(context, "event102", "加好友-我的二维码");
		if (this.search_edittext != null) {
			hideInputMode(this.search_edittext);
		}
		if (LoginManager.INSTANCE.isVisitorsLogin()) {
			DialogUtil.goLoginDialog(context, 0, true);
		} else {
			startActivity(new Intent(AddContactActivity.this, QrcodeMyNewActivity.class));
		}
	}
	
	/**
	 * 扫一扫
	 * */
	@Event(value = R.id.add_contact_qr, type = View.OnClickListener.class)
	private void qrOnclick(View view) {
		if (this.search_edittext != null) {
			hideInputMode(this.search_edittext);
		}
		if (LoginManager.INSTANCE.isVisitorsLogin()) {
			DialogUtil.goLoginDialog(context, 0, true);
		} else {
			goToCaptureActivity();
		}
	}
			
	/**
	 * 微信分享
	 * */
	@Event(value = R.id.add_contact_wx, type = View.OnClickListener.class)
	private void wxOnclick(View view) {
		
		if (this.search_edittext != null) {
			hideInputMode(this.search_edittext);
		}
		if (LoginManager.INSTANCE.isVisitorsLogin()) {
			DialogUtil.goLoginDialog(context, 0, true);
		} else {
			shareMyInfoToWX();
		}
	}
	
	/**
	 * Has no body, so a tap on this button does nothing.
	 */
	@Event(value = R.id.add_contact_qq, type = View.OnClickListener.class)
	private void qqOnclick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The recommended list is rebuilt every time the screen resumes, so contacts added
		// elsewhere drop out of it.
		loadTuijianFriend();
		String wechatCode = MyPreference.getInstance().getStringValue("wx_bind_request_code");
		if (StringUtil.isNotNull(wechatCode)) {
			// The stored code is cleared before the request is sent, so each code is exchanged
			// only once; the reply comes back under the "wechat_auth" tag suffix.
			MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
			showCustomProgressDialog(this, "正在绑定中", true, false);
			ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", wechatCode);
		} else {

			// With no code, coming back from a WX launch only closes the pending dialog.
			if (actionWX == 1) {
				actionWX = 0;
				endDialog();
			}
		}
	}

	@Override
	protected void onFirstResume() {
		super.onFirstResume();
		checkPermission();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;
		
	}

	@SuppressLint("NewApi")
	private void checkPermission() {
		// The stored flag makes this request run only the first time the screen is resumed with
		// the flag unset; after that the user is never asked here again.
		if (!MyPreference.getInstance().getAddFriPermission()) {
			MyPreference.getInstance().storeAddFriPermission(true);
			ArrayList<String> lackNames = new ArrayList<String>();
			if (lacksPermission(PermissionManager.READ_PHONE_STATE)) {
				lackNames.add(PermissionManager.READ_PHONE_STATE);
			}
			if (lacksPermission(PermissionManager.READ_CONTACTS)) {
				lackNames.add(PermissionManager.READ_CONTACTS);
			}
			if (lackNames.size() > 0) {
				String deniedText = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
				for (int i = 0; i < lackNames.size(); i++) {
					// Each missing permission adds one line to the prompt, using the text stored
					// in preferences under that permission's name.
					deniedText = deniedText + MyPreference.getInstance().getStringValue(lackNames.get(i)) + "\n";
				}
				Acp.getInstance(this)
						.request(new AcpOptions.Builder().setPermissions(lackNames.toArray(new String[lackNames.size()]))
								.setDeniedMessage(deniedText).setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
								.setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
								.setRationalBtn(getResources().getString(R.string.RationalBtn)).setRationalMessage(deniedText).build(),
								new AcpListener() {

									@Override
									public void onGranted() {
										// Both the grant and the deny callback call loadPhones,
										// because loadPhones checks the permission again itself.
										loadPhones();
									}

									@Override
									public void onDenied(List<String> permissions) {
										loadPhones();
									}
								});
			} else {
				loadPhones();
			}
		}
		
		
	}
	
	private void loadPhones() {
		// Without READ_CONTACTS the import is skipped quietly, with no message to the user.
		if (lacksPermission(PermissionManager.READ_CONTACTS)) {
			return;
		}
		//保存手机号通讯录
        ContactUtils.insertLocaFromOrigin(context);
	}

	
	private void initView() {
		search_bar_view = findViewById(R.id.search_bar_view);
		search_edittext = (EditText) findViewById(R.id.search_query);
		search_input_lay = findViewById(R.id.search_input_lay);
		input_cancel = (TextView) findViewById(R.id.search_cancel);

		// The search icon is scaled to a 12dp square. setCompoundDrawables uses the drawable's
		// bounds as they are, so they must be set first.
		int size = AppUtils.dip2px(context, 12);
		
		Drawable drawable = getResources().getDrawable(R.drawable.input_search);
		drawable.setBounds(0, 0, size, size);
		search_edittext.setCompoundDrawables(drawable, null, null, null);
		final ImageView del = (ImageView) findViewById(R.id.search_bar_del);
		search_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the box holds text.
				if (s.length() > 0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_edittext.setText("");
			}
		});

		// Tapping the bar swaps it for the input layout and raises the keyboard on the edit box.
		search_bar_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_bar_view.setVisibility(View.GONE);
				search_input_lay.setVisibility(View.VISIBLE);
				search_edittext.requestFocus();
				showInputMode(search_edittext);
			}
		});
		// The cancel button also submits the search. Trimmed non-empty text is looked up under the
		// class tag, an empty box only shows a toast, and visitors are asked to log in first.
		input_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMode(search_edittext);
				String phone = search_edittext.getText().toString().trim();

				if (LoginManager.INSTANCE.isVisitorsLogin()) {
					DialogUtil.goLoginDialog(context, 0, true);
				} else {
					if (StringUtil.isNotNull(phone)) {
						showDialog(context);
						ServerUtil.loadUserinfo(getUniqueRequestClassName(), search_edittext.getText().toString().trim(), "addfri");
					} else {
						ToastUtil.show(context, "请输入有效的微约号或者手机号", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMode(search_edittext);
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// after the keyboard is hidden.
				return false;
			}
		});
	}

	private void setTitleBar() {
		AbsGetTitleTextView().setText("添加好友");
		AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDataSucess(String tag, String action, JSONObject json) {
		super.onDataSucess(tag, action, json);

		// The progress dialog closes before any branch runs; branches that start a new request
		// open it again.
		endDialog();

		if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
			if (action.equalsIgnoreCase("load_userinfo")) {
				String isfri = json.getString("isfri");
				SerializableMap sm = new SerializableMap();
				sm.setMap(json);
				// An "isfri" of "0" opens the profile in add-friend mode. Otherwise the "fid" is
				// compared with the logged-in id, so the user's own account only shows a toast.
				if (isfri.equalsIgnoreCase("0")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", sm);
					bundle.putString("toAddFriend", "toAddFriend");
					startActivity(FriendinfoActivity.class, bundle);
				} else {
					String uid = json.getString("fid");
					if (uid.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
						ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_LONG);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("map", sm);
						startActivity(FriendinfoActivity.class, bundle);
					}
				}
			} else if (action.equalsIgnoreCase("invite")) {
				endDialog();
				ToastUtil.show(context, "发送成功", Toast.LENGTH_LONG);
			}
		} else if (tag.equalsIgnoreCase("acceptInvitation")) {
			if (beInviteMessage != null) {
				// The worker thread only posts the real work to the UI thread, so the try around
				// it catches only failures in posting, not failures inside the posted code.
				new Thread(new Runnable() {
					public void run() {
						try {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									String userNick = beInviteMessage.getPickName();
									boolean isHasNick = true;
									if (!StringUtil.isNotNull(userNick)) {
										isHasNick = false;
									}
									if (isHasNick) {
										UserDao dao = new UserDao(context);
										Map<String, User> map = MyApp.getMyApp().getContactList();

										User user = new User(beInviteMessage.getFrom());
										user.setNick(userNick);
										user.setAvatar(beInviteMessage.getAvator());

										String letters = "";
										String pyallstr = "";
										// Builds the search keys. For a two-character nick whose
										// pinyin is "zhang" and "san", pyall becomes "zhangsan",
										// py becomes "zs", and the header comes from "Z".
										// Characters with no pinyin are skipped.
										for (int i = 0; i < userNick.length(); i++) {
											char c = userNick.charAt(i);
											String pyChar = PingYinUtil.toPinyin(c);
											if (!TextUtils.isEmpty(pyChar)) {
												pyallstr += pyChar.toLowerCase();
												letters += pyChar.toLowerCase().substring(0, 1);
											}
										}
										user.setPyall(pyallstr);
										user.setPy(letters);

										String defaulltHeaderStr = letters.substring(0, 1).toUpperCase();
										user.setHeader(StringUtil.getUserHeader(defaulltHeaderStr));

										map.put(beInviteMessage.getFrom(), user);
										dao.saveContact(user);
									}
									// The invitation is deleted whether or not a contact was
									// saved, and the server friend list is then requested again.
									new InviteMessgeDao(context).deleteMessage(beInviteMessage.getFrom());
									ToastUtil.show(context, "已通过", Toast.LENGTH_SHORT);

									ServerUtil.getListFriendApp(getUniqueRequestClassName());
								}
							});
						} catch (Exception e) {
							// Fallback when posting fails: records the friendship with the
							// "fri_add_background" action and refreshes the list.
							ServerUtil.doFriendApp(getUniqueRequestClassName(), StringUtil.getVXId(beInviteMessage.getFrom()), "fri_add_background", "2");
							ServerUtil.getListFriendApp(getUniqueRequestClassName());
						}
					}
				}).start();
			}
		} else if (tag.equalsIgnoreCase("addcontact_loaduserinfo")) {
			if (json.getString("isfri").equalsIgnoreCase("0")) {
				id = json.getString("id");
				// A non-friend who is not the user is sent a friend request whose text is built
				// from the user's own stored name; the reply comes back under
				// "addcontact_friapprove".
				if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
					String contents = "我是" + MyPreference.getInstance().getName();
					ServerUtil.friApprove("addcontact_friapprove", contents, id, "2");
				} else {
					endDialog();
					ToastUtil.show(context, "不能添加自己为好友", Toast.LENGTH_SHORT);
				}
			} else {
				endDialog();
				ToastUtil.show(context, "该用户已是你的好友", Toast.LENGTH_SHORT);
			}
		} else if (tag.equalsIgnoreCase("addcontact_invite")) {
			endDialog();

			if (contactDao == null) {
				contactDao = new ContactDao(context);
			}
			// The invite time for the phone is stored locally, and the row at the remembered
			// position is removed from the list.
			contactDao.updateInviteTime(phone, System.currentTimeMillis());

			adapter.remove(position);
			ToastUtil.show(context, "添加申请已发送成功", Toast.LENGTH_SHORT);

		} else if (tag.equalsIgnoreCase("addcontact_friapprove")) {
			try {
				MyPreference.getInstance().getName();
				runOnUiThread(new Runnable() {
					public void run() {
						endDialog();
						if (contactDao == null) {
							contactDao = new ContactDao(context);
						}
						// Besides the invite time, MeetFrisDao sets the entry's type to 0;
						// loadTuijianFriend then may no longer offer it, depending on what
						// getAllAddFri returns.
						contactDao.updateInviteTime(phone, System.currentTimeMillis());

						if (meetFrisDao == null) {
							meetFrisDao = new MeetFrisDao();
						}
						meetFrisDao.updateType(phone, 0);

						adapter.remove(position);
						ToastUtil.show(context, "已发送", Toast.LENGTH_SHORT);
					}
				});
			} catch (Exception e) {
				endDialog();
			}
		} else if (tag.equals("addcontact_loaduserinfo_look")) {
			endDialog();
			SerializableMap sm = new SerializableMap();
			sm.setMap(json);

			String isfri = json.getString("isfri");
			if (isfri.equalsIgnoreCase("0")) {
				String id = json.getString("id");
				// 推荐的是自己时不打开资料页
				if (!id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", sm);
					bundle.putString("toAddFriend", "toAddFriend");

					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.putExtra("phone", addMsg.getFrom());
					intent.setClass(this, FriendinfoActivity.class);
					startActivity(intent);
				}
			} else {
				// An existing friend opens the profile without the add-friend flag.
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", sm);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, FriendinfoActivity.class);
				startActivity(intent);
			}

		} else {
			if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
				if (json != null) {
					// The auth reply supplies unionid, nickname and headimgurl, which are
					// forwarded to bind_wechat under a second tag suffix.
					showCustomProgressDialog(this, "正在绑定中", true, false);
					String unoinid = json.getString("unionid");
					String nickname = json.getString("nickname");
					String headimgurl = json.getString("headimgurl");
					ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", unoinid, nickname, headimgurl);
				}
			} else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {

				WXManager.INSTANCE.OnWXBindSuccessedBack(this);
				// After a successful bind, the share is tried again; the view argument is not
				// used, so null is accepted.
				wxOnclick(null);
			}

		}
	}

	@Override
	public void onDataError(String tag, String action, JSONObject json) {
		if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			String code = json.getString("status");
			// Status 606 under the class tag means the entered number has no account. AlertDialog
			// is opened with request code 0, and confirming it leads onActivityResult to invite
			// that number.
			if (code.equalsIgnoreCase("606")) {
				String save = "该手机号尚未注册,向" + search_edittext.getText().toString().trim() + "推荐微约日历";
				startActivityForResult((new Intent(this, AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", save).putExtra("cancel", true)), 0);
			} else {
				ToastUtil.show(this, json.getString("msg"), Toast.LENGTH_SHORT);
			}
		} else if (tag.equals("addcontact_loaduserinfo")) {
			if (json.getString("status").equalsIgnoreCase("606")) {
				// The dialog is left open here and closes when the addcontact_invite reply
				// arrives.
				ServerUtil.invite("addcontact_invite", phone);
			} else {
				endDialog();
				ToastUtil.show(context, json.getString("msg"), Toast.LENGTH_SHORT);
			}
		} else if (tag.equals("addcontact_loaduserinfo_look")) {
			String code = json.getString("status");
			endDialog();
			if (code.equalsIgnoreCase("606")) {
				if (addMsg != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toAddFriend", "toAddFriend");
					intent.putExtras(bundle);
					intent.putExtra("name", addMsg.getPickName());
					intent.putExtra("phone", addMsg.getFrom());
					intent.setClass(this, FriendinfoActivity.class);
					startActivity(intent);
				}
			} else {
				ToastUtil.show(this, json.getString("msg"), Toast.LENGTH_SHORT);
			}
		} else if (tag.equalsIgnoreCase("acceptInvitation") || tag.equalsIgnoreCase("addcontact_friapprove")
				|| tag.equalsIgnoreCase("addcontact_invite")) {
			// These tags only need the progress dialog closed on failure.
			endDialog();
		} else if (tag.equals(getUniqueRequestClassName() + "bind_wechat")) {
			int status = json.getIntValue("status");
			// Status 623 shows a dialog whose confirm button reaches mHandler, which sends the
			// help text.
			if (status == 623) {
				String title = "该微信号已为微约日历账号，无法绑定，具体原因请联系小薇客服。";
				String negativeStr = "取消";
				String positiveStr = "确定";
				DialogUtil.show623Dialog(AddContactActivity.this, title, negativeStr, positiveStr, mHandler);
			} else {
				ToastUtil.show(this, json.getString("msg"), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Runs in the background and builds the recommended rows. Phone contacts with no registered
	 * entry are added first. Registered contacts whose converted user id is missing from the
	 * current contact list come next, then MeetFris entries that are not yet contacts, and a later
	 * put overwrites an earlier one under the same key. For example, if userMap has A and B, B is
	 * registered, and B's id is in the contact list, only A remains. Each key becomes a RECOMMEND
	 * InviteMessage, and the adapter is replaced on the UI thread.
	 */
	private void loadTuijianFriend() {
		new ThreadManager.MyCommonThread() {

			@Override
			public void onMySynchronousTask() {
				super.onMySynchronousTask();
				Map<String, User> contactListNow = MyApp.getMyApp().getContactList();

				List<InviteMessage> messages = new ArrayList<InviteMessage>();
				if (contactDao == null) {
					contactDao = new ContactDao(context);
				}
				if (meetFrisDao == null) {
					meetFrisDao = new MeetFrisDao();
				}

				Map<String, ContactMember> userMap = contactDao.getContactMemberByShowNum();
				Map<String, ContactMember> contactMemberHasdReg = contactDao.getAllHasdReg();
				Map<String, MeetFrisBean> meetFrisAddFriHash = meetFrisDao.getAllAddFri();

				Map<String, ContactMember> contactMemberHasdRegNoGetUser = new HashMap<String, ContactMember>();
				for (String key : userMap.keySet()) {
					if (!contactMemberHasdReg.containsKey(key)) {
						contactMemberHasdRegNoGetUser.put(key, userMap.get(key));
					}
				}

				for (String key : contactMemberHasdReg.keySet()) {
					if (!contactListNow.containsKey(StringUtil.getHXId(contactMemberHasdReg.get(key).getUser_id()))) {
						contactMemberHasdRegNoGetUser.put(key, contactMemberHasdReg.get(key));
					}
				}

				for (String key : meetFrisAddFriHash.keySet()) {
					if (!contactListNow.containsKey(StringUtil.getHXId(meetFrisAddFriHash.get(key).getUserid()))) {
						ContactMember cm = new ContactMember();
						cm.setContact_name(meetFrisAddFriHash.get(key).getName());
						cm.setContact_phone(meetFrisAddFriHash.get(key).getUserid());
						contactMemberHasdRegNoGetUser.put(key, cm);
					}
				}

				for (String key : contactMemberHasdRegNoGetUser.keySet()) {
					InviteMessage inviteMessage = new InviteMessage();
					inviteMessage.setFrom(key);
					inviteMessage.setPickName(contactMemberHasdRegNoGetUser.get(key).getContact_name());
					inviteMessage.setAvator(null);
					inviteMessage.setTime(System.currentTimeMillis());
					inviteMessage.setReason("");
					inviteMessage.setStatus(InviteMesageStatus.RECOMMEND);
					messages.add(inviteMessage);
				}

				runOnUiThread(() -> {
					adapter = new NewFriendsMsgAdapter(AddContactActivity.this, R.layout.row_invite_msg, 0, messages, handler);
					listView.setAdapter(adapter);
				});
			}
		}.start();
	}

	private void shareMyInfoToWX() {
		showCustomProgressDialog(AddContactActivity.this, "正在加载中...", true, false);
		// The bitmap is taken before the checks, but it is only needed once all of them pass.
		Bitmap bitmap = BitmapUtil.loadBitmapFromView(context);
		if (!NetWorkUtil.netState(AddContactActivity.this)) {
			endDialog();
			ToastUtil.showLengthLong("网络异常，请稍后再试");
			return;
		}
		if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
			endDialog();
			ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
			return;
		}

		// If WX is not logged in, an auth request is started with a timestamped state instead of
		// sharing; its code is picked up in onResume.
		if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {
			endDialog();
			showCustomProgressDialog(AddContactActivity.this, "正在启动微信中...", true, false);
			actionWX = 1;
			long time = System.currentTimeMillis();
			WXManager.INSTANCE.sendAuthRequest(time + "_weixia_wxbind");
			return;
		}

		if (bitmap == null) {
			endDialog();
			Toast.makeText(AddContactActivity.this, "分享失败", Toast.LENGTH_LONG).show();
			return;
		}

		endDialog();
		showCustomProgressDialog(AddContactActivity.this, "正在启动微信中...", true, false);
		actionWX = 1;

		int wxback = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(AddContactActivity.this, bitmap, 150, 0);
		// These return values close the dialog at once; for any other value it stays open until
		// onResume or onStop resets actionWX.
		if (wxback == 0 || wxback == -1 || wxback == 2) {
			endDialog();
		}
	}

	public void hideInputMode(View view) {
		// inputMethodManager is set in onCreate; the null check covers calls made before that.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showInputMode(View view) {
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK comes from the 606 prompt and invites the number in the
		// search box. Request code 1 with data comes from PhonelistActivity and looks up the
		// picked phone. Any other result is ignored.
		if (resultCode == RESULT_OK && requestCode == 0) {
			showDialog(context);
			ServerUtil.invite(getUniqueRequestClassName(), search_edittext.getText().toString().trim());
		} else {
			if (data != null) {
				String phone = data.getStringExtra("phone");
				if (requestCode == 1) {
					search_edittext.setText(phone);
					showDialog(this);
					ServerUtil.loadUserinfo(getUniqueRequestClassName(), phone, "addfri");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen while waiting for WX closes the progress dialog.
		if (actionWX == 1) {
			actionWX = 0;
			endDialog();
		}
	}
	
	/**
	 * 跳转到扫一扫
	 * */
	private void goToCaptureActivity(){
		// The camera permission is requested on every tap. A grant opens CaptureActivity, and a
		// denial only shows a toast.
		String deniedText = "\"" + AppUtils.getAppName(this) + "\"需要权限:\n";
		deniedText = deniedText +  MyPreference.getInstance().getStringValue(PermissionManager.CAMERA) + "\n";
		Acp.getInstance(this)
				.request(new AcpOptions.Builder().setPermissions(PermissionManager.CAMERA)
						.setDeniedMessage(deniedText).setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
						.setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
						.setRationalBtn(getResources().getString(R.string.RationalBtn)).setRationalMessage(deniedText).build(),
						new AcpListener() {

							@Override
							public void onGranted() {
								startActivity(new Intent(AddContactActivity.this, CaptureActivity.class));
							}

							@Override
							public void onDenied(List<String> permissions) {
								Toast.makeText(AddContactActivity.this,"权限授权失败", Toast.LENGTH_LONG).show();
							}
						});
	}

	public void reSetRedCilcle() {

		// 如果已经分享过，则不在显示微信组消息小红点
		boolean isMyCardSchedule = MyPreference.getInstance().getBooleanValue(MyPreference.getInstance().getLoginUserId() + "hasShareMyCardOrSchedule", false);
		if (isMyCardSchedule) {
			findViewById(R.id.wechat_imageview_redcircle).setVisibility(View.GONE);
		} else {
			findViewById(R.id.wechat_imageview_redcircle).setVisibility(View.VISIBLE);
		}
	}

}
