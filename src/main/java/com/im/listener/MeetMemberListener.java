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

    /** The creator's dismiss request was answered, with success or failure. */
    void onDismissFinished();

    /** The current user was missing from the member list and has been added. */
    void onSelfMemberAdded();

    /** Another member became the sponsor. */
    void onSponsorChanged();

    /** The current user is marked online and publishing. */
    void onSelfOnline();

    /** A member other than the current user declined the meeting. */
    void onMemberRejected(EKMeetMember member);

    void onMembersAdded(List<EKMeetMember> members);

    void onMemberVideoRatioChanged(EKMeetMember member);

    void onMembersRemoved(List<EKMeetMember> members);

    void onMemberUpdated(EKMeetMember member);

    void onMembersDeleted(List<EKMeetMember> members);

    /** A member's speak permission (speakOpt) was changed. */
    void onMemberSpeakOptChanged(EKMeetMember member);

    /** The meeting was deleted while this side did not close it. */
    void onMeetingDeleted();

    /** The other side cut the call. */
    void onRemoteHangUp();

    /** The current user left or was removed from a video meeting. */
    void onSelfRemoved();

    /** The meeting details (title, creator, times) were fetched and stored. */
    void onMeetingInfoLoaded();
}
