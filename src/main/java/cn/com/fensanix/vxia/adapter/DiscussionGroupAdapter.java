/*
 * Lists Group rows with the group nickname, member count and avatar, and filters them by a
 * pinyin-initial or word prefix. conversationList is the list the ArrayAdapter renders, and
 * copyConversationList is the unfiltered snapshot that the filter searches. notifyDataSetChanged
 * refreshes that snapshot unless publishResults caused the notify, and it clears the flag each
 * time, so the next outside notify snapshots again.
 */
package cn.com.fensanix.vxia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.util.PingYinUtil;

public class DiscussionGroupAdapter extends ArrayAdapter<Group> {

	private Context context;
	private List<Group> conversationList;
	private List<Group> copyConversationList;
	private LayoutInflater inflater;
	private GroupFilter groupFilter;
	private boolean notiyfyByFilter;

	public DiscussionGroupAdapter(Context context, int textViewResourceId, List<Group> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		conversationList = objects;
		copyConversationList = new ArrayList<Group>();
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
			groupFilter = new GroupFilter(copyConversationList);
		}
		return groupFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.row_discussiongroup, null);
		} else {
			view = convertView;
		}

		// The holder is read from the tag even for a newly inflated view; a null tag leads to
		// creating one, so any view without a holder gets one.
		holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			view.setTag(holder);
		}

		Group group = (Group) getItem(position);
		// A null group hides the row but keeps its position in the list; the next bind with a
		// group makes it visible again.
		if (group == null) {
			view.setVisibility(View.GONE);
			return view;
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// The TEXTSIZE_IS_LARGE preference picks 16dip, otherwise 14dip; it is read on every bind,
		// so a change shows on rows as they rebind.
		if (MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false)) {
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		else {
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		int gnum = group.getNum();
		// A count of 0 shows the nickname alone; otherwise the count is appended, as in "Team(5)"
		// for 5.
		if (gnum == 0) {
			holder.name.setText(group.getNick());
		} else {
			holder.name.setText(group.getNick() + "(" + gnum + ")");
		}
		String username = group.getAvatar();

		UserUtils.setGroupAvatar(context, username, holder.avatar);

		return view;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}

	private class GroupFilter extends Filter {
		List<Group> mOriginalValues;

		public GroupFilter(List<Group> myList) {
			this.mOriginalValues = myList;
		}

		@Override
		protected FilterResults performFiltering(CharSequence pr) {
			FilterResults results = new FilterResults();
			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<Group>();
			}
			if (pr == null || pr.length() == 0) { // no filter

				// An empty query restores the full snapshot itself, and publishResults copies it
				// back into conversationList.
				results.values = copyConversationList;
				results.count = copyConversationList.size();
			} else {
				// filter
				String prefixString = "";
				// 当前条件是汉字
				if (StringUtil.containsChinese(pr.toString())) {
					// For Chinese input, only the first character's pinyin initial, upper-cased,
					// becomes the prefix.
					String tempStr = pr.toString().substring(0, 1);
					for (int i = 0; i < tempStr.length(); i++) {
						// 获取汉字拼音，逐一拼接
						String tempPinyin = PingYinUtil.toPinyin(tempStr.charAt(i));
						if (!TextUtils.isEmpty(tempPinyin)) {
							prefixString += tempPinyin.toUpperCase().substring(0, 1);
						}
					}
				} else {
					prefixString = pr.toString().toUpperCase();
				}

				final int count = mOriginalValues.size();
				final ArrayList<Group> newValues = new ArrayList<Group>();

				for (int i = 0; i < count; i++) {
					final Group groupFull = mOriginalValues.get(i);
					String value = groupFull.getNick();
					//判断是否以输入内容开头
					String tempStr = value.length() > 0 ? value.substring(0, 1) : "";
					String pinyin_str = "";
					for (int j = 0; j < tempStr.length(); j++) {
						// 获取汉字拼音，逐一拼接
						String tempPinyin = PingYinUtil.toPinyin(tempStr.charAt(j));
						if (!TextUtils.isEmpty(tempPinyin)) {
							pinyin_str += tempPinyin.toUpperCase().substring(0, 1);
						}
					}

					if (pinyin_str.startsWith(prefixString)) {
						newValues.add(groupFull);
					} else {
						// The fallback tests each space-separated word of the upper-cased
						// nickname, so the query "CH" matches "Team Chat".
						final String[] words = value.toUpperCase().split(" ");
						final int wordCount = words.length;

						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(groupFull);
								break;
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
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The rendered list is rewritten in place with the matches; with none, it ends empty
			// and the view is invalidated.
			conversationList.clear();
			conversationList.addAll((List<Group>) results.values);
			if (results.count > 0) {
				notiyfyByFilter = true;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (!notiyfyByFilter) {
			copyConversationList.clear();
			copyConversationList.addAll(conversationList);
		}
		// The flag is cleared after the check, so only the notify from publishResults skips the
		// snapshot.
		notiyfyByFilter = false;
	}

}
