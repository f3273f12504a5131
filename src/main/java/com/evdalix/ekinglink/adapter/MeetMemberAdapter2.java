/*
 * Feeds a RecyclerView with meeting members, where two sentinel accounts mark an "add" tile and a
 * "remove" tile among the real members. Binding picks each tile's icon, text and click handler by
 * its account. Every click goes to one OnMemberActionListener with the row position captured at
 * bind time. In editable mode rows use an edit layout, white names and a touch listener that
 * reports whether a gesture moved far enough to count as a swipe; read-only rows use a detail
 * layout and black names. The add tile shows the slots left, computed from maxCount and the count
 * kept by recountMembers.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evtavia.javabean.EKMeetMember;

import java.util.List;

/**
 * 会议成员列表适配器.
 */
public class MeetMemberAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<EKMeetMember> members;
    private boolean readOnly;
    private OnMemberActionListener listener;
    /**
     * memberCount counts real members only and changes only in recountMembers; maxCount comes from
     * setMaxCount and stays 0 until it is set.
     */
    private int memberCount = 0;
    private int maxCount = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createMemberViewHolder(parent, viewType);
    }

    public MeetMemberAdapter2(Context ctx, List<EKMeetMember> members, boolean readOnly) {
        this.context = ctx;
        this.members = members;
        // Counting here means the add tile's remaining number is ready for the first bind.
        recountMembers();
        this.readOnly = readOnly;
    }

    public void setListener(OnMemberActionListener l) {
        this.listener = l;
    }


    /**
     * readOnly alone picks the layout for every holder created; the type argument plays no part.
     */
    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int type) {
        View view;
        if (!readOnly) {
            view = LayoutInflater.from(context).inflate(R.layout.item_create_group_member, parent, false);
            view.setOnTouchListener(new View.OnTouchListener() {
                // Per-view gesture state: the touch-down point and the largest horizontal and
                // vertical distance reached since then.
                private float downX = 0;
                private float downY = 0;
                private float maxDeltaX = 0;
                private float maxDeltaY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 移动距离达到 50 视为滑动
                        if (maxDeltaX < 50 && maxDeltaY < 50) {
                            // The result goes into the adapter-wide swiped field, which all rows
                            // share. Example: moving 30 across and 60 down is a swipe, because one
                            // axis reached 50.
                            swiped = false;
                        } else {
                            swiped = true;
                        }

                        if (listener != null) {
                            listener.onSwipeChanged(swiped);
                        }

                        // Resetting keeps the next gesture from inheriting this gesture's largest
                        // distance.
                        downX = 0;
                        downY = 0;
                        maxDeltaX = 0;
                        maxDeltaY = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Only the largest distance counts, so moving 60 to the right and back
                        // again still reports a swipe.
                        maxDeltaX = Math.max(maxDeltaX, Math.abs(event.getX() - downX));
                        maxDeltaY = Math.max(maxDeltaY, Math.abs(event.getY() - downY));
                    }
                    // Returning false leaves the event unconsumed, so the row's click listener
                    // still receives taps.
                    return false;
                }
            });
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_phone_record_detail, parent, false);
        }
        return new MemberViewHolder(view);
    }

    /**
     * Returns without touching the holder when the entry is null.
     */
    public void bindMember(MemberViewHolder holder, final int position) {
        EKSuperUser member = members.get(position);
        if (member == null)
            return;

        // Sentinel tiles never show the delete badge and never go through bindView.
        if ("__ADDMEMBER_ACCOUNT".equals(member.getAccount())) {
            holder.itemView.setOnClickListener(new AddMemberClickListener());
            holder.avatarView.setImageResource(R.drawable.icon_addmember);
            holder.deleteView.setVisibility(View.GONE);
            // Example: with maxCount 9 and 3 real members, the tile shows 6.
            holder.nameView.setText(context.getString(R.string.doudouphone_add_with_num, maxCount - memberCount));
        } else if ("__DELETEMEMBER_ACCOUNT".equals(member.getAccount())) {
            holder.itemView.setOnClickListener(new DeleteItemClickListener(position));
            holder.avatarView.setImageResource(R.drawable.icon_deleteedit);
            holder.nameView.setText(context.getResources().getString(R.string.doudouphone_remove));
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.itemView.setOnClickListener(new ItemClickListener(position));
            // The badge appears only in delete mode, and never on the signed-in user's own row.
            if (deletable && !member.getAccount().equals(UserSession.getCurrentUserAccount())) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            // The listener is attached even when the badge is GONE; a GONE view receives no taps.
            holder.deleteView.setOnClickListener(new RemoveMemberClickListener(position));
            member.bindView(holder.avatarView, holder.nameView);
        }

        if (!readOnly) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    private boolean deletable = false;
    private boolean swiped = false;

    /**
     * Changes only rows bound after the call; rows already on screen keep their badges until they
     * are rebound.
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean getDeletable() {
        return this.deletable;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Looks up the avatar, delete badge and name views once per created row; both row layouts must
     * contain these three ids.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView deleteView;
        private TextView nameView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (CompositionAvatarView) itemView.findViewById(R.id.image_userhead);
            this.deleteView = (CompositionAvatarView) itemView.findViewById(R.id.image_delete);
            this.nameView = (TextView) itemView.findViewById(R.id.text_name);
        }
    }

    private float touchDownX = 0;
    private float touchDownY = 0;
    private float touchMoveX = 0;
    private float touchMoveY = 0;

    /**
     * Counts entries whose account is neither sentinel, so [member, member, add, remove] gives 2.
     * Call it again after the list changes, or the add tile shows a stale number.
     */
    public void recountMembers() {
        this.memberCount = 0;
        for (EKMeetMember member : members) {
            if (!"__ADDMEMBER_ACCOUNT".equals(member.getAccount()) && !"__DELETEMEMBER_ACCOUNT".equals(member.getAccount())) {
                this.memberCount++;
            }
        }
    }

    /**
     * Every position passed to these callbacks is the adapter position at bind time.
     */
    public interface OnMemberActionListener {
        void onAddMember();

        void onDeleteMember(int position);

        void onItemClick(int position);

        void onRemoveMember(int position);

        void onSwipeChanged(boolean swiped);
    }

    private class AddMemberClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddMember();
            }
        }
    }

    private class DeleteItemClickListener implements View.OnClickListener {
        int position;

        public DeleteItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDeleteMember(position);
            }
        }
    }

    private class RemoveMemberClickListener implements View.OnClickListener {
        int position;

        public RemoveMemberClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRemoveMember(position);
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
