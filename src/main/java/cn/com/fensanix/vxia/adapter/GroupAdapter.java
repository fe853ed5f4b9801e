/*
 * Shows groups by nickname and avatar and filters them by first letter or pinyin initial.
 * conversationList is the list passed to the constructor, which ArrayAdapter also displays.
 * copyConversationList is a full snapshot of it. The filter matches against the snapshot and
 * writes its results into conversationList. notifyDataSetChanged refreshes the snapshot only when
 * the change did not come from the filter, so filtering never shrinks the snapshot.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * 群组列表
 * 
 */
public class GroupAdapter extends ArrayAdapter<Group> {

	private Context context;
	private List<Group> conversationList;
	private List<Group> copyConversationList;
	private GroupFilter groupFilter ;
	/**
	 * Set by publishResults so that the notifyDataSetChanged call it makes does not overwrite the
	 * snapshot with the filtered subset. It is reset after each notify.
	 */
	private boolean notiyfyByFilter;
	private LayoutInflater inflater;

	public GroupAdapter(Context context, int textViewResourceId,
			List<Group> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		conversationList = objects;
		copyConversationList = new ArrayList<>();
		// Initial snapshot, taken as a separate copy so later clears of the displayed list do not
		// empty it.
		copyConversationList.addAll(objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Filter getFilter() {
		if (groupFilter == null) {
			// Created once and reused for all later filter calls.
			groupFilter = new GroupFilter(conversationList);
		}
		return groupFilter;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_group, null);
		}

		// The holder is created when a view has no tag yet, which covers both newly inflated views
		// and tagless recycled ones.
		ViewHolder tag = (ViewHolder) convertView.getTag();
		if (tag == null) {
			tag = new ViewHolder();
			tag.name = (TextView) convertView.findViewById(R.id.name);

			tag.avatar = (ImageView) convertView.findViewById(R.id.avatar);


			convertView.setTag(tag);
		}
		final Group group = getItem(position);
		// A null group hides the row instead of binding it. The visibility is set back to VISIBLE
		// below because views are recycled.
		if (group == null) {
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		convertView.setVisibility(View.VISIBLE);
			tag.name.setText(group.getNick());

		String avator = group.getAvatar();
			UserUtils.setGroupAvatar(context,avator,tag.avatar);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Only changes made outside the filter refresh the snapshot, so the next empty query
		// restores the latest full list.
		if(!notiyfyByFilter){
			copyConversationList.clear();
			copyConversationList.addAll(conversationList);
		}
		notiyfyByFilter = false;
	}

	private static class ViewHolder {
		TextView name;
		ImageView avatar;
	}




	 private class GroupFilter extends Filter {
		 List<Group> mOriginalValues = null;
	        public GroupFilter(List<Group> mList) {
	            mOriginalValues = mList;
	        }
	 
	        @Override
	        protected FilterResults performFiltering(CharSequence prefix) {
	        	FilterResults results = new FilterResults();
	        	if (mOriginalValues == null) {
	        		mOriginalValues = new ArrayList<Group>();
	        	}
	                // An empty or null query returns the whole snapshot.
	                if (prefix == null || prefix.length() == 0) {
	                    results.values = copyConversationList;
	                    results.count = copyConversationList.size();
	                } else {
	                	String prefixString = "";
	                    // For a query with Chinese text, only its first character is used, reduced
	                    // to the uppercase first letter of its pinyin. For example, a character
	                    // read "wang" becomes "W".
	                    if(StringUtil.containsChinese(prefix.toString())){
	                    	prefixString = prefix.toString().substring(0,1);
	                    	String pinyin = "";
	                    	for(int i = 0; i < prefixString.length(); i++) {
	                    		String p = PingYinUtil.toPinyin(prefixString.charAt(i));
	                    		if(!TextUtils.isEmpty(p)) {
	                    			pinyin += p.toUpperCase().substring(0,1);
	                    		}
	                    	}
	                    	prefixString = pinyin;
	                    }else{
	                    	// Other queries are matched as the whole uppercased string.
	                    	prefixString = prefix.toString().toUpperCase();
	                    }
	                    final int count = copyConversationList.size();
	                    
	                    final ArrayList<Group> newValues = new ArrayList<Group>();
	 
	                    for (int i = 0; i < count; i++) {
	                        final Group value = copyConversationList.get(i);
	                        // Each nickname's first character is reduced the same way, so "W"
	                        // matches any nickname whose first character's pinyin starts with W.
	                        String valueText = value.getNick();
	 
	                        // First match against the pinyin initial of the first character
	                        String value_pre = valueText.substring(0,1);

							String pinyin = "";
							for(int j = 0; j < value_pre.length(); j++) {
								String p = PingYinUtil.toPinyin(value_pre.charAt(j));
								if(!TextUtils.isEmpty(p)) {
									pinyin += p.toUpperCase().substring(0,1);
								}
							}
							value_pre = pinyin;
	                        if (value_pre.startsWith(prefixString)) {
	                        	newValues.add(value);
	                        } else {
	                            // If the initial does not match, any space-separated word of the
	                            // nickname that starts with the query adds the group. The break
	                            // keeps a group from being added twice.
	                            final String[] words = valueText.split(" ");
	                            final int wordCount = words.length;
	 
	                            // Start at index 0, in case valueText starts with space(s)
	                            for (int k = 0; k < wordCount; k++) {
	                                if (words[k].startsWith(prefixString)) {
	                                    newValues.add(value);
	                                    break;
	                                }
	                            }
	                        }
	                    }
	 
	                    results.values = newValues;
	                    results.count = newValues.size();
	                }


	             return results;
	        }
	 
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
				// The displayed list is replaced in place. For an empty query, results.values is
				// the snapshot itself, and addAll copies it in.
				conversationList.clear();
				conversationList.addAll((List<Group>) results.values);
	            // With matches, the flag is set so the notify does not take a new snapshot. With
	            // no matches, the list is invalidated instead and the flag is left unchanged.
	            if (results.count > 0) {
	            	notiyfyByFilter = true;
	                notifyDataSetChanged();
	            } else {
	                notifyDataSetInvalidated();
	            }
	 
	        }
		 
	 }

}
