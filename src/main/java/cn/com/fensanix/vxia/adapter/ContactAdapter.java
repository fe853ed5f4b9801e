/*
 * Shows a contact list of User rows with letter sections, a prefix search filter and a few fixed
 * rows picked out by username. userList is the same list the ArrayAdapter renders, and
 * copyUserList is a snapshot of the unfiltered data that notifyDataSetChanged refreshes unless the
 * filter is the caller. Searches run against that snapshot, and publishResults writes the matches
 * back into userList. getSections builds the two section maps, so it must run before
 * getPositionForSection or getSectionForPosition. Clicks on the add-friend button go to the
 * Handler as message what 18.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.util.PingYinUtil;

public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private static final String TAG = "ContactAdapter";
	
	List<String> list;
	/**
	 * Maps a section index to the position of its first row; getSections rebuilds it on each call.
	 */
	private SparseIntArray positionOfSection;
	/**
	 * Maps a row position to its section index; getSections fills this as well.
	 */
	private SparseIntArray sectionOfPosition;
	List<User> userList;
	List<User> copyUserList;
	private LayoutInflater layoutInflater;
	private Context context;
	private MyFilter myFilter;
	/**
	 * Set only while publishResults notifies, so notifyDataSetChanged does not copy the filtered
	 * rows over the unfiltered snapshot.
	 */
	private boolean notiyfyByFilter;
	private int res;
	/**
	 * Set only by the four-argument constructor; it receives the add-friend button clicks.
	 */
	private Handler handler;
	
	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		
		res = resource;
		userList = objects;
		this.context = context;
		this.copyUserList = new ArrayList<User>();
		this.copyUserList.addAll(objects);
		layoutInflater = LayoutInflater.from(context);
	}
	public ContactAdapter(Context context, int resource, List<User> objects, Handler handler) {
		super(context, resource, objects);
		
		res = resource;
		userList = objects;
		this.context = context;
		this.copyUserList = new ArrayList<User>();
		this.copyUserList.addAll(objects);
		layoutInflater = LayoutInflater.from(context);
		this.handler = handler;
	}
	
	/**
	 * This replaces the contents rather than appending, and the notify that follows also takes a
	 * new unfiltered snapshot.
	 */
	public void addAll(List<User> _users) {
		if(userList == null){
			userList = new ArrayList<User>();
		}
		userList.clear();
		userList.addAll(_users);
		notifyDataSetChanged();
	}
	
	/**
	 * This appends without notifying, so the list view and copyUserList stay unchanged until the
	 * next notifyDataSetChanged.
	 */
	public void addNoticeBeans(List<User> _users){
		userList.addAll(_users);
	}
	
	public void clearList(){
		userList.clear();
	}
	@Override
	public int getCount() {
		if(userList == null){
			return 0;
		}
		return userList.size();
	}
	
	
	/**
	 * The position is a row index in the list as shown, which may be filtered; the notify then
	 * snapshots the shortened list.
	 */
	public void updateItem(int position){
		userList.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public User getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public Filter getFilter() {
		if(myFilter == null){
			// The filter keeps the unfiltered copyUserList reference, which notifyDataSetChanged
			// refills in place.
			myFilter = new MyFilter(copyUserList);
		}
		return myFilter;
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		// A section never put in the map returns 0, the default of SparseIntArray.get, which is
		// the first row.
		return positionOfSection.get(sectionIndex);
	}
	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}
	@Override
	public Object[] getSections() {
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		list = new ArrayList<String>();
		
		// Section 0 is always the search header label and always starts at row 0; the loop below
		// starts at row 1, so row 0 stays in section 0 whatever its header.
		list.add(getContext().getString(R.string.search_header));
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for(int i = 1; i < count; i++){
			String letter = getItem(i) == null ? "" : getItem(i).getHeader();
			int section = list.size() - 1;
			
			// 当前索引字母与上一分组不同时新增分组
			if (StringUtil.isNotNull(list.get(section)) && !list.get(section).equals(letter) && StringUtil.isNotNull(letter)) {
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);
		}
		
		return list == null || list.size() <= 0 ? new String[0] : list.toArray(new String[list.size()]);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(res, null);
			holder.avatar = view.findViewById(R.id.avatar);
			holder.unreadMsgView = view.findViewById(R.id.unread_msg_number);
			holder.nameTextview = view.findViewById(R.id.name);
			holder.tvHeader = view.findViewById(R.id.header);
			holder.button = view.findViewById(R.id.row_contact_add_fri);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		User user = getItem(position);
		if(user == null){
			Log.d(TAG, "" + position);
		}
		String username = null;
		if(null != user){
			username = user.getUsername();
		}
		String headername = null;
		if(null!=user){headername = user.getHeader();}
		
		// The header is shown on row 0 and on any row whose header differs from the row above. If
		// the row above is null, or this row has no header, the header is hidden.
		if(position == 0 || (headername != null && getItem(position - 1 ) != null && !headername.equals(getItem(position - 1 ).getHeader()))){
			if (StringUtil.isNull(headername)) {
				//如果没有header，则隐藏
				holder.tvHeader.setVisibility(View.GONE);
			}else{
				holder.tvHeader.setVisibility(View.VISIBLE);
				// The two marker headers get fixed labels: "*" shows the frequent contacts title
				// and "$" shows the people-you-may-know title; any other header is shown as it is.
				if (headername.equalsIgnoreCase("*"))
					holder.tvHeader.setText("常用联系人");
				else if (headername.equalsIgnoreCase("$"))
					holder.tvHeader.setText("你可能认识的好友");
				else
					holder.tvHeader.setText(headername);
			}
		}else{
			//如果当前没有名字，或者当前位置的头部与上一位置的头部一样
			holder.tvHeader.setVisibility(View.GONE);
		}
		
		if(null != username){
			// These three usernames are fixed row keys, not real contacts; each one sets its own
			// label, colour and icon.
			if(username.equals("item_new_friends")) {
				holder.nameTextview.setTextColor(context.getResources().getColor(R.color.addfri_text_color));
				holder.nameTextview.setText(context.getResources().getString(R.string.Application_and_notify));
				holder.avatar.setImageResource(R.drawable.new_friends_icon);
				// For the new-friends row, the badge is shown only when the unread count is
				// positive; it is INVISIBLE, not GONE, so the row layout keeps its width.
				if(user.getUnreadMsgCount() > 0){
					holder.unreadMsgView.setVisibility(View.VISIBLE);
				}else {
					holder.unreadMsgView.setVisibility(View.INVISIBLE);
				}
			}
			else if(username.equals("item_groups")){
				holder.nameTextview.setTextColor(context.getResources().getColor(R.color.group_text_color));
				holder.nameTextview.setText(context.getResources().getString(R.string.group_chat));
				holder.avatar.setImageResource(R.drawable.groups_icon);
			}else if (username.equals("item_add_friends")) {
				holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
				holder.nameTextview.setText(user.getNick());
				holder.avatar.setImageResource(R.drawable.default_avatar);
			} else {
				holder.nameTextview.setTextColor(context.getResources().getColor(R.color.textcolor_6));
				holder.nameTextview.setText(user.getNick());
				// Only real contacts load their avatar by username; the fixed rows use bundled
				// drawables.
				UserUtils.setUserAvatar(getContext(), username, holder.avatar);
				if(null!=holder.unreadMsgView){
					holder.unreadMsgView.setVisibility(View.INVISIBLE);
				}
				
			}
			if(username.equals("item_add_friends")){
				holder.button.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so the position and user sent are
				// those of the row's latest bind, not of the view's first use.
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 18;
						msg.arg1 = position;
						msg.obj = user;
						handler.sendMessage(msg);
					}
				});
				
			}else {
				holder.button.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	/**
	 * Matches the search text against each user's header, and against the nickname initial for
	 * rows whose header is "*".
	 */
	private class MyFilter extends Filter {
		List<User> mOriginalList;
        public MyFilter(List<User> myList) {  
            this.mOriginalList = myList;  
        }
        
		@Override
		protected synchronized FilterResults performFiltering(CharSequence pr) {
			FilterResults results = new FilterResults();
            if(mOriginalList == null){
                mOriginalList = new ArrayList<User>();  
            }
            // An empty query returns the snapshot itself; publishResults copies it into userList,
            // which works because the two are separate lists.
            if (pr == null || pr.length() == 0) {  // no filter  
            	results.values = copyUserList;
            	results.count = copyUserList.size();
            }else{
            	// filter
            	String prefixString = "";  
            	// 当前条件是汉字
            	if(StringUtil.containsChinese(pr.toString())){
            		String tempStr = pr.toString().substring(0, 1);
            		for (int i = 0; i < tempStr.length(); i++) {
            			// 获取汉字拼音，逐一拼接
            			String tempPinyin = PingYinUtil.toPinyin(tempStr.charAt(i));
            			if(!TextUtils.isEmpty(tempPinyin)){
            				prefixString += tempPinyin.toUpperCase().substring(0, 1);
            			}
            		}
            	}else{
            		// Other input is matched in upper case against the header as it is stored, so
            		// the match is case-sensitive against header text.
            		prefixString = pr.toString().toUpperCase();  
            	}
            	
                final int count = mOriginalList.size();  
                final ArrayList<User> newValues = new ArrayList<User>();  
                  
                for (int i = 0; i < count; i++) {
                    final User groupFull = mOriginalList.get(i);  
                    // Users with a null or empty header are never matched, whatever the query.
                    String value = groupFull.getHeader();
                    // header 不为空时匹配
                    if(value==null){
                    	continue;
                    	
                    }else if(value.equalsIgnoreCase("")){
                    	continue;
                    	
                    } 
                    //判断是否以输入内容开头
                    if (value.startsWith(prefixString)) {  
                        newValues.add(groupFull);  
                    }else{
                    	if(!value.equalsIgnoreCase("*")) {
                            final String[] words = value.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(groupFull);
                                    break;
                                }
                            }
                        }else{
							// For "*" rows the nickname is tested instead. When the nickname is
							// not Chinese, pinyin_str is the upper-cased query itself, so with
							// non-Chinese input such rows always match. A prefix of "*" matches
							// every "*" row.
							String name = groupFull.getNick();
							String pinyin_str = "";
							if(StringUtil.containsChinese(name)) {
								String tempStr = name.substring(0, 1);
								for (int j = 0; j < tempStr.length(); j++) {
									// 获取汉字拼音，逐一拼接
									String tempPinyin = PingYinUtil.toPinyin(tempStr.charAt(j));
									if (!TextUtils.isEmpty(tempPinyin)) {
										pinyin_str += tempPinyin.toUpperCase().substring(0, 1);
									}
								}
							} else{
								pinyin_str = pr.toString().toUpperCase();
							}
							if(pinyin_str.startsWith(prefixString) || prefixString.equalsIgnoreCase("*")) {
								newValues.add(groupFull);

							}
						}
                    }
                }
                // set filter result
                results.values = newValues;  
                results.count = newValues.size();
            }  
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			// The filter rewrites the list in place. The flag stops notifyDataSetChanged from
			// replacing the snapshot with the filtered rows.
			userList.clear();
			userList.addAll((List<User>) results.values);  
			if (results.count > 0) { 
				notiyfyByFilter = true;  
				notifyDataSetChanged();  
				notiyfyByFilter = false;  
			} else {  
				// With no matches, the list is left empty and invalidated; this path does not
				// touch the snapshot, because only notifyDataSetChanged copies it.
				notifyDataSetInvalidated();  
			}
		}

	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(!notiyfyByFilter){
			copyUserList.clear();  
			copyUserList.addAll(userList);  
		}
	}
	
	private static class ViewHolder{
		ImageView avatar;
		TextView unreadMsgView;
		TextView nameTextview;
		TextView tvHeader;
		Button button;
	}
	
}
