package cn.com.fensanix.vxia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import callback.CallbackHandler;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.HighLightKeyWordUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.LocalPathUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import imagepicker.ImagePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建日程，记事,纪念日
 */
public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
	
	public static int onlyIndex_default = 0;// 无限制
	public static int onlyIndex_schedule = 1;// 只创建日程
	public static int onlyIndex_jishi = 2;// 只创建记事
	public static int onlyIndex_annday = 3;// 只创建纪念日
	
	private static int selectPicActionType;
	
	private int todo_id;
	private String todo_mongo_id;
	private int schpow_friend_for_me;
	private int todo_type;
	private int onlyIndex;
	private int currIndex;// 默认选中的页面
	
	private ScrollViewExtend todoScrollview;
	private boolean isEdit = true;
	private boolean todoIsEdit = false;
	
	private int editType = 0;
	private Handler handler;
	private AttDao attDao;
	private TodoDao todoDao;
	
	// viewpager 变量
	private ViewPager viewPager;
	
	// 标题
	private TextView sch_textview, todo_textview, anndays_textview, rigth_textview;
	
	// 底部线
	private View select_line;
	
	private ImageView todo_bottom_imageview;
	
	// 返回和保存
	private View back_lay, todo_bottom_layout;
	private View save_lay;
	
	private View calendarView, todoVeiw, anndaysView;// 日程，记事，纪念日
	
	private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<>();
	private List<LocalImageHelper.LocalFile> todo_pictures = new ArrayList<>();
	
	private boolean sch_stime_select = true;// 是否选择时间
	
	// 记事布局
	private EditText todo_title_edit, todo_biaoti_edit;
	private TextView todo_time_textview;// 提醒时间
	private TextView todo_title_desc, todo_biaoti_desc;
	private TextView todo_num_textview;// 剩余的字符
	private TextView todo_type_textview;// 类型
	
	// 日程布局
	private EditText sch_title_text;// 标题
	
	// 语音
	private View todo_voice_view, voice_layout;
	private TextView voice_time_textview;// 语音时间
	private View voice_del_view;
	
	private String todo_voice_path, todo_http_voice_path;
	
	private View.OnTouchListener onTouchListener;
	
	private long todo_time;// 提醒时间
	
	private  void initTodoData() {
		boolean isShow = getIntent().getBooleanExtra("isShow", false);
		if (isShow) {
			TodoBean todoBean = (TodoBean) getIntent().getSerializableExtra("todoBean");
			if (todoBean == null) {
				finish();
				return;
			}
			todoIsEdit = false;
			save_lay.setVisibility(View.GONE);
			todo_bottom_layout.setVisibility(View.GONE);
			todo_bottom_imageview.setVisibility(View.GONE);
			rigth_textview.setVisibility(View.GONE);
			todo_title_edit.setText(todoBean.getTitle());
			if (StringUtil.isNotNull(todoBean.getBiaoti())) {
				todo_biaoti_edit.setText(todoBean.getBiaoti());
			} else {
				todo_biaoti_edit.setText("");
			}
			long m = todoBean.getM();
			todo_time_textview.setText(DateUtil.longToString(m, "yyyy-MM-dd HH:mm"));
			if (StringUtil.isNotNull(todoBean.getTypename())) {
				todo_type_textview.setText(todoBean.getTypename());
			}
			
			todo_title_edit.setEnabled(false);
			todo_biaoti_edit.setEnabled(false);
			todo_type_textview.setClickable(false);
			todo_num_textview.setVisibility(View.INVISIBLE);
			
			if (StringUtil.isNotNull(todoBean.getVoice())) {
				// Runs later through the handler, after the rest of this method.
				// MediaPlayer.create returns null if the source can't be opened, and then the
				// duration label is left unset. The duration is in milliseconds and is truncated,
				// so 2500 ms shows as "2’".
				handler.post(() -> {
					voice_layout.setVisibility(View.VISIBLE);
					voice_del_view.setVisibility(View.INVISIBLE);
					todo_voice_view.setVisibility(View.GONE);
					
					todo_voice_path = todoBean.getVoice();
					MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
					int i;
					if (localMediaPlayer != null) {
						i = localMediaPlayer.getDuration() / 1000;
						voice_time_textview.setText(String.valueOf(i) + "’");
					}
				});
			} else {
				voice_layout.setVisibility(View.GONE);
				todo_voice_view.setVisibility(View.GONE);
			}
			
			if (StringUtil.isNotNull(todoBean.getImglst())) {
				List<String> httpurls = StringUtil.strToList(todoBean.getImglst());
				for (String url:httpurls) {
					LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
					if (url.startsWith("file://")) {
						lf.setThumbnailUri(url);
						lf.setOriginalUri(url);
					} else {
						lf.setHttpUrl(url);
					}
					
					todo_pictures.add(lf);
				}
				
			}
		} else {
			todoScrollview.setOnTouchListener(onTouchListener);
			
			todo_id = IntegerUtil.parseInt(getIntent().getStringExtra("todo_id"), 0);
			// 创建的记事参数
			todo_time = System.currentTimeMillis();
			
			// Defaults to now and is replaced only by a stored reminder time greater than 0.
			long todo_m = System.currentTimeMillis();
			
			if (todo_id != 0) {
				if (todoDao == null) {
					todoDao = new TodoDao(context);
				}
				
				TodoBean todoBean = todoDao.getTodoOne(todo_id);
				
				if (todoBean != null) {
					todoIsEdit = false;
					save_lay.setVisibility(View.GONE);
					todo_bottom_layout.setVisibility(View.GONE);
					todo_bottom_imageview.setVisibility(View.GONE);
					rigth_textview.setVisibility(View.VISIBLE);
					rigth_textview.setText("删除");
					todo_voice_view.setVisibility(View.GONE);
					
					todo_biaoti_desc.setVisibility(View.VISIBLE);
					todo_title_desc.setVisibility(View.VISIBLE);
					todo_title_edit.setVisibility(View.GONE);
					todo_biaoti_edit.setVisibility(View.GONE);
					
					// With a search keyword, matches in the title and body are highlighted in
					// yellow.
					String keyword = getIntent().getStringExtra("searchKeyWord");
					if (StringUtil.isEmpty(keyword)) {
						todo_title_desc.setText(todoBean.getTitle());
						if (StringUtil.isNotNull(todoBean.getBiaoti())) {
							todo_biaoti_desc.setText(todoBean.getBiaoti());
						} else {
							todo_biaoti_desc.setText("");
						}
					} else {
						todo_title_desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, todoBean.getTitle(), keyword));
						if (StringUtil.isNotNull(todoBean.getBiaoti())) {
							todo_biaoti_desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, todoBean.getBiaoti(), keyword));
						} else {
							todo_biaoti_desc.setText("");
						}
					}
					
					
					if (todoBean.getM() > 0) {
						todo_m = todoBean.getM();
					}
					todo_type = todoBean.getType();
					
					todo_mongo_id = todoBean.getMongo_id();
					
					TodoTypeDao todoTypeDao = new TodoTypeDao(context);
					TodoTypeBean todoTypeBean = todoTypeDao.getTodoTypeByTypeid(todo_type);
					todo_type_textview.setText(todoTypeBean != null ? todoTypeBean.getTypename() : "");
					todo_type_textview.setClickable(false);
					
					todo_num_textview.setVisibility(View.INVISIBLE);
					
					final AttBean attBean = attDao.getAttVoice(todoBean.getPkid(), "vx_todo");
					if (attBean != null) {
						handler.post(() -> {
							voice_layout.setVisibility(View.VISIBLE);
							voice_del_view.setVisibility(View.INVISIBLE);
							todo_voice_view.setVisibility(View.GONE);
							
							todo_voice_path = attBean.getL_path();
							todo_http_voice_path = attBean.getHttp_path();
							if (StringUtil.isNotNull(todo_voice_path)) {
								MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
								int i;
								if (localMediaPlayer != null) {
									i = localMediaPlayer.getDuration() / 1000;
									voice_time_textview.setText(String.valueOf(i) + "’");
								}
							}
						});
					} else {
						voice_layout.setVisibility(View.GONE);
					}
					
					List<AttBean> list = attDao.getAttImgaeList(todoBean.getPkid(), "vx_todo");
					for (AttBean attBean1:list) {
						LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
						localFile.setThumbnailUri(attBean1.getL_path());
						localFile.setOriginalUri(attBean1.getL_path());
						localFile.setHttpUrl(attBean1.getHttp_path());
						todo_pictures.add(localFile);
					}
					
					List<AttBean> attList = attDao.getAttAllList("vx_todo", todoBean.getPkid());
					if (attList.size() > 0) {
						new LocalPathUtils(context).updateLocalPathFromHttpPath(attList);
					}
				} else {
					finish();
					return;
				}
				
			}
			
			todo_time_textview.setText(DateUtil.longToString(todo_m, "yyyy-MM-dd HH:mm"));
		}
		
		refreshPic();
		
		// 从语音识别过来的，保存
		YuYiModel yuYiModel = (YuYiModel) getIntent().getSerializableExtra("YuYiModel");
		if (yuYiModel != null) {
			saveTodoVoice(yuYiModel);
		}
	}
	
	/**
	 * onlyIndex must be set before this runs. A restricted mode builds a one-page pager with the
	 * other tabs hidden. Any unknown onlyIndex value gets all three pages.
	 */
	private void initViewPager() {
		currIndex = getIntent().getIntExtra("currIndex", 0);
		
		// initTopView
		back_lay = findViewById(R.id.new_sch_todo_anndays_back_layout);
		save_lay = findViewById(R.id.new_sch_todo_anndays_save_layout);
		viewPager = findViewById(R.id.new_sch_todo_anndays_viewpager);
		sch_textview = findViewById(R.id.new_sch_todo_anndays_sch_textview);
		todo_textview = findViewById(R.id.new_sch_todo_anndays_todo_textview);
		anndays_textview = findViewById(R.id.new_sch_todo_anndays_annday_textview);
		select_line = findViewById(R.id.new_sch_todo_anndays_title_view);
		rigth_textview = findViewById(R.id.new_sch_todo_anndays_right);
		
		back_lay.setOnClickListener(this);
		save_lay.setOnClickListener(this);
		rigth_textview.setOnClickListener(this);
		
		ArrayList<View> listViews = new ArrayList<>();
		LayoutInflater mInflater = getLayoutInflater();
		
		calendarView = mInflater.inflate(R.layout.activity_melvalor_new_sch, null);
		todoVeiw = mInflater.inflate(R.layout.activity_todo_new_layout, null);
		anndaysView = mInflater.inflate(R.layout.activity_annday_new_layout, null);
		
		if (onlyIndex == onlyIndex_schedule) {
			// 只创建日程
			sch_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			todo_textview.setVisibility(View.GONE);
			anndays_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(calendarView);
		} else if (onlyIndex == onlyIndex_jishi) {
			// 只创建记事
			todo_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			sch_textview.setVisibility(View.GONE);
			anndays_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(todoVeiw);
		} else if (onlyIndex == onlyIndex_annday) {
			// 只创建纪念日
			anndays_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			sch_textview.setVisibility(View.GONE);
			todo_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(anndaysView);
		} else {
			// add them to pager
			listViews.add(calendarView);
			listViews.add(todoVeiw);
			listViews.add(anndaysView);
		}
		
		viewPager.setAdapter(new MyPageAdapter(listViews));
		// ViewPager clamps this to the page count, so in a one-page mode any currIndex lands on
		// page 0.
		viewPager.setCurrentItem(currIndex);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		
		// Tab clicks are wired only when all three pages exist. Indices 0, 1 and 2 follow the
		// order the pages were added.
		if (onlyIndex == onlyIndex_default) {
			sch_textview.setOnClickListener(new MyOnClickListener(0));
			todo_textview.setOnClickListener(new MyOnClickListener(1));
			anndays_textview.setOnClickListener(new MyOnClickListener(2));
		}
		
		// The three pages are set up only after they are inflated and handed to the pager.
		initScheudle();
		initTodo();
		initAnndays();
	}
	
	
	private class MyOnClickListener implements View.OnClickListener {
		
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View arg0) {
			viewPager.setCurrentItem(index);
		}
		
	}
	
	// 提示是否保存此次修改
	private void isSaveEdit() {
		// Message 1791 discards the changes and finishes, and 1792 saves. Any other code does
		// nothing but is still reported as handled.
		DialogUtil.showYesOrNoDialog(this, "是否保存此次修改", "不保存", "保存", new CallbackHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				if (what != 1791) {
					if (what == 1792) {
						save();
					}
				} else {
					// 不保存：释放编辑锁后退出
					if (!StringUtil.equalsIgnoreCase(accessEditSchId(NewSchTodoAnndaysActivity.this), "new")) {
						ServerUtil.delMeetEditLock(getUniqueRequestClassName(),
								accessEditSchId(NewSchTodoAnndaysActivity.this),
								accessEditLockId(NewSchTodoAnndaysActivity.this));
					}
					finish();
				}
				return true;
			}
		}));
	}
	
	/**
	 * These static accessors let other classes reach private members and methods of this activity.
	 */
	static boolean accessSchStimeSelect(NewSchTodoAnndaysActivity activity) {
		return activity.sch_stime_select;
	}
	
	static void accessRefreshStimeView(NewSchTodoAnndaysActivity activity) {
		activity.refreshStimeView();
	}
	
	static TextView accessSchTextview(NewSchTodoAnndaysActivity activity) {
		return activity.sch_textview;
	}
	
	static void accessSave(NewSchTodoAnndaysActivity activity) {
		activity.save();
	}
	
	static EditText accessSchTitleText(NewSchTodoAnndaysActivity activity) {
		return activity.sch_title_text;
	}
	
	static void accessSaveSchBeanThread(NewSchTodoAnndaysActivity activity) {
		activity.saveSchBeanThread();
	}
	
	/**
	 * editType 0 saves the whole schedule, 1 saves only this repeat, and 2 saves this and future
	 * repeats. Any other value saves nothing.
	 */
	private void saveByEditType() {
		int editType = this.editType;
		if (editType == 0) {
			saveSchBean(null);
		} else if (editType == 1) {
			saveRepeatOne();
		} else if (editType == 2) {
			saveRepeatFuture();
		}
	}
	
	/**
	 * The dialog is closed before the repeat check, which may show another prompt.
	 */
	private void onScheduleConfirmed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		checkIsShowRepeat();
	}
	
	private static void onScheduleDismissed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void copySchBeanInThread() {
        copySchBean();
    }
	
	private void onSchPictureItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (!isEdit) {
			ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
			return;
		}
		
		LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) arg0.getAdapter().getItem(arg2);
		if (StringUtil.isNotNull(localFile.getOriginalUri())) {
			// The add-picture tile is recognised by its original URI matching
			// Constants.SCH_ADD_PICTURE, ignoring case.
			if (localFile.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE)) {
				// With permission 303 the user can neither add pictures nor delete them in the
				// viewer. The viewer opens with isShow 0 and no result is expected.
				if (schpow_friend_for_me == 303) {
					ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
					return;
				}
				selectPicActionType = 1;
				
				int maxImageSize = MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num",
																			  3);
				
				// Requests only the free slots. With the default limit of 3 and one picture
				// already chosen, it asks for 2.
				ImagePicker.pickImages(this, maxImageSize - sch_pictures.size(), this);
			} else {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("index", arg2);
				intent.putExtra("pictures_ls", (Serializable) sch_pictures);
				if (schpow_friend_for_me == 303) {
					intent.putExtra("isShow", 0);
					startActivity(intent);
				} else {
					intent.putExtra("isShow", 1);
					startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL);
				}
				
			}
		}
		
	}
	
	private void onTodoPictureItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) arg0.getAdapter().getItem(arg2);
		if (StringUtil.isNotNull(localFile.getOriginalUri())) {
			if (todoIsEdit) {
				if (localFile.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE)) {
					selectPicActionType = 2;
					
					int maxImageSize = MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3);
					
					ImagePicker.pickImages(this, maxImageSize - todo_pictures.size(), this);
				} else {
					Intent intent = new Intent(context, ShowPicActivity.class);
					intent.putExtra("pictures_ls", (Serializable) todo_pictures);
					intent.putExtra("index", arg2);
					intent.putExtra("isShow", 1);
					startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL);
				}
			} else {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("index", arg2);
				intent.putExtra("pictures_ls", (Serializable) todo_pictures);
				intent.putExtra("isShow", 0);
				startActivity(intent);
			}
		} else if (StringUtil.isNotNull(localFile.getHttpUrl())) {
			Intent intent = new Intent(context, ShowPicActivity.class);
			intent.putExtra("pictures_ls", (Serializable) todo_pictures);
			intent.putExtra("index", arg2);
			intent.putExtra("isShow", 0);
			startActivity(intent);
		}
	}
	
	private void memberEditSchInThread() {
        memberEditSch();
    }
	
	private void saveSchBeanInThread() {
        saveSchBean(null);
    }
	
	/**
	 * Unlike the read-only paths, this shows the delete control for the recorded voice.
	 */
	private void showTodoVoicePlayer() {
		voice_layout.setVisibility(View.VISIBLE);
		voice_del_view.setVisibility(View.VISIBLE);
		todo_voice_view.setVisibility(View.GONE);
		
		MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
        
        int i;
		if (localMediaPlayer != null) {
			i = localMediaPlayer.getDuration() / 1000;
			voice_time_textview.setText(String.valueOf(i) + "’");
		}
	}
	
	/**
	 * Restores full window opacity when the popup closes. A null window is ignored.
	 */
	private static void dismissFlagPopview(Window window) {
        if (window != null) {
            AppUtils.backgroundAlpha(1f, window);
        }
	}
	
	private static void dismissStarPopview(Window window) {
		if (window != null) {
			AppUtils.backgroundAlpha(1f, window);
		}
	}
}
