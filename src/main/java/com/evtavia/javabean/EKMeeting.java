/*
 * Models one multi-party voice or video meeting on the client. It tracks the meeting's server-side
 * details, its call state with the voice/video SDK, and a local member list that is kept in step
 * with both. Server requests (fetchMeetingInfo, fetchServerMembers) pass parsed members through
 * MembersSyncTask. SDK events (call status, join, exit, reject, remove, forbid, frame and ratio
 * messages) update the same list through syncMembers, removeMembers and findMember, which resolve
 * SDK identities to local members. Changes are reported to the inherited listeners that are
 * MeetMemberListener, and the lock object keeps the SDK callbacks and the background merge from
 * rebuilding the list at the same time. An outgoing meeting usually goes createOutgoingMeeting,
 * start, onCallAnswered, loadMembers; an incoming one goes createIncomingMeeting, acceptCall, then
 * onEventCallStatusChange reaching ECCALL_ANSWERED, which runs onCallAnswered.
 */
package com.evtavia.javabean;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evdalix.ekinglink.meeting.data.NamedItem;
import com.evdalix.ekinglink.meeting.parser.MeetingInfoParser;
import com.evdalix.ekinglink.meeting.parser.MeetingMemberParser;
import com.evdalix.ekinglink.meeting.parser.MeetingResultParser;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.CallErrorMessages;
import com.im.cache.ImConfig;
import com.im.cache.ImErrorHelper;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.im.listener.MeetMemberListener;
import com.im.listener.OnActionListener;
import com.im.message.MeetingInviter;
import com.im.message.MeetingManager;
import com.im.message.MessageUtils;
import com.im.message.VoipCallManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.ECVideoMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingVideoFrameActionMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable, so the whole meeting, member list included, can be handed between components; the
 * Parcel constructor lists which fields survive the trip.
 */
public class EKMeeting extends CallSessionBase implements Parcelable {

    /**
     * Held by the SDK message handlers, the member query callback, MembersSyncTask's background
     * merge and the local member changes (invite, kick, stale removal), so these do not rebuild
     * the member list concurrently.
     */
    private final Object lock = new Object();
    /**
     * Server-side meeting id, sent as MtId in requests. While it is empty or null, the meeting is
     * known only by confId, and fetchMeetingInfo then looks it up by ConfId and Creator instead.
     */
    private String meetingId;
    private String title = "";
    private String description = "";
    private String creator = "";

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * "0" marks a scheduled meeting. isInstant treats any other value, null included, as instant,
     * and createOutgoingMeeting writes "1" for an instant meeting.
     */
    private String instantFlag = "0";
    private MeetingStatus kind = MeetingStatus.NORMAL;
    /**
     * SDK conference number. Incoming SDK meeting messages with a different meeting number are
     * dropped, and member queries, self frame publishing and the voice sponsor removal all address
     * the conference by it.
     */
    private String confId = "";
    /**
     * Only createIncomingMeeting sets EC_INCOMING. The direction decides whether loadMembers
     * fetches from the server first, whether start proceeds for non-creators, and whether exitCall
     * goes through VoipCallManager or the SDK meeting manager.
     */
    private ECVoIPCallManager.ECCallDirect callDirection = ECVoIPCallManager.ECCallDirect.EC_OUTGOING;
    private ECMeetingManager.ECMeetingType meetingType = ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO;
    /**
     * Shared member list, changed from SDK callbacks, the background merge and UI-driven actions;
     * getMembers hands out this same list, not a copy.
     */
    private List<EKMeetMember> members = new ArrayList<>();
    private String externalXml = "";
    private String groupId = "";
    private String callId = "";
    private String callerAccount = "";
    /**
     * Last call state taken from onEventCallStatusChange. isTerminated and exitCall compare
     * ordinals, so the declaration order of ECCallState matters here.
     */
    private ECVoIPCallManager.ECCallState callState = ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING;
    /**
     * Set to ACCEPT by onCallAnswered and to REJECT by rejectCall and handleRemoteCut. REJECT
     * makes isTerminated true and makes handleMeetingDeleted ignore deletes when the current user
     * is the creator.
     */
    private AcceptState answerState = AcceptState.WAITACCEPT;
    /**
     * Set when the meeting is ended locally. The delete, cut, exit and removal handlers notify
     * listeners only while it is still false, so each of those final events is sent at most once.
     */
    private boolean finished = false;
    /**
     * Derived by setMeetingType. It picks between calling end() directly and notifying listeners
     * when self exits or is removed, and it selects the hang-up path.
     */
    private boolean voiceOnly = false;
    /**
     * True while this client is dismissing the meeting or removing the sponsor during a voice
     * hang-up. During that time a delete message only calls end() instead of reporting
     * onMeetingDeleted.
     */
    private boolean closing = false;
    /**
     * Cached sponsor, normally a reference to an entry of members. updateSponsor and
     * ensureSelfMember fire onSponsorChanged only when this reference changes.
     */
    private EKMeetMember sponsor;

    /**
     * Only stored and read through its accessors here, and not parceled, so a parceled copy always
     * starts with true.
     */
    private boolean autoConnect = true;

    public EKMeeting() {
        super();
        // A new meeting starts out created by the current user; createIncomingMeeting overwrites
        // the creator afterwards with the caller or with an empty string.
        setCreator(UserSession.getCurrentUserAccount());
        startTime = System.currentTimeMillis();
        // Default end is 1,800,000 ms after creation, that is 30 minutes.
        endTime = startTime + 1800000;
    }

    public String getExternalXml() {
        return externalXml;
    }

    public void setExternalXml(String externalXml) {
        // Null is stored as an empty string, so getExternalXml never returns null.
        if (externalXml == null) {
            this.externalXml = "";
        } else {
            this.externalXml = externalXml;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        // Same null-to-empty rule; chooseMembers and chooseMembersToAdd treat an empty group id as
        // no group and skip the group picker.
        if (groupId == null) {
            this.groupId = "";
        } else {
            this.groupId = groupId;
        }
    }

    /**
     * Returns the title as set, or an empty string if no title is set.
     */
    public String getTitleOrEmpty() {
        // TextUtils.isEmpty covers null as well as "", so a null title also comes back as "".
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title;
    }

    public void setTitle(String title) {
        // Stored as given, null included; getTitleOrEmpty and getDisplayTitle both absorb a null
        // title.
        this.title = title;
    }

    /**
     * @return 获取有效的标题，当没有设置标题时，返回系统默认的标题字符串
     */
    public String getDisplayTitle() {
        // The fallback depends only on meetingType. MEETING_MULTI_VOICE gets the voice label;
        // video, any other type, and a null type all get the video label.
        if (TextUtils.isEmpty(title)) {
            if (meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
                return MainApplication.getInstance().getString(R.string.conference_create_type_voice);
            }
            return MainApplication.getInstance().getString(R.string.conference_create_type_video);
        }
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setInstantFlag(String instantFlag) {
        this.instantFlag = instantFlag;
    }

    public String getInstantFlag() {
        return instantFlag;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setKind(MeetingStatus kind) {
        this.kind = kind;
    }

    public MeetingStatus getKind() {
        return kind;
    }

    public boolean isCreator() {
        // Compares the session account against creator with equals, so a null creator gives false.
        return UserSession.getCurrentUserAccount().equals(this.creator);
    }

    public void setMeetingType(ECMeetingManager.ECMeetingType meetingType) {
        this.meetingType = meetingType;
        // Keeps voiceOnly in step with the type. Only MEETING_MULTI_VOICE is voice-only, so null
        // or any other type counts as video. The Parcel constructor assigns meetingType directly
        // and restores voiceOnly on its own.
        if (this.meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            this.voiceOnly = true;
        } else {
            this.voiceOnly = false;
        }
    }

    public static EKMeeting createOutgoingMeeting(ECMeetingManager.ECMeetingType type, boolean instant) {
        EKMeeting meeting = new EKMeeting();
        meeting.setMeetingType(type);
        meeting.callDirection = ECVoIPCallManager.ECCallDirect.EC_OUTGOING;
        meeting.setInstantFlag(instant ? "1" : "0");
        // Adds the current user as SPONSOR, which also caches them as sponsor; the constructor has
        // already made them creator.
        meeting.ensureSelfMember(ECMeetingMember.Type.SPONSOR);
        return meeting;
    }

    public static EKMeeting createIncomingMeeting(ECMeetingManager.ECMeetingType type, String callId, String confId, String callerAccount, String callerPhone) {
        EKMeeting meeting = new EKMeeting();
        meeting.setMeetingType(type);
        // confId identifies the call on the SDK side. meetingId stays unset, so fetchMeetingInfo
        // will look the meeting up by ConfId and Creator.
        meeting.confId = confId;
        meeting.callDirection = ECVoIPCallManager.ECCallDirect.EC_INCOMING;
        meeting.callId = callId;
        meeting.callerAccount = callerAccount;
        // Self is added as PARTICIPANT before the caller, so self comes first in members.
        meeting.ensureSelfMember(ECMeetingMember.Type.PARTICIPANT);
        if (!TextUtils.isEmpty(callerAccount)) {
            // The raw caller account is passed through MessageUtils.decodeKey, and that result
            // becomes both the creator and the sponsor entry's account; callerAccount keeps the
            // raw value.
            String account = MessageUtils.decodeKey(callerAccount);
            meeting.setCreator(account);
            // The trailing 0 is the contact type that ensureSelfMember, markSelfOnline and
            // chooseMembersToAdd test for. The caller starts offline, not joined and not
            // publishing until SDK messages say otherwise.
            EKMeetMember sponsor = new EKMeetMember(account, callerPhone, account, 0);
            sponsor.setJoined(false);
            sponsor.setPublish(false);
            sponsor.setOnline(false);
            sponsor.setUserType(ECMeetingMember.Type.SPONSOR);
            meeting.getMembers().add(sponsor);
            // The caller entry is SPONSOR and matches the creator, so updateSponsor caches it and
            // fires onSponsorChanged.
            meeting.updateSponsor();
        } else {
            // Without a caller account, the creator set by the constructor is cleared rather than
            // left as the current user.
            meeting.setCreator("");
        }
        return meeting;
    }

    /**
     * @return {@code true}, 即时会议;<br>
     * {@code false}, 预约会议
     */
    public boolean isInstant() {
        // Any value other than "0", null included, counts as instant.
        return !"0".equals(instantFlag);
    }

    public void refresh() {
        // Only re-runs sponsor detection against the current member list.
        updateSponsor();
    }

    public void updateSponsor() {
        // First pass promotes every member whose account equals the creator to SPONSOR. When the
        // creator is empty, nothing is promoted.
        if (!TextUtils.isEmpty(getCreator())) {
            for (EKMeetMember member : members) {
                if (getCreator().equals(member.getAccount())) {
                    member.setUserType(ECMeetingMember.Type.SPONSOR);
                }
            }
        }

        // Second pass caches the first SPONSOR in list order and stops there. Listeners hear
        // onSponsorChanged only when that member is not equal to the cached one. If no member is
        // SPONSOR, the old cached sponsor is kept.
        for (EKMeetMember member : members) {
            if (member.getUserType() == ECMeetingMember.Type.SPONSOR) {
                if (!member.equals(sponsor)) {
                    sponsor = member;
                    for (OnActionListener listener : listeners) {
                        if (listener instanceof MeetMemberListener) {
                            MeetMemberListener memberListener = (MeetMemberListener) listener;
                            memberListener.onSponsorChanged();
                        }
                    }
                }
                break;
            }
        }
    }

    public EKMeetMember getSponsor() {
        return sponsor;
    }

    public boolean isVoiceOnly() {
        return voiceOnly;
    }

    public ECMeetingManager.ECMeetingType getMeetingType() {
        return meetingType;
    }

    public String getCallId() {
        return callId;
    }

    public ECVoIPCallManager.ECCallDirect getCallDirection() {
        return callDirection;
    }

    /**
     * outgoing meeting should also return true
     */
    public boolean isOutgoingOrAccepted() {
        // An incoming meeting qualifies only after onCallAnswered has set ACCEPT; while the answer
        // is still waiting or was rejected, the result is false.
        return getCallDirection() == ECVoIPCallManager.ECCallDirect.EC_OUTGOING || answerState == AcceptState.ACCEPT;
    }

    public boolean isTerminated() {
        // Three independent ways for the meeting to be over: a local finish, a call state at or
        // past ECCALL_RELEASED in enum order, or a rejected answer.
        return finished
                || callState.ordinal() >= ECVoIPCallManager.ECCallState.ECCALL_RELEASED.ordinal()
                || answerState == AcceptState.REJECT;
    }

    public String getConfId() {
        return confId;
    }

    public String getCallerAccount() {
        return callerAccount;
    }

    public List<EKMeetMember> getMembers() {
        // Returns the live list itself, so additions made through it, as createIncomingMeeting
        // does, bypass lock and listeners.
        return members;
    }

    public static final Creator<EKMeeting> CREATOR = new Creator<EKMeeting>() {
        @Override
        public EKMeeting createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads in writeToParcel's order.
            return new EKMeeting(source);
        }

        @Override
        public EKMeeting[] newArray(int size) {
            return new EKMeeting[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them. Enums travel as ordinals
     * with -1 for null, so the enum declarations must match on both sides. externalXml,
     * groupId and autoConnect are not parceled, so a copy gets their field defaults ("", ""
     * and true).
     */
    protected EKMeeting(Parcel in) {
        this.meetingId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.creator = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.instantFlag = in.readString();

        int tmpKind = in.readInt();
        this.kind = tmpKind == -1 ? null : MeetingStatus.values()[tmpKind];
        this.confId = in.readString();

        int tmpCallDirection = in.readInt();
        this.callDirection = tmpCallDirection == -1 ? null : ECVoIPCallManager.ECCallDirect.values()[tmpCallDirection];

        int tmpMeetingType = in.readInt();
        this.meetingType = tmpMeetingType == -1 ? null : ECMeetingManager.ECMeetingType.values()[tmpMeetingType];
        // createTypedArrayList rebuilds new EKMeetMember objects, and sponsor is read below as its
        // own object. After unparceling, sponsor is therefore a separate instance from its entry
        // in members, and updateSponsor's equals check decides whether onSponsorChanged fires.
        this.members = in.createTypedArrayList(EKMeetMember.CREATOR);
        this.callId = in.readString();
        this.callerAccount = in.readString();
        this.sponsor = in.readParcelable(EKMeetMember.class.getClassLoader());

        int tmpCallState = in.readInt();
        this.callState = tmpCallState == -1 ? null : ECVoIPCallManager.ECCallState.values()[tmpCallState];

        int tmpAnswerState = in.readInt();
        this.answerState = tmpAnswerState == -1 ? null : AcceptState.values()[tmpAnswerState];
        // Booleans travel as one byte each, 1 for true and 0 for false.
        this.finished = in.readByte() != 0;
        this.voiceOnly = in.readByte() != 0;
        this.closing = in.readByte() != 0;
    }


    /**
     * answerState is set before loadMembers() so isOutgoingOrAccepted already holds during member
     * loading. Video meetings also publish their own frame. The superclass runs last.
     */
    @Override
    protected void onCallAnswered() {
        answerState = AcceptState.ACCEPT;
        loadMembers();

        if (meetingType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
            MeetingManager mm = MeetingManager.getInstance();
            // A null listener is passed, so the outcome of publishing the own frame is not
            // observed here.
            mm.publishSelfVideoFrame(confId, (ECMeetingManager.OnSelfVideoFrameChangedListener) null);
        }
        super.onCallAnswered();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field. A new field has to
        // be written and read at the same position on both sides.
        dest.writeString(this.meetingId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.creator);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.instantFlag);
        // Enums are written as ordinals with -1 for null, so reordering any of these enums changes
        // what a stored ordinal reads back as.
        dest.writeInt(this.kind == null ? -1 : this.kind.ordinal());
        dest.writeString(this.confId);
        dest.writeInt(this.callDirection == null ? -1 : this.callDirection.ordinal());
        dest.writeInt(this.meetingType == null ? -1 : this.meetingType.ordinal());
        // Members go out as a typed list and the sponsor again on its own, so the sponsor's data
        // appears twice in the parcel.
        dest.writeTypedList(this.members);
        dest.writeString(this.callId);
        dest.writeString(this.callerAccount);
        dest.writeParcelable(this.sponsor, flags);
        dest.writeInt(this.callState == null ? -1 : this.callState.ordinal());
        dest.writeInt(this.answerState == null ? -1 : this.answerState.ordinal());
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voiceOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.closing ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void fetchMeetingInfo() {
        NetRequest request;
        // Without a meetingId, as for a fresh incoming meeting, the lookup goes by ConfId and
        // Creator; otherwise it goes by MtId alone.
        if (TextUtils.isEmpty(meetingId)) {
            String[] keys = new String[]{"ConfId", "Creator"};
            String[] values = new String[]{confId, creator};
            request = NetRequest.create("GetAPersoinIncomingMeetingInfo")
                    .addParams(keys, values);
        } else {
            String[] keys = new String[]{"MtId"};
            String[] values = new String[]{meetingId};
            request = NetRequest.create("GetIncomingMeetingInfo")
                    .addParams(keys, values);
        }
        // Asynchronous: the listener runs later, so the fields below change after this method has
        // returned.
        request.executeAsync(MainApplication.getInstance(), new MessageListener() {
            @Override
            public void onMessage(String resp) {
                if (!TextUtils.isEmpty(resp)) {
                    // An Errorcode tag other than "0" aborts silently, while a response with no
                    // Errorcode tag at all is still parsed.
                    String errorCode = DeviceUtils.extractTag(resp, "Errorcode");
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (!errorCode.equals("0")) {
                            return;
                        }
                    }
                    MeetingInfoParser parser = new MeetingInfoParser(MainApplication.getInstance(), new SoapRequest());
                    parser.parse(resp);
                    // parser.current holds the parsed meeting as a separate EKMeeting. If it is
                    // null, nothing here changes and listeners hear nothing.
                    EKMeeting method = parser.current;
                    if (method != null) {
                        // meetingId is overwritten unconditionally, but confId only when the
                        // server sent one, so an incoming meeting keeps its SDK conference number.
                        setMeetingId(method.getMeetingId());
                        if (!TextUtils.isEmpty(method.getConfId())) {
                            setConfId(method.getConfId());
                        }
                        // setMeetingType also recomputes voiceOnly from the server's type.
                        setMeetingType(method.getMeetingType());
                        setCreator(method.getCreator());
                        // Takes the parsed display title, so an untitled server meeting gets the
                        // localized default label stored as its title.
                        setTitle(method.getDisplayTitle());
                        setDescription(method.getDescription());
                        setStartTime(method.getStartTime());
                        setEndTime(method.getEndTime());
                        setInstantFlag(method.getInstantFlag());
                        setKind(method.getKind());
                        // Members merge on a background thread. onMeetingInfoLoaded below is sent
                        // without waiting for that merge, so listeners may still see the old
                        // member list.
                        new MembersSyncTask(null).execute(method.getMembers());
                        for (OnActionListener listener : listeners) {
                            if (listener instanceof MeetMemberListener) {
                                MeetMemberListener memberListener = (MeetMemberListener) listener;
                                memberListener.onMeetingInfoLoaded();
                            }
                        }
                    }
                }
            }

            // Transport events are ignored, so no listener learns that the lookup failed.
            @Override
            public void onEvent(String s, String s1, String s2) {
            }
        });
    }

    /**
     * Fetches the server member list by MtId and merges it through
     * MembersSyncTask. callback fires after the merge, or directly on a transport event. It does
     * not fire for an empty response, a non-zero Errorcode, or a null parsed list.
     */
    public void fetchServerMembers(final DoneCallback callback) {
        String[] keys = new String[]{"MtId"};
        // createIncomingMeeting leaves meetingId unset, so for incoming meetings this relies on
        // setMeetingId or fetchMeetingInfo having run first.
        String[] values = new String[]{meetingId};
        NetRequest.create("GetMeetingMemberList")
                .addParams(keys, values)
                .executeAsync(MainApplication.getInstance(), new MessageListener() {
                    @Override
                    public void onMessage(String resp) {
                        if (!TextUtils.isEmpty(resp)) {
                            String errorCode = DeviceUtils.extractTag(resp, "Errorcode");
                            if (!TextUtils.isEmpty(errorCode)) {
                                if (!errorCode.equals("0")) {
                                    return;
                                }
                            }
                            MeetingMemberParser parser = new MeetingMemberParser(MainApplication.getInstance(), new SoapRequest());
                            parser.parse(resp);
                            ArrayList<EKMeetMember> list = parser.getList();
                            if (list != null) {
                                // The merge and then the callback run through MembersSyncTask, so
                                // the callback arrives on the main thread after any
                                // onMembersAdded.
                                new MembersSyncTask(callback).execute(list);
                            }
                        }
                    }

                    @Override
                    public void onEvent(String s, String s1, String s2) {
                        // A transport failure still releases the callback, so chained work such as
                        // loadMembers' SDK query or a syncMembers retry continues.
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
    }

    public void start() {
        // For the creator, a voice meeting goes straight to onCallAnswered, while a video meeting
        // first marks self online as SPONSOR. A non-creator proceeds only for an outgoing meeting;
        // an incoming one waits for acceptCall and the answered state event.
        if (isCreator()) {
            if (voiceOnly) {
                onCallAnswered();
            } else {
                markSelfOnline(ECMeetingMember.Type.SPONSOR);
                onCallAnswered();
            }
        } else {
            if (callDirection == ECVoIPCallManager.ECCallDirect.EC_OUTGOING) {
                onCallAnswered();
            }
        }
    }

    public void loadMembers() {
        // Incoming meetings refresh the server list first so SDK entries can be matched to known
        // members, and the SDK query runs from that fetch's callback. If the fetch ends without
        // calling back (empty response, non-zero Errorcode or null list), the SDK query does not
        // run. Outgoing meetings query the SDK at once.
        if (callDirection == ECVoIPCallManager.ECCallDirect.EC_INCOMING) {
            fetchServerMembers(new DoneCallback() {
                @Override
                public void onDone() {
                    queryMeetingMembers();
                }
            });
        } else {
            queryMeetingMembers();
        }
    }

    /**
     * Does nothing without a call id. Otherwise it calls acceptCall and marks self online as
     * PARTICIPANT.
     */
    public void acceptCall() {
        if (!TextUtils.isEmpty(callId)) {
            VoipCallManager.getInstance().acceptCall(callId);
            // Marks self publishing and online locally without waiting for the SDK to report the
            // call as answered.
            markSelfOnline(ECMeetingMember.Type.PARTICIPANT);
        }
    }

    public void rejectCall() {
        if (!TextUtils.isEmpty(callId)) {
            VoipCallManager.getInstance().rejectCall(callId);
        }
        // REJECT and end() happen even without a call id, so the meeting still closes locally and
        // isTerminated turns true.
        answerState = AcceptState.REJECT;
        end();
    }

    public void endLocally() {
        // The finished check makes repeated calls harmless. For example, the FAILED branch of
        // onEventCallStatusChange calls exitCall, which already sets finished, so its following
        // endLocally does nothing.
        if (!finished) {
            setFinished(true);
            end();
        }
    }

    public void exitCall() {
        try {
            // An incoming call is rejected while its state ordinal is below ECCALL_ANSWERED and
            // released after that. An outgoing meeting is left through the SDK meeting manager by
            // meeting type.
            if (callDirection == ECVoIPCallManager.ECCallDirect.EC_INCOMING) {
                if (callState.ordinal() < ECVoIPCallManager.ECCallState.ECCALL_ANSWERED.ordinal()) {
                    VoipCallManager.getInstance().rejectCall(callId);
                    setFinished(true);
                } else {
                    VoipCallManager.getInstance().releaseCall(callId);
                    setFinished(true);
                }
            } else {
                ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
                meetingManager.exitMeeting(meetingType);
                setFinished(true);
            }
        } catch (Exception e) {
            // Exceptions from the SDK calls are printed and swallowed; when the SDK call throws,
            // finished is not set on that path.
            e.printStackTrace();
        }

        // end() runs whether or not the SDK call above succeeded.
        end();
    }

    public void hangUp(boolean removeSelf) {
        // finished is set first, so later delete or cut messages no longer notify listeners.
        setFinished(true);
        // Video meetings always leave through exitCall, and so do incoming voice calls either way.
        // Outgoing voice meetings only call end() locally; with removeSelf, they first ask
        // MeetingManager to remove the sponsor member if it is online.
        if (voiceOnly) {
            if (removeSelf) {
                if (callDirection == ECVoIPCallManager.ECCallDirect.EC_INCOMING) {
                    exitCall();
                } else {
                    if (sponsor != null && sponsor.isOnline()) {
                        // closing makes the delete message that the removal triggers call end()
                        // instead of reporting onMeetingDeleted.
                        closing = true;
                        MeetingManager.getInstance().removeMember(confId, meetingType, voiceOnly, sponsor, null);
                        end();
                    } else {
                        end();
                    }
                }
            } else {
                if (callDirection == ECVoIPCallManager.ECCallDirect.EC_INCOMING) {
                    exitCall();
                } else {
                    end();
                }
            }
        } else {
            exitCall();
        }
    }

    public void dismissMeeting() {
        // Only the creator can dismiss; for anyone else this call does nothing and no listener is
        // told.
        if (isCreator()) {
            // closing stays true on success, so the delete message that follows only calls end();
            // both failure paths reset it to false.
            closing = true;
            String[] keys = new String[]{"MtId", "Account"};
            String[] values = new String[]{meetingId, UserSession.getCurrentUserAccount()};
            NetRequest.create("DismissIncomingMeeting")
                    .addParams(keys, values)
                    .execute(MainApplication.getInstance(), false, new MessageListener() {
                        @Override
                        public void onMessage(String str) {
                            if (!TextUtils.isEmpty(str)) {
                                MeetingResultParser meetingResultParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                                meetingResultParser.parse(str);
                                NamedItem namedItem = meetingResultParser.current;
                                // Success means a parsed result whose id is "0". An empty
                                // response, a null result or any other id falls through to the
                                // failure path below.
                                if (namedItem != null && namedItem.getId().equals("0")) {
                                    for (OnActionListener listener : listeners) {
                                        if (listener instanceof MeetMemberListener) {
                                            MeetMemberListener memberListener = (MeetMemberListener) listener;
                                            // onDismissFinished is sent on success and on both
                                            // failure paths, so listeners hear it however the
                                            // request ends.
                                            memberListener.onDismissFinished();
                                        }
                                    }
                                    // 结束会议
                                    setFinished(true);
                                    end();
                                    return;
                                }
                            }
                            // Failure: closing is cleared so a later delete message is reported
                            // normally, and a delete-failed error is shown.
                            closing = false;
                            ImErrorHelper.showError(ImConfig.getAppContext(), ImConfig.getAppContext().getString(R.string.meeting_delete_fail), null);
                            for (OnActionListener listener : listeners) {
                                if (listener instanceof MeetMemberListener) {
                                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                                    memberListener.onDismissFinished();
                                }
                            }
                        }

                        @Override
                        public void onEvent(String code, String str, String str2) {
                            closing = false;
                            ImErrorHelper.showError(ImConfig.getAppContext(), ImConfig.getAppContext().getString(R.string.meeting_delete_fail), null);
                            for (OnActionListener listener : listeners) {
                                if (listener instanceof MeetMemberListener) {
                                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                                    memberListener.onDismissFinished();
                                }
                            }
                        }
                    });
        }
    }

    private void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * The members parameter shadows the field, so the field is reached as EKMeeting.this.members
     * inside the callback.
     */
    public void inviteMembers(List<EKMeetMember> members, boolean setHandler, MeetingInviter.InviteCallback callback) {
        MeetingInviter inviter = new MeetingInviter()
                .setMeetingId(this.meetingId)
                .setMeetingType(meetingType)
                .setMembers(members)
                .setCallback(new MeetingInviter.InviteCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        // The caller's callback runs first, before the local list changes.
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                        // Only with setHandler is the local list updated, listeners told and the
                        // server list re-fetched; otherwise nothing here changes after a
                        // successful invite.
                        if (setHandler) {
                            synchronized (lock) {
                                for (EKMeetMember member : members) {
                                    // contains relies on EKMeetMember.equals, so entries already
                                    // present are skipped, yet onMembersAdded below still reports
                                    // the whole invited list.
                                    if (!EKMeeting.this.members.contains(member)) {
                                        EKMeeting.this.members.add(member);
                                    }
                                }
                            }
                            for (OnActionListener listener : listeners) {
                                if (listener instanceof MeetMemberListener) {
                                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                                    memberListener.onMembersAdded(members);
                                }
                            }
                            // The re-fetch merges server details (names, phones, account and
                            // contact type) into the entries just added.
                            fetchServerMembers(null);
                        }
                    }

                    @Override
                    public void onFailure(ECError error, String reason) {
                        if (callback != null) {
                            callback.onFailure(error, reason);
                        }
                    }
                });
        inviter.inviteMembers();
    }

    public void removeMember(final EKMeetMember member, final MeetingManager.KickListener userListener) {
        MeetingManager manager = MeetingManager.getInstance();

        // The kick is addressed by meetingId, not by confId.
        manager.kickMember(meetingId, meetingType, member, new MeetingManager.KickListener() {
            @Override
            public void onKickSuccess() {
                // On an already empty list there is no removal, notification or re-fetch, but
                // userListener still hears success.
                if (members != null && !members.isEmpty()) {
                    // 从成员列表中移除此成员
                    synchronized (lock) {
                        // List.remove uses equals, so the member passed in does not have to be the
                        // same instance as the stored one.
                        members.remove(member);
                    }
                    List<EKMeetMember> delMembers = new ArrayList<>();
                    delMembers.add(member);
                    for (OnActionListener listener : listeners) {
                        if (listener instanceof MeetMemberListener) {
                            MeetMemberListener memberListener = (MeetMemberListener) listener;
                            memberListener.onMembersDeleted(delMembers);
                        }
                    }
                    fetchServerMembers(null);
                }

                if (userListener != null) {
                    userListener.onKickSuccess();
                }
            }

            @Override
            public void onKickFailure(ECError error, String reason) {
                if (userListener != null) {
                    userListener.onKickFailure(error, reason);
                }
            }
        });
    }

    private void queryMeetingMembers() {
        // The SDK answer is merged under lock so it cannot interleave with the SDK message
        // handlers or MembersSyncTask's merge.
        MeetingManager meetingManager = MeetingManager.getInstance();
        // 查询会议成员
        meetingManager.queryMeetingMembers(confId, meetingType, new ECMeetingManager.OnQueryMeetingMembersListener<ECMeetingMember>() {
            @Override
            public void onQueryMeetingMembers(ECError error, List<ECMeetingMember> members) {
                synchronized (lock) {
                    // updateType true lets the SDK's roles overwrite local ones; shouldFetch true
                    // allows one server refresh for entries that match no local member.
                    syncMembers(members, true, true);
                }
            }
        });
    }

    /**
     * Merges SDK member entries into the local list. Matching runs against a copy, and each
     * matched local member is removed from that copy, so two SDK entries can never claim the same
     * local member. Matched members are marked online and joined = isMobile. Local members the
     * SDK did not report are left untouched. Entries that are neither voice nor video members are
     * skipped.
     */
    private void syncMembers(List<ECMeetingMember> others, boolean updateType, boolean shouldFetch) {
        // Working copy of the member list; matched members are removed from this copy only, never
        // from members itself.
        List<EKMeetMember> wellMembers = new ArrayList<>();
        for (EKMeetMember knownMember : members) {
            wellMembers.add(knownMember);
        }
        List<EKMeetMember> joinedMembers = new ArrayList<>();
        List<ECMeetingMember> unknownMembers = new ArrayList<>();

        // 用服务器列表更新到本地列表
        for (ECMeetingMember member : others) {
            if (member instanceof ECVoiceMeetingMember) {
                ECVoiceMeetingMember voiceMeeting = (ECVoiceMeetingMember) member;
                // isVoiceMsg true prefers members not yet online when several match, so a second
                // join from the same number claims a different entry.
                EKMeetMember candidate = findMember(wellMembers, voiceMeeting.getNumber(), voiceMeeting.isMobile(), true);
                if (candidate == null) {
                    unknownMembers.add(member);
                    continue;
                }
                wellMembers.remove(candidate);
                if (updateType) {
                    // 更新身份
                    candidate.setUserType(voiceMeeting.getType());
                }
                // joined mirrors the SDK's isMobile flag, the same convention removeMembers and
                // onMemberRemoved follow.
                candidate.setJoined(voiceMeeting.isMobile());
                candidate.setOnline(true);
                joinedMembers.add(candidate);
            } else if (member instanceof ECVideoMeetingMember) {
                ECVideoMeetingMember videoMeeting = (ECVideoMeetingMember) member;
                EKMeetMember candidate = findMember(wellMembers, videoMeeting.getNumber(), videoMeeting.isMobile(), true);
                if (candidate == null) {
                    unknownMembers.add(member);
                    continue;
                }
                wellMembers.remove(candidate);
                if (updateType) {
                    candidate.setUserType(videoMeeting.getType());
                }
                // Video entries also carry their network address and publish state.
                candidate.setIp(videoMeeting.getIp());
                candidate.setPort(videoMeeting.getPort());
                candidate.setJoined(videoMeeting.isMobile());
                candidate.setPublish(videoMeeting.isPublish());
                candidate.setOnline(true);
                joinedMembers.add(candidate);
            }
        }

        // updateType may have created or moved a SPONSOR, so the cache is refreshed before
        // listeners hear about the members.
        updateSponsor();

        // onMembersAdded fires even when nothing matched and the list is empty.
        for (OnActionListener listener : listeners) {
            if (listener instanceof MeetMemberListener) {
                ((MeetMemberListener) listener).onMembersAdded(joinedMembers);
            }
        }

        // Unmatched entries trigger one server fetch and then a second pass with shouldFetch
        // false, so the retry cannot repeat itself. Entries still unmatched after that pass are
        // dropped. The retry runs from the fetch callback and does not take lock.
        if (shouldFetch && unknownMembers != null && unknownMembers.size() > 0) {
            fetchServerMembers(new DoneCallback() {
                @Override
                public void onDone() {
                    syncMembers(unknownMembers, updateType, false);
                }
            });
        }
    }

    public void onEventCallStatusChange(ECVoIPCallManager.VoIPCall vopc) {
        // Events for any other call id are ignored.
        if (!vopc.callId.equals(callId)) {
            return;
        }
        if (vopc.callState == ECVoIPCallManager.ECCallState.ECCALL_FAILED) {
            // A failure toast is shown except for the three listed reason codes, which stay
            // silent. The text comes from CallErrorMessages, with voipcall_callfail when no
            // code-specific text applies.
            if (vopc.reason != 175486
                    && vopc.reason != 5
                    && vopc.reason != 175603) {
                int errorResId = CallErrorMessages.getResIdForCode(vopc.reason, R.string.voipcall_callfail);
                String failMsg = ImConfig.getAppContext().getString(errorResId);
                ToastHelper.getInstance().show(failMsg);
            }
        }
        // Only transitions act; a repeat of the current state does nothing beyond the toast above.
        if (callState != vopc.callState) {
            callState = vopc.callState;
            // ANSWERED runs the full answer path: answerState, member loading and, for video, self
            // frame publishing.
            if (callState == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) {
                onCallAnswered();
            } else if (callState == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
                stopTimer();
                // RELEASED stops the timer and ends once through endLocally.
                endLocally();
            } else if (callState == ECVoIPCallManager.ECCallState.ECCALL_FAILED) {
                stopTimer();
                // On FAILED, reason 5 is silent but still exits and ends. The other two silent
                // codes leave the meeting running with its timer stopped.
                if (vopc.reason != 175486 && vopc.reason != 175603) {
                    exitCall();
                    endLocally();
                }
            }
        }
    }

    public void onEventReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
        // The whole dispatch runs under lock, so member updates here do not interleave with the
        // SDK member query merge or MembersSyncTask.
        synchronized (lock) {
            // Messages for other conferences are dropped before any type check.
            if (!msg.getMeetingNo().equals(confId)) {
                return;
            }
            // Branch order decides handling: delete, exit, join, reject, remove and forbid are
            // tried first, then TRANSFORM_STATE is ignored, and only then is a cut message acted
            // on.
            if (msg instanceof ECVoiceMeetingDeleteMsg) {
                if (msg.getMeetingNo().equals(confId)) {
                    handleMeetingDeleted();
                }
            } else if (msg instanceof ECVoiceMeetingExitMsg) {
                // 成员退出会议
                onMembersExited(msg);
            } else if (msg instanceof ECVoiceMeetingJoinMsg) {
                onMembersJoined(msg);
            } else if (msg instanceof ECVoiceMeetingRejectMsg) {
                // 成员拒绝加入会议
                onMemberRejected(msg);
            } else if (msg instanceof ECVoiceMeetingRemoveMemberMsg) {
                // 成员被移除出会议
                onMemberRemoved(msg);
            } else if (msg instanceof ECVoiceMeetingMemberForbidOpt) {
                // 成员禁言
                onMemberForbidden(msg);
            } else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.TRANSFORM_STATE) {
                // 不处理
            } else {
                // Of the remaining messages only cut messages are handled; any other type falls
                // through without effect.
                if (msg instanceof ECVoiceMeetingCutMsg) {
                    if (msg.getMeetingNo().equals(confId)) {
                        handleRemoteCut();
                    }
                }
            }
        }
    }

    public void onEventReceiveVideoMeetingMsg(ECVideoMeetingMsg msg) {
        // Same locking and conference filter as the voice handler.
        synchronized (lock) {
            if (!msg.getMeetingNo().equals(confId)) {
                return;
            }
            // Branch order matters here too. A frame action message is checked only after the
            // SWITCH and TRANSFORM_STATE types, so a frame message with one of those types is
            // ignored rather than passed to onVideoFrameAction.
            if (msg instanceof ECVideoMeetingDeleteMsg) {
                if (msg.getMeetingNo().equals(confId)) {
                    handleMeetingDeleted();
                }
            } else if (msg instanceof ECVideoMeetingExitMsg) {
                // 成员退出会议 （退出的是自己时，会议状态需要退出）
                onMembersExited(msg);
            } else if (msg instanceof ECVideoMeetingJoinMsg) {
                // 成员加入了会议 - 更新成员加入状态
                onMembersJoined(msg);
            } else if (msg instanceof ECVideoMeetingRejectMsg) {
                // 成员拒绝加入会议
                onMemberRejected(msg);
            } else if (msg instanceof ECVideoMeetingRemoveMemberMsg) {
                // 成员被移除出会议
                onMemberRemoved(msg);
            } else if (msg instanceof ECVideoMeetingMemberForbidOpt) {
                // 成员禁言通知
                onMemberForbidden(msg);
            } else if (msg.getMsgType() == ECVideoMeetingMsg.ECVideoMeetingMsgType.SWITCH
                    || msg.getMsgType() == ECVideoMeetingMsg.ECVideoMeetingMsgType.TRANSFORM_STATE) {
                // 不处理
            } else if (msg instanceof ECVideoMeetingVideoFrameActionMsg) {
                // 远程用户视频状态改变消息：开始视频 | 停止视频
                onVideoFrameAction((ECVideoMeetingVideoFrameActionMsg) msg);
            } else {
                if (msg instanceof ECVideoMeetingCutMsg) {
                    if (msg.getMeetingNo().equals(confId)) {
                        handleRemoteCut();
                    }
                }
            }
        }
    }

    public void onEventVideoRatioChanged(VideoRatio ratio) {
        synchronized (lock) {
            // Looks the account up as a non-mobile identity with no online preference; ratio
            // updates for unknown accounts are ignored.
            EKMeetMember member = findMember(members, ratio.getAccount(), false, false);
            if (member != null) {
                member.setVideoRatio(ratio);
                // An empty IP or a non-positive port leaves the stored address untouched, so a
                // ratio update without an address keeps the old one.
                if (!TextUtils.isEmpty(ratio.getIp())) {
                    member.setIp(ratio.getIp());
                }
                if (ratio.getPort() > 0) {
                    member.setPort(ratio.getPort());
                }
                // Every ratio update for a known member is reported, even if the values did not
                // change.
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMemberVideoRatioChanged(member);
                    }
                }
            }
        }
    }

    public void handleMeetingDeleted() {
        // A creator who has already rejected ignores deletes completely.
        if (isCreator() && answerState == AcceptState.REJECT) {
            return;
        }

        // While this client is closing, the delete is the expected result and only end() runs.
        // Otherwise the first delete marks finished, stops the timer and reports onMeetingDeleted,
        // without calling end() here.
        if (closing) {
            end();
        } else {
            if (!finished) {
                setFinished(true);
                stopTimer();
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMeetingDeleted();
                    }
                }
            }
        }
    }

    public void handleRemoteCut() {
        // answerState turns REJECT even when already finished, which keeps isTerminated true; the
        // timer stop and onRemoteHangUp happen once, and end() is not called here.
        answerState = AcceptState.REJECT;
        if (!finished) {
            setFinished(true);
            stopTimer();
            // 对方已经挂断, 通知会议已关闭
            for (OnActionListener listener : listeners) {
                if (listener instanceof MeetMemberListener) {
                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                    memberListener.onRemoteHangUp();
                }
            }
        }
    }

    /**
     * The parameter named sponsor is the role to give self, and the field is reached as
     * this.sponsor.
     */
    public void ensureSelfMember(ECMeetingMember.Type sponsor) {
        boolean hasSelf = false;
        EKMeetMember selfMember = null;
        // Self is the first member with contact type 0 whose account equals the session account.
        for (EKMeetMember member : members) {
            if (member.getContactType() == 0
                    && UserSession.getCurrentUserAccount().equals(member.getAccount())) {
                hasSelf = true;
                selfMember = member;
                break;
            }
        }

        if (!hasSelf) {
            selfMember = new EKMeetMember(UserSession.getCurrentUserAccount(),
                    UserSession.getUserName(),
                    UserSession.getUserDetail().getMobile(),
                    0);
            selfMember.setJoined(false);
            selfMember.setPublish(false);
            selfMember.setOnline(false);
            selfMember.setUserType(sponsor);

            // A new SPONSOR self becomes the cached sponsor before it is added to the list, so
            // listeners hear onSponsorChanged and then onSelfMemberAdded.
            if (sponsor == ECMeetingMember.Type.SPONSOR) {
                this.sponsor = selfMember;
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onSponsorChanged();
                    }
                }
            }
            // Appended without taking lock; the callers here are the factory methods and
            // markSelfOnline.
            members.add(selfMember);
            for (OnActionListener listener : listeners) {
                if (listener instanceof MeetMemberListener) {
                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                    memberListener.onSelfMemberAdded();
                }
            }
        } else if (selfMember != null) {
            // An existing self entry always takes the requested role. Only a SPONSOR role updates
            // the cache, so demoting self leaves this.sponsor pointing at it.
            if (selfMember.getUserType() != sponsor) {
                selfMember.setUserType(sponsor);
            }
            if (sponsor == ECMeetingMember.Type.SPONSOR && this.sponsor != selfMember) {
                this.sponsor = selfMember;
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onSponsorChanged();
                    }
                }
            }
        }
    }

    public void markSelfOnline(ECMeetingMember.Type userType) {
        EKMeetMember self = null;
        for (EKMeetMember member : members) {
            if (member.getContactType() == 0
                    && UserSession.getCurrentUserAccount().equals(member.getAccount())) {
                self = member;
                break;
            }
        }

        // When self is found, it is marked publishing and online and onSelfOnline is reported.
        if (self != null) {
            self.setPublish(true);
            self.setOnline(true);
            for (OnActionListener listener : listeners) {
                if (listener instanceof MeetMemberListener) {
                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                    memberListener.onSelfOnline();
                }
            }
        } else {
            // Otherwise self is created with the requested role and the method recurses once; the
            // second call finds the contact-type-0 entry with the session account that
            // ensureSelfMember just added.
            ensureSelfMember(userType);
            markSelfOnline(userType);
        }
    }

    public void onMembersJoined(ECMeetingMsg msg) {
        if (msg == null) {
            return;
        }
        // Other message types are ignored.
        if (msg instanceof ECVideoMeetingJoinMsg || msg instanceof ECVoiceMeetingJoinMsg) {
            String[] members = null;
            boolean isMobile = false;
            // One join message lists several accounts that share a single mobile flag and, for
            // video, a single IP, port and publish state; these are copied onto every synthesized
            // member.
            boolean isVideoMsg = msg instanceof ECVideoMeetingJoinMsg;
            if (isVideoMsg) {
                members = ((ECVideoMeetingJoinMsg) msg).getWhos();
                isMobile = ((ECVideoMeetingJoinMsg) msg).isMobile();
            } else {
                members = ((ECVoiceMeetingJoinMsg) msg).getWhos();
                isMobile = ((ECVoiceMeetingJoinMsg) msg).isMobile();
            }
            if (members != null) {
                // The accounts are turned into SDK member objects so joins go through the same
                // syncMembers matching as query results. They are passed with updateType false, so
                // local roles stay, and shouldFetch true, so unknown accounts get one server
                // retry.
                List<ECMeetingMember> joinedMembers = new ArrayList<>();
                for (String account : members) {
                    ECMeetingMember member;
                    if (isVideoMsg) {
                        member = new ECVideoMeetingMember();
                        ((ECVideoMeetingMember) member).setIp(((ECVideoMeetingJoinMsg) msg).getIp());
                        ((ECVideoMeetingMember) member).setPort(((ECVideoMeetingJoinMsg) msg).getPort());
                        ((ECVideoMeetingMember) member).setIsPublish(((ECVideoMeetingJoinMsg) msg).isPublish());
                        ((ECVideoMeetingMember) member).setIsMobile(isMobile);
                    } else {
                        member = new ECVoiceMeetingMember();
                        ((ECVoiceMeetingMember) member).setIsMobile(isMobile);
                    }
                    // The raw account string is kept; findMember decodes it or compares it as a
                    // phone later.
                    member.setNumber(account);
                    joinedMembers.add(member);
                }
                // 同步成员列表数据
                syncMembers(joinedMembers, false, true);
            }
        }
    }

    /**
     * 成员拒绝
     */
    public void onMemberRejected(ECMeetingMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof ECVideoMeetingRejectMsg || msg instanceof ECVoiceMeetingRejectMsg) {
            String who = null;
            boolean isMobile = false;
            if (msg instanceof ECVideoMeetingRejectMsg) {
                who = ((ECVideoMeetingRejectMsg) msg).getWho();
                isMobile = ((ECVideoMeetingRejectMsg) msg).isMobile();
            } else {
                who = ((ECVoiceMeetingRejectMsg) msg).getWho();
                isMobile = ((ECVoiceMeetingRejectMsg) msg).isMobile();
            }
            // No online preference here (isVoiceMsg false), so when several members match, the
            // first in list order is taken.
            EKMeetMember candidate = findMember(members, who, isMobile, false);
            if (candidate == null) {
                return;
            }
            // 自己拒绝时不处理
            if (!UserSession.getCurrentUserAccount().equals(candidate.getAccount())) {
                // Rejections by the current user are not reported, and the matched member entry
                // itself is never changed here.
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMemberRejected(candidate);
                    }
                }
            }

        }
    }

    /**
     * 成员退出会议
     */
    public void onMembersExited(ECMeetingMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof ECVideoMeetingExitMsg || msg instanceof ECVoiceMeetingExitMsg) {
            String[] members = null;
            boolean isMobile = false;
            if (msg instanceof ECVideoMeetingExitMsg) {
                members = ((ECVideoMeetingExitMsg) msg).getWhos();
                isMobile = ((ECVideoMeetingExitMsg) msg).isMobile();
            } else {
                members = ((ECVoiceMeetingExitMsg) msg).getWhos();
                isMobile = ((ECVoiceMeetingExitMsg) msg).isMobile();
            }
            List<String> exitedMembers = new ArrayList<>();
            if (members != null) {
                for (String who : members) {
                    if (TextUtils.isEmpty(who)) {
                        continue;
                    }
                    // Self is detected only in non-mobile messages, by decoded account. A voice
                    // meeting ends at once; a video meeting marks finished and reports
                    // onSelfRemoved without calling end(). Either way the method returns, so other
                    // accounts in the same message are not processed.
                    if (!isMobile && UserSession.getCurrentUserAccount().equals(MessageUtils.decodeKey(who))) {
                        // 退出者是本人, 需要关闭会议
                        if (voiceOnly) {
                            end();
                        } else {
                            if (!finished) {
                                setFinished(true);
                                stopTimer();
                                for (OnActionListener listener : listeners) {
                                    if (listener instanceof MeetMemberListener) {
                                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                                        memberListener.onSelfRemoved();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    exitedMembers.add(who);
                }
            }
            // shouldFetch false: exits for unknown accounts are dropped without asking the server.
            removeMembers(exitedMembers, isMobile, false);
        }
    }

    /**
     * 将指定账号的成员标记为已退出
     */
    private void removeMembers(final List<String> accounts, final boolean isMobile, boolean shouldFetch) {

        // Matches against a copy so that each account claims a different member, as in
        // syncMembers.
        List<EKMeetMember> wellMembers = new ArrayList<>();
        for (EKMeetMember member : members) {
            wellMembers.add(member);
        }

        List<EKMeetMember> removedMembers = new ArrayList<>();
        final List<String> unknownMembers = new ArrayList<>();

        for (String account : accounts) {
            EKMeetMember candidate = findMember(wellMembers, account, isMobile, false);
            if (candidate == null) {
                unknownMembers.add(account);
                continue;
            }
            wellMembers.remove(candidate);
            // joined takes the message's mobile flag while online and publish are cleared; the
            // entry itself stays in the list.
            candidate.setJoined(isMobile);
            candidate.setOnline(false);
            candidate.setPublish(false);
            removedMembers.add(candidate);
        }

        // onMembersRemoved reports status changes, not removal from the list, and fires even when
        // nothing matched.
        for (OnActionListener listener : listeners) {
            if (listener instanceof MeetMemberListener) {
                MeetMemberListener memberListener = (MeetMemberListener) listener;
                memberListener.onMembersRemoved(removedMembers);
            }
        }

        // Same single retry as in syncMembers: one server fetch, then a pass with shouldFetch
        // false for the accounts still unknown.
        if (shouldFetch && unknownMembers != null && unknownMembers.size() > 0) {
            fetchServerMembers(new DoneCallback() {
                @Override
                public void onDone() {
                    removeMembers(unknownMembers, isMobile, false);
                }
            });
        }
    }

    /**
     * 用户被移除
     */
    public void onMemberRemoved(ECMeetingMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof ECVideoMeetingRemoveMemberMsg || msg instanceof ECVoiceMeetingRemoveMemberMsg) {
            String who = null;
            boolean isMobile = false;
            if (msg instanceof ECVideoMeetingRemoveMemberMsg) {
                who = ((ECVideoMeetingRemoveMemberMsg) msg).getWho();
                isMobile = ((ECVideoMeetingRemoveMemberMsg) msg).isMobile();
            } else {
                who = ((ECVoiceMeetingRemoveMemberMsg) msg).getWho();
                isMobile = ((ECVoiceMeetingRemoveMemberMsg) msg).isMobile();
            }
            if (!TextUtils.isEmpty(who)) {
                // Self detection follows onMembersExited: non-mobile and decoded account equal to
                // the session account.
                if (!isMobile && UserSession.getCurrentUserAccount().equals(MessageUtils.decodeKey(who))) {
                    // 你被移出会议
                    if (voiceOnly) {
                        end();
                    } else {
                        if (!finished) {
                            setFinished(true);
                            stopTimer();
                            for (OnActionListener listener : listeners) {
                                if (listener instanceof MeetMemberListener) {
                                    MeetMemberListener memberListener = (MeetMemberListener) listener;
                                    memberListener.onSelfRemoved();
                                }
                            }
                        }
                    }
                } else {
                    // Another member is only marked offline locally, and then the server list is
                    // refreshed. Unlike removeMembers, publish is left as it was, and the refresh
                    // happens even when no member matched.
                    EKMeetMember member = findMember(members, who, isMobile, false);
                    if (member != null) {
                        member.setJoined(isMobile);
                        member.setOnline(false);
                    }
                    // 成员状态变更, 刷新成员列表
                    fetchServerMembers(null);
                }
            }
        }
    }

    /**
     * 成员被禁言
     */
    public void onMemberForbidden(ECMeetingMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof ECVideoMeetingMemberForbidOpt || msg instanceof ECVoiceMeetingMemberForbidOpt) {
            String who = null;
            ECMeetingMsg.ForbidOptions forbidOptions = null;
            boolean isMobile = false;
            if (msg instanceof ECVideoMeetingMemberForbidOpt) {
                who = ((ECVideoMeetingMemberForbidOpt) msg).getWho();
                forbidOptions = ((ECVideoMeetingMemberForbidOpt) msg).getForbid();
                isMobile = ((ECVideoMeetingMemberForbidOpt) msg).isMobile();
            } else {
                who = ((ECVoiceMeetingMemberForbidOpt) msg).getWho();
                forbidOptions = ((ECVoiceMeetingMemberForbidOpt) msg).getForbid();
                isMobile = ((ECVoiceMeetingMemberForbidOpt) msg).isMobile();
            }
            // 根据成员账号查找成员
            EKMeetMember candidate = findMember(members, who, isMobile, false);
            // Only canSpeak is taken from the forbid options; onMemberSpeakOptChanged is sent for
            // known members only.
            if (candidate != null) {
                candidate.setSpeakOpt(forbidOptions.canSpeak());
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMemberSpeakOptChanged(candidate);
                    }
                }
            }
        }
    }

    /**
     * we only interested in publish status
     */
    public void onVideoFrameAction(ECVideoMeetingVideoFrameActionMsg msg) {
        String who = msg.getMember();
        EKMeetMember member = findMember(members, who, msg.isMobile(), false);
        if (member != null) {
            // Acts only when the publish state actually flips; the address fields are updated only
            // together with such a flip.
            if (member.isPublish() != msg.isPublish()) {
                member.setPublish(msg.isPublish());
                // An empty IP or a non-positive port keeps the stored values.
                if (!TextUtils.isEmpty(msg.getIp())) {
                    member.setIp(msg.getIp());
                }
                if (msg.getPort() > 0) {
                    member.setPort(msg.getPort());
                }
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMemberUpdated(member);
                    }
                }
            }
        }
    }

    /**
     * Of the given members, only those not online are removed. A member currently marked online
     * survives even if the server no longer lists it.
     */
    public void removeStaleMembers(List<EKMeetMember> objects) {
        // The list is handed to a task, so the removal happens later in the task's post step.
        new RemoveStaleMembersTask().execute(objects);
    }

    /**
     * The background step only checks that its argument is a List and passes it on; filtering,
     * removal and notification all run in onPostExecute on the main thread.
     */
    public class RemoveStaleMembersTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... identities) {
            Object objs = identities[0];
            if (objs != null && objs instanceof List) {
                return (List<EKMeetMember>) objs;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                List<EKMeetMember> members = (List<EKMeetMember>) o;
                if (members != null && members.size() > 0) {
                    List<EKMeetMember> removed = new ArrayList<>();
                    for (EKMeetMember member : members) {
                        // The online check happens at post time, so a member that went online
                        // after being handed in is kept.
                        if (!member.isOnline()) {
                            removed.add(member);
                        }
                    }
                    if (removed != null && removed.size() > 0) {
                        synchronized (lock) {
                            // removeAll uses equals and runs under lock; onMembersDeleted then
                            // reports exactly the entries picked for removal.
                            EKMeeting.this.members.removeAll(removed);
                        }
                        for (OnActionListener listener : listeners) {
                            if (listener instanceof MeetMemberListener) {
                                MeetMemberListener memberListener = (MeetMemberListener) listener;
                                memberListener.onMembersDeleted(removed);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One-shot continuation that chains an SDK query or a retry pass after a server member fetch.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Merges a server member list into members on a background thread, then reports on the main
     * thread.
     */
    public class MembersSyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * May be null. When set, onDone fires after the post step even if the merge returned
         * nothing.
         */
        private DoneCallback callback;

        public MembersSyncTask(DoneCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... identities) {
            // The whole merge holds lock, so SDK message handlers wait until it is done.
            synchronized (lock) {
                ArrayList<EKMeetMember> newMembers = (ArrayList<EKMeetMember>) identities[0];
                // A null or empty server list changes nothing: there is no stale removal and no
                // onMembersAdded, but the callback still fires.
                if (newMembers == null || newMembers.isEmpty()) {
                    return null;
                }

                // Copy of the current list. Matched entries are removed from it, so whatever
                // remains was absent from the server list and is treated as stale.
                List<EKMeetMember> oldMembers = new ArrayList<>();
                for (EKMeetMember member : EKMeeting.this.members) {
                    oldMembers.add(member);
                }

                List<EKMeetMember> returnMembers = new ArrayList<>();
                for (EKMeetMember member : newMembers) {
                    // Matching goes by account first, then by fact phone.
                    EKMeetMember existMember = findMatchingMember(oldMembers, member);
                    if (existMember != null) {
                        oldMembers.remove(existMember);
                        // An existing entry keeps its identity and call state, such as online and
                        // publish, and takes the server's display name, phones, account and
                        // contact type. The returned list then holds that existing object.
                        existMember.setDisplayName(member.getDisplayName());
                        existMember.setUserPhone(member.getUserPhone());
                        existMember.setFactPhone(member.getFactPhone());
                        existMember.setAccountAndType(member.getAccount(), member.getContactType());
                        member = existMember;
                    } else {
                        // Members the server lists but the client lacks are appended to the live
                        // list.
                        EKMeeting.this.members.add(member);
                    }
                    returnMembers.add(member);
                }

                // 清除冗余的成员
                if (oldMembers != null && oldMembers.size() > 0) {
                    // Stale entries go to RemoveStaleMembersTask, which drops only those still
                    // offline when it runs.
                    removeStaleMembers(oldMembers);
                }
                // Runs after the merge so that a creator newly present in the list is promoted and
                // cached.
                updateSponsor();
                return returnMembers;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                // Every merged member is reported as added, existing entries that were only
                // updated included.
                List<EKMeetMember> returnedList = (List<EKMeetMember>) o;
                for (OnActionListener listener : listeners) {
                    if (listener instanceof MeetMemberListener) {
                        MeetMemberListener memberListener = (MeetMemberListener) listener;
                        memberListener.onMembersAdded(returnedList);
                    }
                }
            }

            // The callback fires whether or not anything was merged.
            if (callback != null) {
                callback.onDone();
            }
        }

        /**
         * An account match wins over a phone match. The phone pass treats
         * VoipCallManager.comparePhone returning 0 as equal, and in both passes the first hit in
         * list order is taken.
         */
        public EKMeetMember findMatchingMember(List<EKMeetMember> list, EKMeetMember target) {
            if (target == null) {
                return null;
            }
            EKMeetMember exist = null;
            for (EKMeetMember member : list) {
                if (member.getAccount().equals(target.getAccount())) {
                    exist = member;
                    break;
                }
            }
            // 按账号找不到时, 按号码匹配
            if (exist == null) {
                for (EKMeetMember member : list) {
                    if (VoipCallManager.comparePhone(member.getFactPhone(), target.getFactPhone()) == 0) {
                        exist = member;
                        break;
                    }
                }
            }
            return exist;
        }
    }

    /**
     * Resolves an SDK-reported identity to a local member in stages. First it matches on fact
     * phone: with isMobile it compares phones through VoipCallManager.comparePhone against the raw
     * value, otherwise it compares against MessageUtils.decodeKey(who). A single hit is returned
     * at once. Only when nothing matches does it fall back to user phone (mobile) or account
     * (non-mobile). With several hits and isVoiceMsg true, members not yet online are
     * preferred. For example, if two members share a fact phone and only the second is offline,
     * true returns the second and false returns the first. Any remaining tie goes to list order.
     */
    public EKMeetMember findMember(List<EKMeetMember> dataList, String who, boolean isMobile, boolean isVoiceMsg) {
        List<EKMeetMember> exactMembers = new ArrayList<>();
        List<EKMeetMember> offlineMembers = new ArrayList<>();

        // 先按成员的实际号码匹配
        for (EKMeetMember member : dataList) {
            String factPhone = member.getFactPhone();
            // Members without a fact phone never match in this first stage.
            if (TextUtils.isEmpty(factPhone)) {
                continue;
            }
            if (isMobile) {
                if (VoipCallManager.comparePhone(factPhone, who) == 0) {
                    exactMembers.add(member);
                }
            } else if (factPhone.equals(MessageUtils.decodeKey(who))) {
                exactMembers.add(member);
            }
        }

        // 唯一匹配时直接返回
        if (exactMembers.size() == 1) {
            // A unique fact-phone match ends the search without the online tie-break.
            return exactMembers.get(0);
        }

        // 没有匹配时, 按手机号或者账号匹配
        if (exactMembers.isEmpty()) {
            // The fallback stage runs only when fact phones gave no hit. With several fact-phone
            // hits it is skipped, and those hits go on to the tie-break.
            for (EKMeetMember member : dataList) {
                if (isMobile) {
                    String userPhone = member.getUserPhone();
                    if (!TextUtils.isEmpty(userPhone) && VoipCallManager.comparePhone(userPhone, who) == 0) {
                        exactMembers.add(member);
                    }
                } else {
                    String account = member.getAccount();
                    if (!TextUtils.isEmpty(account) && account.equals(MessageUtils.decodeKey(who))) {
                        exactMembers.add(member);
                    }
                }
            }
        }

        // 如果存在多个匹配, 优先选择未在线的成员
        if (exactMembers.size() > 1 && isVoiceMsg) {
            // The offline preference narrows the candidates only when at least one is offline; if
            // all are online, the list is kept and the first one wins.
            for (EKMeetMember member : exactMembers) {
                if (!member.isOnline()) {
                    offlineMembers.add(member);
                }
            }
            if (!offlineMembers.isEmpty()) {
                exactMembers.clear();
                exactMembers.addAll(offlineMembers);
                offlineMembers.clear();
            }
            if (exactMembers.size() == 1) {
                return exactMembers.get(0);
            }
        }

        // 仍有多个匹配时取第一个
        return exactMembers.isEmpty() ? null : exactMembers.get(0);
    }

    public String getStatusText(Context activity) {
        // An incoming call shows a waiting text until it connects, with its own string for
        // PROCEEDING and for ALERTING. Every other state, and outgoing meetings in every state,
        // show the duration formatted by DateUtils.formatMinutesSeconds.
        if (callDirection == ECVoIPCallManager.ECCallDirect.EC_INCOMING) {
            if (callState == ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING) {
                return activity.getString(R.string.voipcall_waitconnect_desk);
            } else if (callState == ECVoIPCallManager.ECCallState.ECCALL_ALERTING) {
                return activity.getString(R.string.voipcall_waitotherconnect_desk);
            } else {
                return DateUtils.formatMinutesSeconds(getDuration());
            }
        } else {
            return DateUtils.formatMinutesSeconds(getDuration());
        }
    }

    /**
     * Every current member account is preselected, non-user contacts included. When the group
     * id names a group with more than one member, the picker is limited to that group with the
     * current user listed first. Group loading calls back later, so the picker opens after this
     * method returns. Selection is capped at 22.
     */
    public void chooseMembers(final Activity activity, final int requestCode) {
        // 已经在会议中的成员账号
        List<String> lockedAccounts = new ArrayList<>();
        // Every current member account, self included, goes into the forced set that is passed
        // together with the session account.
        for (EKMeetMember member : getMembers()) {
            lockedAccounts.add(member.getAccount());
        }

        // An empty group id skips the group path.
        if (!TextUtils.isEmpty(getGroupId())) {
            final String sender = getGroupId();
            // 获取群组
            ChatGroup group = GroupRepository.getGroup(sender);
            // 获取所有群组成员
            List<ChatGroupMember> members = GroupMemberRepository.getMembers(sender);

            // 如果群组存在并且成员数大于1
            if (group != null && members.size() > 1) {
                // The group path needs a stored group and more than one group member; a one-member
                // group falls through to the plain picker below.
                GroupMemberItem.loadMembers(activity,
                        members,
                        true,
                        new GroupMemberItem.MemberListCallback() {
                            @Override
                            public void onMembersLoaded(List<GroupMemberItem> members) {

                                // 群组成员账号
                                List<String> deptOnlyAccounts = new ArrayList<>();
                                // Self is moved to the front of the related ids, and the others
                                // keep their load order.
                                for (GroupMemberItem item : members) {
                                    if (!item.getContact().getUserAccount().equals(UserSession.getCurrentUserAccount())) {
                                        deptOnlyAccounts.add(item.getContact().getUserAccount());
                                    } else {
                                        // 当前用户排在首位
                                        deptOnlyAccounts.add(0, item.getContact().getUserAccount());
                                    }
                                }
                                PickerIntents.builder()
                                        .setTitle(activity.getString(R.string.conference_choose_user))
                                        .setMaxNumNotice(activity.getString(R.string.meeting_max_members_notice))
                                        .addForceIncludeIds(UserSession.getCurrentUserAccount(),
                                                lockedAccounts.toArray(new String[lockedAccounts.size()]))
                                        .setShowColleagues()
                                        .setShowDial()
                                        .setShowCheckAllForRelated(true)
                                        .setRelatedIds(deptOnlyAccounts, ImConfig.getAppContext().getString(R.string.group_chat_detail_member))
                                        .setLimitMax(22)
                                        .startPicker(activity, requestCode);
                            }
                        });
                return;
            }
        }

        // Plain picker: the same options without related ids, though check-all for related entries
        // is still enabled.
        PickerIntents.builder()
                .addForceIncludeIds(UserSession.getCurrentUserAccount(),
                        lockedAccounts.toArray(new String[lockedAccounts.size()]))
                .setTitle(activity.getString(R.string.conference_choose_user))
                .setMaxNumNotice(activity.getString(R.string.meeting_max_members_notice))
                .setShowColleagues()
                .setShowDial()
                .setShowCheckAllForRelated(true)
                .setLimitMax(22)
                .startPicker(activity, requestCode);
    }

    public void chooseMembersToAdd(final Activity activity, final int requestCode) {
        // 已经在会议中的用户账号(不含自己)
        List<String> lockedAccounts = new ArrayList<>();
        List<PickerIntents.ContactItem> relatedItems = new ArrayList<>();
        // 非用户类型的成员作为关联项
        for (EKMeetMember member : getMembers()) {
            // Contact type 0 members other than self become forced ids. Members of any other
            // contact type are passed through addIncludeItems as items built from their loaded
            // contact.
            if (member.getContactType() == 0) {
                if (!member.getAccount().equals(UserSession.getCurrentUserAccount())) {
                    lockedAccounts.add(member.getAccount());
                }
            } else {
                relatedItems.add(new PickerIntents.ContactItem(member.loadContact(activity), member.getAccount()));
            }
        }

        // Group handling matches chooseMembers. The differences are the include items and that
        // self is not among the locked accounts, although it is still passed as the first forced
        // id.
        if (!TextUtils.isEmpty(getGroupId())) {
            final String sender = getGroupId();
            // 获取群组
            ChatGroup group = GroupRepository.getGroup(sender);
            // 获取所有群组成员
            List<ChatGroupMember> members = GroupMemberRepository.getMembers(sender);

            // 如果群组存在并且成员数大于1
            if (group != null && members.size() > 1) {
                GroupMemberItem.loadMembers(activity,
                        members,
                        true,
                        new GroupMemberItem.MemberListCallback() {
                            @Override
                            public void onMembersLoaded(List<GroupMemberItem> members) {

                                // 群组成员账号
                                List<String> deptOnlyAccounts = new ArrayList<>();
                                for (GroupMemberItem item : members) {
                                    if (!item.getContact().getUserAccount().equals(UserSession.getCurrentUserAccount())) {
                                        deptOnlyAccounts.add(item.getContact().getUserAccount());
                                    } else {
                                        // 当前用户排在首位
                                        deptOnlyAccounts.add(0, item.getContact().getUserAccount());
                                    }
                                }
                                PickerIntents.builder().setTitle(activity.getString(R.string.conference_choose_user))
                                        .setMaxNumNotice(activity.getString(R.string.meeting_max_members_notice))
                                        .addIncludeItems(relatedItems)
                                        .addForceIncludeIds(UserSession.getCurrentUserAccount(), lockedAccounts.toArray(new String[lockedAccounts.size()]))
                                        .setShowColleagues()
                                        .setShowDial()
                                        .setShowCheckAllForRelated(true)
                                        .setRelatedIds(deptOnlyAccounts, ImConfig.getAppContext().getString(R.string.group_chat_detail_member))
                                        .setLimitMax(22)
                                        .startPicker(activity, requestCode);
                            }
                        });
                return;
            }
        }

        PickerIntents.builder().setTitle(activity.getString(R.string.conference_choose_user))
                .setMaxNumNotice(activity.getString(R.string.meeting_max_members_notice))
                .addIncludeItems(relatedItems)
                .addForceIncludeIds(UserSession.getCurrentUserAccount(), lockedAccounts.toArray(new String[lockedAccounts.size()]))
                .setShowColleagues()
                .setShowDial()
                .setShowCheckAllForRelated(true)
                .setLimitMax(22)
                .startPicker(activity, requestCode);
    }

    /**
     * Success reports the account acted on. Failures carry the server's result id and title, or
     * "-1" with an empty reason or with the transport message.
     */
    public interface MuteCallback {
        void onSuccess(String account);

        void onFailure(String errorCode, String reason);
    }

    public void setMute(final String account, boolean isAll, boolean cancelMute, final MuteCallback callback) {
        // isAll, isMute and isCreator travel as "1" or "0". cancelMute maps to isMute as it is, so
        // cancelMute true sends isMute=1.
        String[] keys = new String[]{"mtId", "account", "isAll", "isMute", "isCreator"};
        String[] values = new String[]{meetingId, account, isAll ? "1" : "0", cancelMute ? "1" : "0", isCreator() ? "1" : "0"};
        NetRequest.create("ConfMuteOrUnMute")
                .addParams(keys, values)
                .execute(MainApplication.getInstance(), false, new MessageListener() {
                    @Override
                    public void onMessage(String str) {
                        if (!TextUtils.isEmpty(str)) {
                            MeetingResultParser meetingResultParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                            meetingResultParser.parse(str);
                            NamedItem namedItem = meetingResultParser.current;
                            // Result id "0" means success. A missing parse result becomes code
                            // "-1" with an empty reason, and an empty response also reports "-1".
                            if (namedItem != null && namedItem.getId().equals("0")) {
                                if (callback != null) {
                                    callback.onSuccess(account);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(namedItem != null ? namedItem.getId() : "-1",
                                            namedItem != null ? namedItem.getTitle() : "");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("-1", "");
                            }
                        }
                    }

                    @Override
                    public void onEvent(String code, String str, String str2) {
                        if (callback != null) {
                            // Transport failures report "-1" with the event's second argument as
                            // the reason.
                            callback.onFailure("-1", str);
                        }
                    }
                });
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isSoloParticipant() {
        // An empty or null member list counts as not solo.
        if (members == null || members.isEmpty()) {
            return false;
        } else {
            for (EKMeetMember memeber : members) {
                // True when no member other than self has speakOpt set. For example, self plus two
                // members whose isSpeakOpt is false gives true, while a single other member with
                // isSpeakOpt true gives false.
                if (!TextUtils.equals(UserSession.getCurrentUserAccount(), memeber.getAccount())) {
                    if (memeber.isSpeakOpt()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same result shape as MuteCallback, without an account on success.
     */
    public interface TtsCallback {
        void onSuccess();

        void onFailure(String errorCode, String reason);
    }

    public void setTts(boolean state, final TtsCallback callback) {
        String[] keys = new String[]{"mtId", "ttsState"};
        // state maps to ttsState "1" or "0"; the response is handled the same way as in setMute.
        String[] values = new String[]{meetingId, state ? "1" : "0"};
        NetRequest.create("PalyTTSSwitch")
                .addParams(keys, values)
                .execute(MainApplication.getInstance(), false, new MessageListener() {
                    @Override
                    public void onMessage(String str) {
                        if (!TextUtils.isEmpty(str)) {
                            MeetingResultParser meetingResultParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                            meetingResultParser.parse(str);
                            NamedItem namedItem = meetingResultParser.current;
                            if (namedItem != null && namedItem.getId().equals("0")) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(namedItem != null ? namedItem.getId() : "-1",
                                            namedItem != null ? namedItem.getTitle() : "");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("-1", "");
                            }
                        }
                    }

                    @Override
                    public void onEvent(String code, String str, String str2) {
                        if (callback != null) {
                            callback.onFailure("-1", str);
                        }
                    }
                });
    }
}
