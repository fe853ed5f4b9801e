/*
 * Feeds a list view with tip rows built from fastjson objects, and each row's "style" value marks
 * it as a welcome message, a tip with a list of linked sub-items, or a single tip entry. addBeans
 * appends data, and when the list is empty it first inserts a synthetic welcome row.
 * getItemViewType maps each style to one of three layouts, and getView inflates or recycles that
 * layout through a matching holder kept in the view's tag. Tapping a tip or a sub-item passes its
 * link and title to goToWeb, which opens NoticeWebviewActivity.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.ZENTEVIA.RoundedImageView.RoundedImageView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.NoticeWebviewActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

public class XWTipsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Backing rows in display order; getCount, getItemViewType and getView all index into it by
	 * position.
	 */
	private ArrayList<JSONObject> list;
	
	public XWTipsAdapter(Context context) {
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		list=new ArrayList<>();
	}
	
	
 	/**
 	 * Cached child views for a style "dict" row (view type 2), stored as the row view's tag so
 	 * that recycled rows skip findViewById.
 	 */
 	class DictHolder{
		TextView timestamp ;
		TextView custom_shedule_type_title_TextView ;
		RoundedImageView custom_shedule_type_image_ImageView ;
		View custom_shedule_type_View;
		TextView custom_shedule_type_dict_desc_TextView;
	}

	/**
	 * Cached child views for a style "list" row (view type 1); its LinearLayout is emptied and
	 * refilled with sub-item views on every bind.
	 */
	class ListHolder{
		TextView timestamp ;
		TextView custom_shedule_type_title_TextView ;
		RoundedImageView custom_shedule_type_image_ImageView ;
		View custom_shedule_type_View;
		LinearLayout custom_shedule_type_dict_list_more_LinearLayout;
	}
	
	/**
	 * Holder for the welcome row (view type 0), which only shows fixed text.
	 */
	class MessageHolder{
		TextView textView ;
	}
	
	/**
	 * A null argument is ignored. When the list is empty, a row holding only style "message" is
	 * added first, so the welcome row leads the data; after clear(), the next call inserts it
	 * again.
	 */
	public void addBeans(ArrayList<JSONObject> beanList) {
		if (beanList==null) {
			return;
		}
		if (list==null) list=new ArrayList<JSONObject>();
		if (list.size()==0) {
			JSONObject object=new JSONObject();
			object.put("style", "message");
			list.add(object);
		}
		list.addAll(beanList);
	}

	public void clear() {
		if (list == null) {
			list = new ArrayList<JSONObject>();
		} else {
			list.clear();
		}
	}
	
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so row data is reached only
	 * through the click listeners set in getView.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
 
	@Override
	public int getViewTypeCount() {
		// Covers types 0 to 2 from getItemViewType, and the list keeps a separate recycling pool
		// for each type.
		return 3;
	}
	
	/**
	 * A missing or unrecognized style gives -1, the value of AdapterView.ITEM_VIEW_TYPE_IGNORE, so
	 * those rows are not recycled. The comparison ignores case, so "LIST" also maps to 1.
	 */
	@Override
	public int getItemViewType(int position) {//根据位置返回数据类型，从0开始
		JSONObject data=list.get(position);
		if (data!=null) {
			String style=data.getString("style");
			if(StringUtil.isNull(style)){
				return -1;
			}else {
				if(style.equalsIgnoreCase("message")){//欢迎信息
					return 0;
				} else if (style.equalsIgnoreCase("list")) {//消息列表
					return 1;
				} else if (style.equalsIgnoreCase("dict")) {//消息实体
					return 2;
				}
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DictHolder dictHodler = null;
		ListHolder listHodler = null;
		MessageHolder messageHodler = null;
		// A null convertView means a new row, so the layout for its type is inflated and a holder
		// is stored in its tag. Otherwise the view came from the same type's pool, and its tag
		// holds the matching holder class.
		if (convertView == null) {
			int type=getItemViewType(position);
			if (type==0) {//欢迎信息
				convertView = inflater.inflate(R.layout.xw_tips_message, null);
				messageHodler = new MessageHolder();
				messageHodler.textView= (TextView) convertView.findViewById(R.id.xw_tips_message_TextView);
				convertView.setTag(messageHodler);
			} else if(type==1){//消息列表
				convertView = inflater.inflate(R.layout.row_received_customschedule_type_list, null);
				listHodler = new ListHolder();
				listHodler.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				listHodler.custom_shedule_type_title_TextView=(TextView) convertView.findViewById(R.id.row_received_customschedule_type_list_title);
				listHodler.custom_shedule_type_image_ImageView=(RoundedImageView)convertView.findViewById(R.id.row_received_customschedule_type_list_image);
				// The image spans the screen width minus 34dp on each side, and its height keeps
				// the 312:163.2 ratio. For example, a 1080px screen where 34dp is 102px gives a
				// width of 1080−204=876 and a height of (int)(876×163.2/312)=458.
				ViewGroup.LayoutParams layoutParams=listHodler.custom_shedule_type_image_ImageView.getLayoutParams();
				layoutParams.width= ScreenUtil.getScreenWidth(mContext)- DensityUtil.dip2px(mContext,34)*2;
				layoutParams.height= (int)(layoutParams.width*163.2f/312f);
				listHodler.custom_shedule_type_image_ImageView.setLayoutParams(layoutParams);
				listHodler.custom_shedule_type_View=convertView.findViewById(R.id.row_received_customschedule_type_list_image_RelativeLayout);
				listHodler.custom_shedule_type_dict_list_more_LinearLayout=(LinearLayout)convertView.findViewById(R.id.row_received_customschedule_type_list_listitem_LinearLayout);
				convertView.setTag(listHodler);
			} else if(type==2){//消息实体
				convertView = inflater.inflate(R.layout.row_received_customschedule_type_dict, null);
				dictHodler = new DictHolder();
				dictHodler.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				dictHodler.custom_shedule_type_title_TextView=(TextView) convertView.findViewById(R.id.row_received_customschedule_type_dict_title);
				dictHodler.custom_shedule_type_image_ImageView=(RoundedImageView)convertView.findViewById(R.id.row_received_customschedule_type_dict_image);
				// Same sizing as the list row's image.
				ViewGroup.LayoutParams layoutParams=dictHodler.custom_shedule_type_image_ImageView.getLayoutParams();
				layoutParams.width= ScreenUtil.getScreenWidth(mContext)-DensityUtil.dip2px(mContext,34)*2;
				layoutParams.height= (int)(layoutParams.width*163.2f/312f);
				dictHodler.custom_shedule_type_image_ImageView.setLayoutParams(layoutParams);
				dictHodler.custom_shedule_type_View=convertView.findViewById(R.id.tv_chatcontent_RelativeLayout);
				dictHodler.custom_shedule_type_dict_desc_TextView=(TextView)convertView.findViewById(R.id.row_received_customschedule_type_dict_desc_TextView);
				convertView.setTag(dictHodler);
			} else {
				// Rows of type -1 get a blank View with no holder and no bound data.
				convertView = new View(mContext);
			}
		}else{
			int type=getItemViewType(position);
			if (type==0) {//欢迎信息
				messageHodler = (MessageHolder) convertView.getTag();
			} else if(type==1){//消息列表
				listHodler = (ListHolder) convertView.getTag();
			} else if(type==2){//消息实体
				dictHodler = (DictHolder)convertView.getTag();
			}
		}
		// Binding runs for both new and recycled views, so every field is set here to avoid
		// showing a previous row's content.
		final JSONObject data=list.get(position);
		int type=getItemViewType(position);
		if (type==0) {//欢迎信息
			messageHodler.textView.setText("跟着小薇，了解关于晴川手账的使用小技巧");
		}else if(type==1){//消息列表
			// A missing or zero "m" falls back to the current time. The text reads year/month/day
			// hour:minute with no zero padding, so five past nine prints as 9:5. The +1 is there
			// because Calendar.MONTH starts at zero.
			long messageTimestamp =data.getLongValue("m");
			if (messageTimestamp==0) {
				messageTimestamp=System.currentTimeMillis();
			}
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(messageTimestamp);
			listHodler.timestamp.setText(cd.get(Calendar.YEAR) + "/" + (cd.get(Calendar.MONTH) + 1) + "/" + cd.get(Calendar.DAY_OF_MONTH) + " " + cd.get(Calendar.HOUR_OF_DAY) + ":" + cd.get(Calendar.MINUTE));
			listHodler.timestamp.setTextColor(Color.parseColor("#c8c8c8")); 
			listHodler.timestamp.setBackgroundColor(ContextCompat.getColor(mContext, R.color.clear));
			
			listHodler.custom_shedule_type_title_TextView.setText(data.getString("title"));
			listHodler.custom_shedule_type_title_TextView.setBackgroundResource(R.drawable.custom_schedule_type_list_title_bg);
			listHodler.custom_shedule_type_title_TextView.setTextColor(Color.argb(255, 255, 255, 255));
			// Loads "img" through GlideManager with default_avatar in both drawable slots, at a
			// requested size of screen width minus 60dp by 172dp.
			GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(), data.getString("img"), listHodler.custom_shedule_type_image_ImageView, R.drawable.default_avatar, R.drawable.default_avatar, ScreenUtil.getScreenWidth(mContext)-DensityUtil.dip2px(mContext,60), DensityUtil.dip2px(mContext,172));
			// "list" holds a JSON array as a string; this local name shadows the adapter's list
			// field for the rest of the branch.
			String list=data.getString("list");
			// Cleared before refilling, because a recycled row still holds the sub-item views of
			// the row it last showed.
			listHodler.custom_shedule_type_dict_list_more_LinearLayout.removeAllViews();
			if (StringUtil.isNotNull(list)) {
				JSONArray array= JSON.parseArray(list);
				if (array!=null&&array.size()>0) {
					int size=array.size();
					if (size>0) {
						// Each non-null array entry gets its own inflated sub-item view with a
						// 50dp icon. A null title shows as empty text, and a tap opens the entry's
						// own "link" with that title, without the 通知 fallback used for whole rows.
						for (int i=0;i<size;i++) {
							JSONObject jsonObject_item=(JSONObject)array.get(i);
							if (jsonObject_item!=null) {
								final View view=LayoutInflater.from(mContext).inflate(R.layout.customschedule_type_list_listitem_lay, null);
								TextView title=(TextView) view.findViewById(R.id.row_received_customschedule_type_list_listitem_lay_item_title);
								RoundedImageView icon=(RoundedImageView) view.findViewById(R.id.row_received_customschedule_type_list_image);
								
								String item_title=jsonObject_item.getString("title");
								title.setText(item_title==null?"":item_title);
								GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(), jsonObject_item.getString("icon"), icon, R.drawable.default_avatar, R.drawable.default_avatar, DensityUtil.dip2px(mContext,50), DensityUtil.dip2px(mContext,50));
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										goToWeb(jsonObject_item.getString("link"),item_title);
									}
								});
								listHodler.custom_shedule_type_dict_list_more_LinearLayout.addView(view);
							}
						}
					}
				}
			}
		} else if (type==2) {//消息实体
			// Same timestamp handling as the list row.
			long messageTimestamp =data.getLongValue("m");
			if (messageTimestamp==0) {
				messageTimestamp=System.currentTimeMillis();
			}
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(messageTimestamp);
			dictHodler.timestamp.setText(cd.get(Calendar.YEAR)+"/"+(cd.get(Calendar.MONTH)+1)+"/"+cd.get(Calendar.DAY_OF_MONTH)+" "+cd.get(Calendar.HOUR_OF_DAY)+":"+cd.get(Calendar.MINUTE));
			dictHodler.timestamp.setTextColor(Color.parseColor("#c8c8c8")); 
			dictHodler.timestamp.setBackgroundColor(ContextCompat.getColor(mContext, R.color.clear));
			
			dictHodler.custom_shedule_type_title_TextView.setText(data.getString("title"));
			GlideManager.Companion.getInstance().loadImage(MyApp.getMyApplicationContext(), data.getString("img"), dictHodler.custom_shedule_type_image_ImageView, R.drawable.default_avatar, R.drawable.default_avatar, ScreenUtil.getScreenWidth(mContext)-DensityUtil.dip2px(mContext,60), DensityUtil.dip2px(mContext,172));
			// A null "desc" shows the fixed text 查看原文 instead.
			dictHodler.custom_shedule_type_dict_desc_TextView.setText(data.getString("desc")==null?"查看原文":data.getString("desc"));
		}
		// The listener is set again on every bind, which replaces the one a recycled view carried,
		// and it captures this position's data; an empty title becomes 通知.
		if (type==1) {//消息列表
			listHodler.custom_shedule_type_View.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String link=data.getString("link");
					String title=data.getString("title");
					goToWeb(link, StringUtil.isNull(title)?"通知":title);
				}
			});
		}else if (type==2) {//消息实体
			dictHodler.custom_shedule_type_View.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String link=data.getString("link");
					String title=data.getString("title");
					goToWeb(link, StringUtil.isNull(title)?"通知":title);
				}
			});
		}
		
		
		return convertView;
	}
	
	/**
	 * Does nothing when StringUtil.isNull flags the url or there is no context; otherwise it
	 * starts NoticeWebviewActivity with "url" and "title" extras.
	 */
	private void goToWeb(String url, String title) {
		if (StringUtil.isNull(url) || mContext == null) return;
		Intent intent = new Intent(mContext, NoticeWebviewActivity.class);
		intent.putExtra("url", url );
		intent.putExtra("title", title );
		mContext.startActivity(intent);
	}
}
