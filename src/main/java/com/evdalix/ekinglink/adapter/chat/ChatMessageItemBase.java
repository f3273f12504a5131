/*
 * Binds the parts every chat message row shares, then hands the row to the subclass's bindItem.
 * The first of these is a relative-time header, shown on the first row and on any row whose
 * formatted time differs from the row before it. The second is a first-unread marker. Tag helpers
 * store a contact, an account string or a position on a view under fixed resource ids. The two
 * shared listeners read those tags back. A long press reports the contact or account to the
 * adapter's listener, while a click toggles selection in edit mode and otherwise opens the user
 * detail screen.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;

public abstract class ChatMessageItemBase extends ChatViewBase<ChatMessageAdapter, ImMessage>{
	
	/**
	 * Starts as 16dp in pixels from the constructor and is replaced by the measured header height
	 * whenever a row shows its header, so it holds the value from the last such row bound.
	 */
	protected int timeViewHeight = 0 ;
	protected int bottomMargin = 0 ;
	
	/**
	 * Returns false, leaving the press unconsumed, in edit mode or when the adapter has no
	 * listener. The contact tag is checked before the account tag, so a view set up by bindContact
	 * never reaches the account branch. An empty account string, as left by clearTags or
	 * bindContact, also ends in false.
	 */
	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			ChatMessageAdapter.ChatMessageListener listener = adapter.getListener();
			if (adapter.isEditMode() || listener == null) {
				return false;
			} else {
				Object tag = v.getTag(R.id.contact_tag_id);
				if (tag != null && tag instanceof ChatContact) {
					ChatContact contactMessage = (ChatContact)tag;
					listener.onMessageAction(contactMessage.getUserAccount(), contactMessage);
					return true; 
				}
				tag = v.getTag(R.id.useraccount_tag_id);
				if (tag != null && tag instanceof String) {
					String userAccount = (String) tag;
					if (!TextUtils.isEmpty(userAccount)) {
						listener.onMessageAction(userAccount, null);
						return true;
					}
				}
			}
			return false;
		}
	};

	/**
	 * In edit mode, only the position tag matters and selection is toggled. Otherwise a non-empty
	 * account tag reports an analytics event and opens that user's detail screen; an empty one
	 * does nothing.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (adapter.isEditMode()) {
				Object tag = v.getTag(R.id.position_tag_id);
				if (tag != null && tag instanceof Integer) {
					int position = (Integer)tag;
					adapter.toggleSelection(position);
				}
			} else {
				Object tag = v.getTag(R.id.useraccount_tag_id);
				if (tag != null && tag instanceof String) {
					String userAccount = (String) tag;
					if (!TextUtils.isEmpty(userAccount)) {
						LifecycleTracker.reportEvent("点击个人头像", "");
						ActivityNavigator.openUserDetail(context, userAccount, true);
					}
				}
			}
		}
	};

	public ChatMessageItemBase(Context context, ChatMessageAdapter adapter) {
		super(context , adapter);
		// Gives getSectionHeight a value before any header has been measured; for example, at
		// density 3 this is 48px.
		timeViewHeight = DensityUtil2.dip2px(context, 16);
		bottomMargin = (int) context.getResources().getDimension(R.dimen.im_time_text_marginbottom) ;
	}
	
	public void bindRow(int position, View convertView, ViewGroup parent,
			ImMessage msg){
		TextView timeView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_time);
		
		String current = DateUtils.formatChineseRelativeTime(msg.getMsgTime());
		timeView.setText(current);
		// Rows after the first compare formatted strings, not raw times, so consecutive messages
		// whose times format to the same text share one header and the later one hides its header.
		if (position > 0) {
			ImMessage previousMsg = adapter.getMessage(position - 1);
			String previous = DateUtils.formatChineseRelativeTime(previousMsg.getMsgTime());
			if (!current.equals(previous)) {
				timeView.setVisibility(View.VISIBLE);
				timeViewHeight = DensityUtil2.getViewHeight(timeView);
			} else {
				timeView.setVisibility(View.GONE);
			}
		}else {
			timeView.setVisibility(View.VISIBLE);
			timeViewHeight = DensityUtil2.getViewHeight(timeView);
		}

		View unreadView = ViewHolderUtils.findViewCached(convertView , R.id.layout_above_unread_msg) ;
		if (msg.isShowFirstUnread()) {
			unreadView.setVisibility(View.VISIBLE);
		}else {
			unreadView.setVisibility(View.GONE);
		}
		
		// Binding from here always passes false for execCallback.
		bindItem(position, convertView, parent, msg , false);
	}
	
	public abstract void bindItem(int position , View convertView , ViewGroup parentView , ImMessage data , boolean execCallback) ;

	/**
	 * Ignores position and adds the last measured header height to the bottom margin dimension.
	 */
	public int getSectionHeight(int position){
		return timeViewHeight + bottomMargin ;
	}
	/**
	 * Leaves an empty account and no contact, so the long-click listener would return false, and
	 * also detaches it; the position tag and click listener are untouched.
	 */
	protected void clearTags(View itemView) {
		if (itemView != null) {
			itemView.setTag(R.id.contact_tag_id, null);
			itemView.setTag(R.id.useraccount_tag_id, "");
			itemView.setOnLongClickListener(null);
		}
	}

	/**
	 * Clears any contact tag so a long press falls through to the account branch.
	 */
	protected void bindAccount(View itemView, String userAccount) {
		if (itemView != null) {
			itemView.setTag(R.id.contact_tag_id, null);
			itemView.setTag(R.id.useraccount_tag_id, userAccount);
			itemView.setOnLongClickListener(longClickListener);
		}
	}

	/**
	 * Empties the account tag so only the contact is reported on long press.
	 */
	protected void bindContact(View itemView, ChatContact contactMessage) {
		if (itemView != null) {
			itemView.setTag(R.id.contact_tag_id, contactMessage);
			itemView.setTag(R.id.useraccount_tag_id, "");
			itemView.setOnLongClickListener(longClickListener);
		}
	}

	/**
	 * Overwrites the account tag that bindAccount or bindContact may have set on the same view,
	 * since the click listener also reads it.
	 */
	protected void bindPosition(View itemView, String userAccount, int position) {
		if (itemView != null) {
			itemView.setTag(R.id.position_tag_id, position);
			itemView.setTag(R.id.useraccount_tag_id, userAccount);
			itemView.setOnClickListener(clickListener);
		}
	}
}
