/*
 * Shows meeting members as cells with a head image, a name and a status icon; the current user's
 * cell shows an add-head image instead. getView reuses the cell layout, and bindView restyles
 * every child from the member at that position. bindView also tags the content view with the
 * member, so onClick and onLongClick can hand the member to the OnMemberClickListener. Set the
 * current user before the list binds, because each member is compared against it with equals.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.EKMeetMember;

import java.util.List;

public class MeetMemberAdapter extends BaseAdapter  implements View.OnClickListener ,View.OnLongClickListener{

	private Context context;
	private List<EKMeetMember> members;
    /**
     * While this is null no member matches it, so every offline member is shown grayed.
     */
    private EKMeetMember currentUser;

    private OnMemberClickListener listener;

	public MeetMemberAdapter(Context context, List<EKMeetMember> members) {
		super();
		this.context = context;
		this.members = members;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCurrentUser(EKMeetMember currentUser) {
        this.currentUser = currentUser;
    }

    @Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getMember(position);
	}
	
	public EKMeetMember getMember(int position) {
        // This method has no null check. The host calls getView only for positions below getCount,
        // so a null list never reaches here through binding.
        return members.get(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// A new cell is inflated only when no recycled one is passed in; a recycled cell is
			// restyled as is.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_meet_voice_item, null, false);
		}
		bindView(position, convertView);
		return convertView;
	}
	
	private void bindView(int position, View convertView) {
    	EKMeetMember member = getMember(position);
    	if(convertView != null) {
    		ImageView image_head=ViewHolderUtils.findViewCached(convertView, R.id.image_main_contact_head);
    		ImageView img_add_head=ViewHolderUtils.findViewCached(convertView, R.id.image_main_add_head);
            ImageView image_status=ViewHolderUtils.findViewCached(convertView, R.id.image_member_status);
    		TextView text_dis = ViewHolderUtils.findViewCached(convertView, R.id.text_main_contact_dis);

    		View contentView = ViewHolderUtils.findViewCached(convertView, R.id.layout_usercontent);

            // Heads are shown in grayscale (saturation 0) for members that are neither isOnline
            // nor the current user. The filter is cleared otherwise, because a recycled ImageView
            // keeps its previous filter.
            if(!member.isOnline() && !member.equals(currentUser)) {
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter  filter = new ColorMatrixColorFilter(cm);
				image_head.setColorFilter(filter);
            } else {
            	image_head.setColorFilter(null);
            }

            // The status icon shows only for online members who are not isSpeakOpt; offline
            // members always hide it.
            if(member.isOnline() && !member.isSpeakOpt()) {
                image_status.setVisibility(View.VISIBLE);
            } else {
                image_status.setVisibility(View.GONE);
            }

    		if(member != null) {
    			contentView.setTag(member);
    		
	    		// The current user's cell swaps image_head for img_add_head and shows only the
	    		// display name. Its long-click listener is cleared, so a recycled cell that
	    		// belonged to another member does not long-click as the current user.
	    		if(member.equals(currentUser)) {
                    img_add_head.setVisibility(View.VISIBLE);
                    image_head.setVisibility(View.GONE);

                    contentView.setOnClickListener(this);
                    contentView.setOnLongClickListener(null);

                    text_dis.setText(member.getDisplayName());
	    		} else {
                    img_add_head.setVisibility(View.GONE);
                    image_head.setVisibility(View.VISIBLE);

                    // Other members get both listeners, and member.bindView fills their head image
                    // and name.
                    contentView.setOnClickListener(this);
                    contentView.setOnLongClickListener(this);

                    member.bindView(image_head, text_dis);
	    		}
    		}
    	}
    	
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Tags that are not an EKMeetMember, and clicks while no listener is set, do nothing.
        if(tag != null && tag instanceof EKMeetMember && listener != null) {
            listener.onMemberClick((EKMeetMember)tag);
        }
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only cells of members other than the current user ever deliver onMemberLongClick.
     */
    public static interface OnMemberClickListener {
        void onMemberClick(EKMeetMember member);

        void onMemberLongClick(EKMeetMember member);
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if(tag != null && tag instanceof EKMeetMember && listener != null) {
            listener.onMemberLongClick((EKMeetMember)tag);
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same touch.
            return true;
        }
        return false;
    }
}
