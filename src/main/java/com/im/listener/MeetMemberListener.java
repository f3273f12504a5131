package com.im.listener;

import com.evtavia.javabean.EKMeetMember;

import java.util.List;

/**
 * Meeting room and member callbacks. onMembersDeleted reports members taken out of the member
 * list (kicked, or no longer on the server list); onMembersRemoved reports members who left and
 * stay listed as offline. Implementers must supply every method, plus the inherited
 * OnActionListener methods.
 */
public interface MeetMemberListener extends OnActionListener{

    void onJoin();

    void onLeave();

    void onMute();

    void onUnmute();

    void onMemberAdded(EKMeetMember member);

    void onMembersAdded(List<EKMeetMember> members);

    void onMemberVideoRatioChanged(EKMeetMember member);

    void onMembersRemoved(List<EKMeetMember> members);

    void onMemberUpdated(EKMeetMember member);

    void onMembersDeleted(List<EKMeetMember> members);

    void onMemberSpeaking(EKMeetMember member);

    void onRoomClosed();

    void onRoomOpened();

    void onSpeakingChanged();

    void onDisconnected();
}
