package com.im.listener;

import com.evtavia.javabean.EKMeetMember;

import java.util.List;

/**
 * Meeting room and member callbacks. Each member event has a single and a list form, and
 * implementers must supply both, plus the inherited OnActionListener methods.
 */
public interface MeetMemberListener extends OnActionListener{

    void onJoin();

    void onLeave();

    void onMute();

    void onUnmute();

    void onMemberAdded(EKMeetMember member);

    void onMembersAdded(List<EKMeetMember> members);

    void onMemberRemoved(EKMeetMember member);

    void onMembersRemoved(List<EKMeetMember> members);

    void onMemberUpdated(EKMeetMember member);

    void onMembersUpdated(List<EKMeetMember> members);

    void onMemberSpeaking(EKMeetMember member);

    void onRoomClosed();

    void onRoomOpened();

    void onSpeakingChanged();

    void onDisconnected();
}
