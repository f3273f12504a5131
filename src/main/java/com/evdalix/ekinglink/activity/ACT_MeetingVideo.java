/*
 * Shows the meeting's video as a square grid inside userViewLayout, with the local camera in cell
 * 0 and remote members in the cells after it. Member callbacks and the long-press menu call
 * showMemberVideo, showMembersVideo and hideMemberVideo, which give each shown member a showIndex
 * counted from 1 and track the number of occupied cells in videoCount. After each change,
 * layoutVideoGrid rebuilds the placeholder and divider views and attaches member views, and
 * updateLayout then sizes and shows them. A double tap on a cell zooms it to fill the parent or
 * returns it to the grid through animated transitions, sharing zoomedIndex and animating as state.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.im.cache.ImErrorHelper;
import com.im.message.ChatMessageSender;
import com.im.message.MeetingInviter;
import com.im.message.MeetingManager;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议视频界面，以网格形式显示本地和成员的视频画面
 */
public class ACT_MeetingVideo extends ACT_MeetingVideoViewBase {

    /**
     * Number of occupied grid cells, counting the local view, which is why it starts at 1. It is
     * also the showIndex the next bound member receives, and the long-press menu and
     * showMembersVideo stop adding members once it reaches 9.
     */
    protected int videoCount = 1;
    /**
     * Gates automatic showing in onMembersAdded and onMemberUpdated. Members can still be shown by
     * hand from the long-press menu when it is false.
     */
    private boolean autoVideoOnEnter = true;//入会时是否自动开启视频
    /**
     * Cell currently shown full-size, or -1 while the grid is shown. Value 0 means the local view,
     * and any other value matches a member's showIndex.
     */
    private int zoomedIndex = -1;
    /**
     * True from the start of a zoom animation until its end callback runs. Double taps are ignored
     * while it is set, so two animations never overlap.
     */
    private boolean animating = false;
    /**
     * Placeholder and divider views added by layoutVideoGrid. They are removed and rebuilt on
     * every rebuild.
     */
    private List<View> videoViews = new ArrayList<>();


    @Override
    protected void onContentViewReady(View rootView) {

        // Loaded before the base setup runs, defaulting to true when the preference has never been
        // stored.
        this.autoVideoOnEnter = PreferenceUtil.getBooleanPref(this, "CONF_ENTER_AUTO_VIDEO", true);

        super.onContentViewReady(rootView);

        // With no meeting, the local view gets no gesture listener, so tapping and zooming stay
        // inactive.
        if (meeting == null) {
            return;
        }

        // The local view always uses cell index 0, which is the value updateLayout treats as
        // zooming the local view.
        localViewLayout.setOnTouchListener(new TouchGestureListener(this, 0, localViewLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the local preview surface. Any exception it throws is swallowed so the rest of
        // the screen still resumes.
        if (localSurfaceView != null) {
            try {
                localSurfaceView.onResume();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onMembersAdded(List<EKMeetMember> newMembers) {
        super.onMembersAdded(newMembers);
        // New members get a cell automatically only when the preference is on. Otherwise they wait
        // until someone picks the show item in the long-press menu.
        if (autoVideoOnEnter) {
            showMembersVideo(newMembers);
        }
    }

    @Override
    public void onMembersRemoved(List<EKMeetMember> leftMembers) {
        super.onMembersRemoved(leftMembers);
        // Only members that still hold a cell are hidden. Each hide shifts the indices after it
        // down by one and rebuilds the grid.
        if (leftMembers != null && !leftMembers.isEmpty()) {
            for (EKMeetMember leftMember : leftMembers) {
                if (leftMember.getShowIndex() != -1) {
                    hideMemberVideo(leftMember);
                }
            }
        }
    }

    @Override
    public void onMembersDeleted(List<EKMeetMember> changedMembers) {
        super.onMembersDeleted(changedMembers);
        // Deleted members are handled the same way as members who left: any that still hold a cell
        // free it.
        if (changedMembers != null && !changedMembers.isEmpty()) {
            for (EKMeetMember changedMember : changedMembers) {
                if (changedMember.getShowIndex() != -1) {
                    hideMemberVideo(changedMember);
                }
            }
        }
    }

    @Override
    public void onMemberVideoRatioChanged(EKMeetMember meetMember) {
        super.onMemberVideoRatioChanged(meetMember);
        // For a member who already has a cell, showMemberVideo only calls onAttach. The member
        // keeps its index and the grid is not rebuilt.
        if (meetMember.isPublish() && meetMember.getShowIndex() != -1) {
            showMemberVideo(meetMember);
        }
    }

    @Override
    public void onMemberUpdated(EKMeetMember meetMember) {
        super.onMemberUpdated(meetMember);
        // A member who stops publishing loses its cell. A member who starts publishing while not
        // shown gets a cell, but only when auto video is on.
        if ((!meetMember.isPublish() && meetMember.getShowIndex() != -1)) {
            hideMemberVideo(meetMember);
        } else if (autoVideoOnEnter && meetMember.isPublish() && meetMember.getShowIndex() == -1) {
            showMemberVideo(meetMember);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (memberAdapter != null) {
            EKMeetMember member = memberAdapter.getMember(position);
            // Long-pressing the current user's own entry falls through to the base handler.
            if (member != null && !UserSession.getCurrentUserAccount().equals(member.getAccount())) {
                //若是自己，则不参与处理
                List<String> items = new ArrayList<String>();
                // Show and hide are offered only for joined, publishing, internal members, which
                // are the same conditions showMemberVideo checks before binding.
                if (member.isJoined() && member.isPublish() && !member.isExternal()) {
                    if (member.getShowIndex() == -1) {
                        items.add(getString(R.string.meeting_show_member));
                    } else {
                        items.add(getString(R.string.meeting_hide_member));
                    }
                }
                // Only the meeting creator gets reinvite, which appears only for members who have
                // not joined, and delete.
                if (meeting.isCreator()) {
                    if (!member.isJoined()) {
                        items.add(getString(R.string.meeting_reinvite));
                    }
                    items.add(getString(R.string.meeting_delete_member));
                }
                // When no item applies, the base handler decides what the long press does.
                if (items.isEmpty()) {
                    return super.onItemLongClick(parent, view, position, id);
                }
                // The array is captured by the click handler, which maps the clicked position back
                // to the item text.
                String[] itemArray = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    itemArray[i] = items.get(i);
                }
                final CommonDialog dialog = new CommonDialog(this);
                dialog.showItemList(this, itemArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Items are identified by comparing their displayed text with the same
                        // string resources. If two resources had equal text, the first matching
                        // branch would win.
                        String item = itemArray[position];
                        if (item.equals(getString(R.string.meeting_show_member))) {
                            LifecycleTracker.reportEvent("\u663e\u793a\u89c6\u9891", "");
                            // Nine cells is the grid maximum, counting the local view.
                            if (videoCount < 9) {
                                // While a cell is zoomed, the zoom moves to the index the new
                                // member is about to take, which is the current videoCount. The
                                // rebuild that follows then shows the new member full-size.
                                if (zoomedIndex != -1) {
                                    zoomedIndex = videoCount;
                                }
                                showMemberVideo(member);
                            } else {
                                ToastHelper.getInstance().show(getString(R.string.meet_max_show_video, 10));
                            }
                            dialog.dismiss();
                        } else if (item.equals(getString(R.string.meeting_hide_member))) {
                            LifecycleTracker.reportEvent("\u53d6\u6d88\u89c6\u9891", "");
                            hideMemberVideo(member);
                            dialog.dismiss();
                        } else if (item.equals(getString(R.string.meeting_reinvite))) {
                            //重新邀请
                            List<EKMeetMember> members = new ArrayList<>();
                            // Reinvites only this member. The outcome is reported later by a toast
                            // or an error dialog, and the menu closes without waiting.
                            members.add(member);
                            meeting.inviteMembers(members, false, new MeetingInviter.InviteCallback() {
                                @Override
                                public void onSuccess(String desc) {
                                    ToastHelper.getInstance().show(getString(R.string.meeting_invite_success));
                                }

                                @Override
                                public void onFailure(ECError error, String desc) {
                                    ImErrorHelper.showError(ACT_MeetingVideo.this, desc, error);
                                }
                            });
                            dialog.dismiss();
                        } else if (item.equals(getString(R.string.meeting_delete_member))) {
                            LifecycleTracker.reportEvent("\u5220\u9664\u4f1a\u8bae\u6210\u5458", "");
                            // removeMember only sends the kick request, and the dialog closes
                            // before its result arrives.
                            removeMember(member);
                            dialog.dismiss();
                        }
                    }
                });
                // Shows a plain item list with no buttons, which can be dismissed by touching
                // outside it.
                dialog.setButtonsVisible(false);
                dialog.setCanceledOnTouchOutside(true);
                return true;
            }
        }
        // Reached when there is no adapter or the position maps to no member.
        return super.onItemLongClick(parent, view, position, id);
    }


    /**
     * 将成员从通话中移除
     */
    private boolean removeMember(final EKMeetMember member) {
        // Returns true once a kick request is sent, and false for a null member or the current
        // user. The kick's actual outcome arrives later in the listener.
        if (member != null && !UserSession.getCurrentUserAccount().equals(member.getAccount())) {
            //若是自己，则不参与处理
            meeting.removeMember(member, new MeetingManager.KickListener() {
                @Override
                public void onKickSuccess() {
                    // isJoined is read when the kick succeeds. The notification is sent only if
                    // the removed member is not joined at that moment.
                    if (!member.isJoined()) {
                        // 执行发送IM消息
                        List<EKMeetMember> list = meeting.getMembers();
                        // Each joined, internal member with contact type 0, apart from the current
                        // user, gets a meeting notification for this meeting.
                        for (EKMeetMember m : list) {
                            if (m.isJoined() && !m.isExternal() && m.getContactType() == 0) {
                                // 过滤自己
                                if (UserSession.getCurrentUserAccount().equals(m.getAccount())) {
                                    continue;
                                }
                                ChatMessageSender.getInstance().sendMeetingNotification(meeting.getMeetingId(), m.getAccount(),
                                        "2");
                            }
                        }
                    }
                }


                @Override
                public void onKickFailure(ECError error, String desc) {
                    // A failed kick shows an error dialog and leaves the video grid unchanged.
                    ImErrorHelper.showError(ACT_MeetingVideo.this, desc, error);
                }
            });
            return true;
        }
        return false;
    }

    protected void showMemberVideo(EKMeetMember member) {
        // Only internal members are matched against the current account, because external members
        // are rejected by the next check anyway.
        boolean isSelf = !member.isExternal() && UserSession.getCurrentUserAccount().equals(member.getAccount());
        // Members who are the current user, not joined, not publishing or external change nothing
        // in the grid, but the adapter is still refreshed.
        if (!isSelf && member.isJoined() && member.isPublish() && !member.isExternal()) {
            //若是自己，则不参与处理  正常没有自己在
            if (member.getShowIndex() != -1) {
                // A member who already has a cell keeps its index and only reattaches. No new cell
                // is assigned and no relayout happens.
                member.onAttach(this);
            } else {
                // The member takes cell videoCount, after which the count grows by one and the
                // grid is rebuilt for the new size. For example, with videoCount 4 the member gets
                // index 4, the count becomes 5, and the grid grows from 2x2 to 3x3.
                if (bindMemberVideo(member, videoCount)) {
                    videoCount++;
                    layoutVideoGrid();
                }
            }
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 为尚未显示视频的成员展示视频，最多展示9个
     *
     * @param meetMemberList 成员列表
     */
    public void showMembersVideo(List<EKMeetMember> meetMemberList) {
        // The grid already holds nine cells, so nothing more can be added.
        if (videoCount >= 9) {
            // 视频展示最多9个
            return;
        }
        List<EKMeetMember> list = new ArrayList<>();
        // Picks eligible members in list order, up to the number of free cells. For example, with
        // videoCount 6 there are 3 free cells, so at most the first 3 eligible members are taken.
        int remain = 9 - videoCount;
        if (remain > 0) {
            for (EKMeetMember member : meetMemberList) {
                boolean isSelf = !member.isExternal() && UserSession.getCurrentUserAccount().equals(member.getAccount());
                if (!isSelf && member.getShowIndex() == -1 && member.isJoined() && member.isPublish() && !member.isExternal()) {
                    list.add(member);
                    remain -= 1;
                    if (remain <= 0) {
                        break;
                    }
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            // Binds to consecutive indices starting at videoCount, then rebuilds the grid once for
            // the whole batch instead of once per member.
            int current = videoCount;
            for (EKMeetMember newMember : list) {
                if (bindMemberVideo(newMember, current)) {
                    current++;
                }
            }
            // The grid is rebuilt only if at least one member was actually bound.
            if (current != videoCount) {
                videoCount = current;
                layoutVideoGrid();
            }
        }
        // The adapter is refreshed even when no member was bound, so show and hide state in the
        // list stays current.
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏视频
     * 比如，成员离开，静音终端，或者成员选择不显示视频
     */
    protected boolean hideMemberVideo(EKMeetMember member) {
        // Returns false and changes nothing for a member without a cell.
        if (member.getShowIndex() != -1) {
            int memberIndex = member.getShowIndex();

            //-1表示无效的index
            member.setShowIndex(-1);

            // Stops the member's view and cancels its video request with the meeting manager
            // before the indices are renumbered.
            member.hideVideoAndClearName();
            MeetingManager.getInstance().cancelMemberVideoRequest(meeting.getMeetingId(), member.getSdkAccount());

            // Closes the gap left by the removed cell. For example, hiding index 2 when members
            // hold 1, 2, 3 and 4 leaves 1, 2 and 3, and videoCount drops from 5 to 4.
            for (EKMeetMember m : meeting.getMembers()) {
                if (m.getShowIndex() > memberIndex) {
                    m.setShowIndex(m.getShowIndex() - 1);
                }
            }
            videoCount--;
            // A zoom on the removed cell is cleared, so the rebuild below returns to the grid.
            if (zoomedIndex == memberIndex) {
                zoomedIndex = -1;
            }
            if (memberIndex != -1) {
                // Detaches the member's root view from whatever container holds it, so the rebuild
                // does not place it in a cell.
                View parent = member.getRootView();
                if (parent != null && parent.getParent() != null) {
                    ((ViewGroup) parent.getParent()).removeView(parent);
                }
            }
            // The rebuild also gives each remaining member view a fresh touch listener holding its
            // new index.
            layoutVideoGrid();
            memberAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    @Override
    protected void clearVideoPositions() {
        // Resets every shown member to having no cell and cancels its video request. videoCount
        // and the grid's placeholder views are not changed here.
        super.clearVideoPositions();

        List<EKMeetMember> members = meeting.getMembers();

        for (EKMeetMember member : members) {
            if (member.getShowIndex() != -1) {
                member.setShowIndex(-1);
                member.hideVideoAndClearName();
                MeetingManager.getInstance().cancelMemberVideoRequest(meeting.getMeetingId(), member.getSdkAccount());
            }
        }
    }

    /**
     * 绑定成员视频
     */
    protected boolean bindMemberVideo(EKMeetMember member, int indexPosition) {
        // Binds only a member without a cell and returns false otherwise, so callers do not count
        // that member as added.
        if (member.getShowIndex() == -1) {
            member.setShowIndex(indexPosition);
            member.initViews(this);

            // Video is requested into the member's surface using its SDK account, IP and port. The
            // frame listener ignores every frame change.
            SurfaceView surfaceView = member.getVideoView();
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
                MeetingManager.getInstance().requestMemberVideo(meeting.getMeetingId(), member.getSdkAccount(),
                        surfaceView, member.getIp(), member.getPort(), new ECMeetingManager.OnMemberVideoFrameChangedListener() {
                            @Override
                            public void onMemberVideoFrameChanged(boolean remove, ECError error, String name, String extra) {
                            }
                        });
            }

            TextView textView = member.getNameView();
            if (textView != null) {
                // Contact type 1 labels the cell from the local contact. With no contact found,
                // the member's phone is shown; a contact with an empty name shows its first
                // number; otherwise the contact name is shown.
                if (member.getContactType() == 1) {
                    // 设置显示手机号码
                    ContactItem item = member.loadContact(this);
                    if (item == null) {
                        textView.setText(member.getUserPhone());
                    } else if (TextUtils.isEmpty(item.getUserName())) {
                        textView.setText(item.getFirstUserNumber());
                    } else {
                        textView.setText(item.getUserName());
                    }
                } else {
                    // Other members' names load through AccountLoader. The pending name is shown
                    // first and the loaded user name replaces it, each written only if the view
                    // handed back is a TextView.
                    AccountLoader<String> loader = new AccountLoader<String>(this, member.getAccount(), "", textView);
                    loader.load(new AccountLoader.LoadCallback<String>() {
                        @Override
                        public void onLoaded(ChatContact user, View view, String tag) {
                            if (view instanceof TextView) {
                                ((TextView) view).setText(user.getUserName());
                            }
                        }

                        @Override
                        public void onPending(String pendingName, View view, String tag) {
                            if (view instanceof TextView) {
                                ((TextView) view).setText(pendingName);
                            }
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 将成员视频按方形网格排列，第0格为本地视频，空格用占位视图填充
     */
    public synchronized void layoutVideoGrid() {
        // With no occupied cells there is nothing to lay out.
        if (videoCount == 0) {
            return;
        }
        final ViewGroup parent = userViewLayout;

        // Placeholders and dividers from the previous run are removed first, so repeated rebuilds
        // do not stack copies of them.
        for (View view : videoViews) {
            parent.removeView(view);
        }
        videoViews.clear();

        // Detaches the views of members without a cell that are still left in a container, so
        // hidden members never stay on screen.
        for (EKMeetMember member : meeting.getMembers()) {
            if (member.getShowIndex() == -1) {
                View childView = member.getRootView();
                if (childView != null && childView.getParent() != null) {
                    ((ViewGroup) childView.getParent()).removeView(childView);
                }
            }
        }

        // 设置偏移间距
        final int margin = DensityUtil2.dip2px(this, 1.0f);//px

        // Before the parent has been measured, width falls back to the screen width and height
        // falls back to width, giving a square area.
        int parentWidth = parent.getWidth();
        if (parentWidth <= 0) {
            parentWidth = DensityUtil2.getScreenWidth(this);
        }
        int parentHeight = parent.getHeight();
        if (parentHeight <= 0) {
            parentHeight = parentWidth;
        }

        // The grid is always square. For videoCount 5, colNum = rowNum = ceil(sqrt(5)) = 3, so
        // cellCount is 9 and cells 1 to 8 are laid out here. Cell 0 is the local view, which is why
        // the loop starts at 1.
        int colNum = (int) Math.ceil(Math.sqrt(videoCount));
        int rowNum = (int) Math.ceil(Math.sqrt(videoCount));
        final int cellCount = colNum * rowNum;

        // Cell size after subtracting the gaps between cells. For example, parentWidth 1080 with a
        // 3 px margin and 3 columns gives (1080 - 2 * 3) / 3 = 358 px.
        int width = (parentWidth - (colNum - 1) * margin) / colNum;
        int height = (parentHeight - (rowNum - 1) * margin) / rowNum;

        for (int i = 1; i < cellCount; i++) {

            // Maps the cell number to a position. For example, cell 5 in a 3-column grid is row 1,
            // column 2.
            int rowIndex = i / colNum;
            int colIndex = i % colNum;

            boolean occupied = false;
            int childIndex = 0;
            // Linear search for the member whose showIndex equals this cell. When no member
            // matches, childIndex ends equal to the member count, which the placeholder check
            // below relies on.
            while (childIndex < meeting.getMembers().size()) {
                EKMeetMember cellMember = meeting.getMembers().get(childIndex);
                if (cellMember.getShowIndex() == i) {
                    occupied = true;
                    break;
                }
                childIndex++;
            }

            RelativeLayout.LayoutParams layoutParams = null;

            if (occupied) {
                EKMeetMember cellMember = meeting.getMembers().get(childIndex);
                View rootView;
                rootView = cellMember.getRootView();
                if (rootView != null) {
                    // A view is reparented only when it is not already a child here, because
                    // addView throws for a view that still has a parent.
                    if (rootView.getParent() != parent) {
                        if (rootView.getParent() != null) {
                            ((ViewGroup) rootView.getParent()).removeView(rootView);
                        }
                        parent.addView(rootView);
                    }
                    // The listener is rebuilt on every layout, so its captured index follows the
                    // renumbering done by hideMemberVideo.
                    rootView.setOnTouchListener(new TouchGestureListener(this, cellMember.getShowIndex(), rootView));
                }
            }

            // These params are built for every cell but applied only to placeholders here. Member
            // views get their params in updateLayout.
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = colIndex * width + colIndex * margin;
            layoutParams.topMargin = rowIndex * height + rowIndex * margin;

            // A cell with no member is filled with a placeholder view.
            if (childIndex >= meeting.getMembers().size()) {
                View newView = LayoutInflater.from(this).inflate(R.layout.conference_view_root, null);
                newView.setBackgroundColor(getResources().getColor(R.color.month_color));

                newView.setLayoutParams(layoutParams);
                // 先隐藏，等待需要显示的时候，再去将其可见化
                newView.setVisibility(View.GONE);
                videoViews.add(newView);
                parent.addView(newView, layoutParams);
            }
        }

        // Vertical dividers fill the margin-wide gap before column i. For example, with width 358
        // and margin 3, the first divider sits at 358, covering 358 to 361, where column 1 starts.
        for (int i = 1; i < colNum; i++) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(margin, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = i * width + (i - 1) * margin;
            View newView = new View(this);
            newView.setBackgroundColor(Color.BLACK);
            newView.setLayoutParams(layoutParams);
            newView.setVisibility(View.GONE);
            parent.addView(newView, layoutParams);
            videoViews.add(newView);
        }

        // Horizontal dividers follow the same rule using row height.
        for (int i = 1; i < rowNum; i++) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, margin);
            layoutParams.topMargin = i * height + (i - 1) * margin;
            View newView = new View(this);
            newView.setBackgroundColor(Color.BLACK);
            newView.setLayoutParams(layoutParams);
            newView.setVisibility(View.GONE);
            parent.addView(newView, layoutParams);
            videoViews.add(newView);
        }


        // The new views are still hidden at this point. updateLayout shows or hides them depending
        // on whether a cell is zoomed.
        updateLayout(true);

    }


    /**
     * The layout flag is read only while a member cell is zoomed. It decides whether that member's
     * view is given full-parent params.
     */
    public synchronized void updateLayout(boolean layout) {
        final ViewGroup parent = userViewLayout;
        int parentWidth = parent.getWidth();
        if (parentWidth <= 0) {
            parentWidth = DensityUtil2.getScreenWidth(this);
        }

        int parentHeight = parent.getHeight();
        if (parentHeight <= 0) {
            parentHeight = parentWidth;
        }

        // Grid mode: placeholders, dividers, the local view and every shown member are sized to
        // one cell and made visible.
        if (zoomedIndex == -1) {
            final int margin = DensityUtil2.dip2px(this, 1.0f);//px
            int colNum = (int) Math.ceil(Math.sqrt(videoCount));
            int rowNum = (int) Math.ceil(Math.sqrt(videoCount));
            int width = (parentWidth - (colNum - 1) * margin) / colNum;
            int height = (parentHeight - (rowNum - 1) * margin) / rowNum;
            for (View view : videoViews) {
                view.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = localViewLayout.getLayoutParams();
            // setLayoutParams requests a new layout pass, so it is skipped when the size already
            // matches.
            if (layoutParams.width != width || layoutParams.height != height) {
                layoutParams.width = width;
                layoutParams.height = height;
                localViewLayout.setLayoutParams(layoutParams);
            }
            localViewLayout.setVisibility(View.VISIBLE);

            for (EKMeetMember member : meeting.getMembers()) {
                if (member.getShowIndex() != -1) {
                    View rootView = member.getRootView();
                    if (rootView != null) {
                        // Uses the same index-to-cell mapping as layoutVideoGrid, so each member
                        // lands on the cell that was reserved for it.
                        int colIndex = member.getShowIndex() % colNum;
                        int rowIndex = member.getShowIndex() / colNum;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.leftMargin = colIndex * width + colIndex * margin;
                        params.topMargin = rowIndex * height + rowIndex * margin;
                        rootView.setLayoutParams(params);
                        member.showVideo();
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Zoom mode: placeholders and dividers are hidden, and only the zoomed cell stays
            // visible.
            for (View view : videoViews) {
                view.setVisibility(View.GONE);
            }
            // Index 0 zooms the local view to the full parent size. For any other index the local
            // view is hidden.
            if (zoomedIndex == 0) {
                ViewGroup.LayoutParams layoutParams = localViewLayout.getLayoutParams();
                if (layoutParams.width != parentWidth || layoutParams.height != parentHeight) {
                    layoutParams.width = parentWidth;
                    layoutParams.height = parentHeight;
                    localViewLayout.setLayoutParams(layoutParams);
                }
                localViewLayout.setVisibility(View.VISIBLE);
            } else {
                localViewLayout.setVisibility(View.GONE);
            }

            for (EKMeetMember member : meeting.getMembers()) {
                if (member.getShowIndex() != -1) {
                    View rootView = member.getRootView();
                    if (rootView != null) {
                        // Members other than the zoomed one stop showing video and are set to
                        // GONE.
                        if (zoomedIndex != member.getShowIndex()) {
                            member.hideVideo();
                            rootView.setVisibility(View.GONE);
                        } else {
                            // When the flag is false, the zoomed view keeps its current params.
                            // Both animation end callbacks pass true.
                            if (layout) {
                                RelativeLayout.LayoutParams layoutParams =
                                        new RelativeLayout.LayoutParams(parentWidth, parentHeight);
                                rootView.setLayoutParams(layoutParams);
                            }
                            member.showVideo();
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    }


    /**
     * Zoom-out animation: shrinks a full-size view by 1/colNum about its top-left corner and
     * slides it to the cell at index. For example, videoCount 4 gives colNum 2 and scale 0.5, and
     * index 3 is row 1, column 1, so the view moves by (width + margin, height + margin).
     */
    public void animateToGrid(final View view, final int index) {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Clears leftover transforms so the animation starts from the view's plain layout.
        ViewHelper.setScaleX(view, 1.0f);
        ViewHelper.setScaleY(view, 1.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setTranslationY(view, 0.0f);
        ViewHelper.setPivotX(view, 0.0f);
        ViewHelper.setPivotY(view, 0.0f);

        int colNum = (int) Math.ceil(Math.sqrt(videoCount));
        int rowNum = (int) Math.ceil(Math.sqrt(videoCount));
        // One scale serves both axes because the grid always has as many rows as columns.
        float scale = 1.0f / colNum;


        final ViewGroup parent = userViewLayout;
        int parentWidth = parent.getWidth();
        if (parentWidth <= 0) {
            parentWidth = DensityUtil2.getScreenWidth(this);
        }

        int parentHeight = parent.getHeight();
        if (parentHeight <= 0) {
            parentHeight = parentWidth;
        }

        final int margin = DensityUtil2.dip2px(this, 1.0f);//px

        int width = (parentWidth - (colNum - 1) * margin) / colNum;
        int height = (parentHeight - (rowNum - 1) * margin) / rowNum;

        int colIndex = index % colNum;
        int rowIndex = index / colNum;

        float x = colIndex * width + colIndex * margin;
        float y = rowIndex * height + rowIndex * margin;

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale),
                ObjectAnimator.ofFloat(view, "pivotX", 0, 0),
                ObjectAnimator.ofFloat(view, "pivotY", 0, 0),
                ObjectAnimator.ofFloat(view, "translationX", 0, x),
                ObjectAnimator.ofFloat(view, "translationY", 0, y));
        view.bringToFront();
        animatorSet.setDuration(300);
        // Blocks further double taps until the end callback clears this flag.
        animating = true;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // By this point onDoubleTap has already set zoomedIndex to -1, so the real grid
                // layout takes over. The transforms are then reset so the view is drawn from its
                // layout params alone.
                animating = false;
                updateLayout(true);
                ViewHelper.setScaleX(view, 1.0f);
                ViewHelper.setScaleY(view, 1.0f);
                ViewHelper.setTranslationX(view, 0.0f);
                ViewHelper.setTranslationY(view, 0.0f);
                ViewHelper.setPivotX(view, 0.0f);
                ViewHelper.setPivotY(view, 0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Zoom-in animation: scales a cell by colNum about its top-left corner and moves it to the
     * parent's origin, so a cell about parent/colNum in size grows to cover roughly the whole
     * parent.
     */
    public void blowUpView(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ViewHelper.setScaleX(view, 1.0f);
        ViewHelper.setScaleY(view, 1.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setTranslationY(view, 0.0f);
        ViewHelper.setPivotX(view, 0.0f);
        ViewHelper.setPivotY(view, 0.0f);

        int colNum = (int) Math.ceil(Math.sqrt(videoCount));
        float scale = colNum;

        // With the pivot at 0,0, translating by the negative of the view's left and top moves its
        // corner to the parent's origin.
        int x = -view.getLeft();
        int y = -view.getTop();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale),
                ObjectAnimator.ofFloat(view, "pivotX", 0, 0),
                ObjectAnimator.ofFloat(view, "pivotY", 0, 0),
                ObjectAnimator.ofFloat(view, "translationX", 0, x),
                ObjectAnimator.ofFloat(view, "translationY", 0, y));

        view.bringToFront();

        animatorSet.setDuration(300);
        animating = true;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // zoomedIndex now equals the tapped index, so updateLayout(true) gives that view
                // full-parent params and hides the other cells before the transforms are reset.
                updateLayout(true);
                ViewHelper.setScaleX(view, 1.0f);
                ViewHelper.setScaleY(view, 1.0f);
                ViewHelper.setTranslationX(view, 0.0f);
                ViewHelper.setTranslationY(view, 0.0f);
                ViewHelper.setPivotX(view, 0.0f);
                ViewHelper.setPivotY(view, 0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Runs with zoomedIndex still holding its previous value, because onDoubleTap assigns the
        // new value after this call returns. When that value is -1, this lays out the grid again
        // and the flag has no effect.
        updateLayout(false);
        animatorSet.start();
    }

    /**
     * Gesture handler for one cell. index is the cell index, 0 for the local view, and view is the
     * view that gets animated.
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;

        final int index;
        final View view;

        public TouchGestureListener(Context context, int index, View view) {
            gestureDetector = new GestureDetector(context, this);
            this.index = index;
            this.view = view;

        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector receive the rest of the gesture,
            // which it needs to recognise taps.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap fires only after a double tap has been ruled out, so toggling
            // the title never fires as part of a zoom.
            toggleTitle();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With only the local cell shown, or while an animation runs, the tap is consumed
            // without any action.
            if (videoCount <= 1 || animating) {
                return true;
            }

            LifecycleTracker.reportEvent("\u53cc\u51fb\u653e\u5927\u7f29\u5c0f", "");
            // Tapping the zoomed cell again returns it to the grid. Tapping an unzoomed cell zooms
            // it in.
            if (zoomedIndex == index) {
                // animate back to grid
                animateToGrid(view, index);
                zoomedIndex = -1;

            } else {
                // animate to full
                blowUpView(view);
                zoomedIndex = index;
            }

            return true;
        }


    }

    /**
     * Short taps on the member list do nothing on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
