/*
 * Holds one meeting participant: the contact identity inherited from EKSuperUser, two phone
 * numbers, per-meeting state (address, publish/joined/online flags, role, display slot, video
 * ratio, speak option) and the views that show the participant's video and name. Constructors
 * either copy another member or set account, name, phone and contactType and then call refresh on
 * the application instance. reset clears the meeting state and copyFrom overwrites it. initViews
 * creates the video and name views once, and the show/hide methods act on them only when they
 * exist. The object moves between components as a Parcelable and is sent out as a MemberInfo XML
 * fragment.
 */
package com.evtavia.javabean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.im.message.MessageUtils;
import com.im.message.VoipCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public class EKMeetMember extends EKSuperUser {

    /**
     * setUserInfo can replace userPhone with the contact's mobile, while factPhone keeps the
     * number given at construction unless it is set explicitly.
     */
    private String userPhone;
    private String factPhone;

    private String ip;
    private int port;
    private boolean publish;
    private boolean joined;
    private ECMeetingMember.Type userType = ECMeetingMember.Type.PARTICIPANT;
    private boolean online = false;
    /**
     * -1 is both the initial value and the value reset restores.
     */
    private int showIndex = -1;
    private VideoRatio videoRatio = null;

    /**
     * speakOpt starts true, and reset sets it back to true.
     */
    private boolean speakOpt = true;

    /**
     * These view references come from initViews. They are not written to the Parcel and are copied
     * by neither the copy constructor nor copyFrom.
     */
    private View rootView;
    private SurfaceView videoView;
    private TextView nameView;

    public EKMeetMember() {

    }

    /**
     * Copies identity through the superclass constructor, then the phones and meeting state.
     * Unlike copyFrom, this copies both phone numbers. videoRatio and the views keep their
     * defaults.
     */
    public EKMeetMember(EKMeetMember meetMember) {
       super(meetMember);
        if (null != meetMember) {
            setUserPhone(meetMember.getUserPhone());
            setFactPhone(meetMember.getFactPhone());
            setIp(meetMember.getIp());
            setPort(meetMember.getPort());
            setPublish(meetMember.isPublish());
            setJoined(meetMember.isJoined());
            setUserType(meetMember.getUserType());
            setOnline(meetMember.isOnline());
            setShowIndex(meetMember.getShowIndex());
            setSpeakOpt(meetMember.isSpeakOpt());
        }
    }

    /**
     * Both phone fields get the same number, so factPhone starts equal to userPhone. refresh runs
     * only after every field has been assigned.
     */
    public EKMeetMember(String userAccount, String userName, String userPhone, int userType) {
        this.userPhone = userPhone;
        this.factPhone = userPhone;
        account = userAccount;
        displayName = userName;
        contactType = userType;
        refresh(MainApplication.getInstance());
    }

    /**
     * The phone number serves as account, display name and both phones. contactType 0 means
     * getSdkAccount passes it through encodeKey. YYB is stored in autoLoad.
     */
    public EKMeetMember(String phone, boolean YYB) {
        this.userPhone = phone;
        this.factPhone = phone;
        account = phone;
        displayName = phone;
        contactType = 0;
        autoLoad = YYB;
        refresh(MainApplication.getInstance());
    }

    /**
     * Chains through the other constructors. EKMeetMember("bob") becomes ("bob", 0), then ("bob",
     * "bob", 0), then ("bob", "bob", "bob", 0), so account, name and phone are all "bob" and
     * contactType is 0.
     */
    public EKMeetMember(String user) {
        this(user, 0);
    }

    public EKMeetMember(String userAccount, int userType) {
        this(userAccount, userAccount, userType);
    }

    public EKMeetMember(String userAccount, String userName, int userType) {
        this(userAccount, userName, userAccount, userType);
    }

    /**
     * Returns the meeting-state fields to their starting values so the same object can take part
     * again; account, display name and phones are left untouched.
     */
    public void reset() {
        setIp("");
        setPort(0);
        setPublish(false);
        setJoined(false);
        setUserType(ECMeetingMember.Type.PARTICIPANT);
        setOnline(false);
        setShowIndex(-1);
        setSpeakOpt(true);
    }

    @Override
    public void setUserInfo(ChatContact userInfo) {
        super.setUserInfo(userInfo);

        // Only userPhone follows the contact's mobile; factPhone stays as it was. A null contact
        // leaves userPhone unchanged.
        if (null != userInfo) {
            this.userPhone = userInfo.getMobile();
        }
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getFactPhone() {
        return factPhone;
    }

    public void setFactPhone(String factPhone) {
        this.factPhone = factPhone;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public ECMeetingMember.Type getUserType() {
        return userType;
    }

    public void setUserType(ECMeetingMember.Type userType) {
        this.userType = userType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public void setVideoRatio(VideoRatio videoRatio) {
        this.videoRatio = videoRatio;
    }

    public boolean isSpeakOpt() {
        return speakOpt;
    }

    public void setSpeakOpt(boolean speakOpt) {
        this.speakOpt = speakOpt;
    }

    /**
     * Overwrites only meeting-state fields, including videoRatio, from other; identity, phones and
     * views are left alone. The identity check skips copying onto itself. other must not be null,
     * because its fields are read directly.
     */
    public void copyFrom(EKMeetMember other) {
        if (this != other) {
            setIp(other.ip);
            setPort(other.port);
            setPublish(other.publish);
            setJoined(other.joined);
            setUserType(other.userType);
            setOnline(other.online);
            setShowIndex(other.showIndex);
            setVideoRatio(other.videoRatio);
            setSpeakOpt(other.isSpeakOpt());
        }
    }

    /**
     * 外部成员:按电话号码参会的联系人(contactType 1，服务器的MemberType 2)，不是IM帐号
     */
    public boolean isExternal() {
        return contactType == 1;
    }

    public String getSdkAccount() {
        // Accounts with contactType 0 go through MessageUtils.encodeKey before use with the SDK.
        // Any other type, such as an external phone member (1), is returned as stored.
        if (contactType == 0) {
            return MessageUtils.encodeKey(getAccount());
        } else {
            return getAccount();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    /**
     * showVideo and hideVideo do nothing until initViews has created the video view.
     */
    public void showVideo() {
        if (null != videoView) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    public void hideVideo() {
        if (null != videoView) {
            videoView.setVisibility(View.GONE);
        }
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    /**
     * Inflates the participant layout only when no video view exists yet. It returns true when the
     * views were just created and false when they already existed, so a second call neither
     * re-inflates nor replaces them. The layout is inflated without a parent, so the caller must
     * attach rootView itself.
     */
    public boolean initViews(Context context) {
        if (null == videoView) {
            View view = LayoutInflater.from(context).inflate(R.layout.conference_view_root, null);
            TextView nameView = view.findViewById(R.id.text_name);
            SurfaceView surfaceView = view.findViewById(R.id.surface_video);
            // When the layout's surface is an ECOpenGlView, it is set to crop mode and remote
            // rendering; a plain SurfaceView is kept as it is.
            if (surfaceView instanceof ECOpenGlView) {
                ECOpenGlView ecOpenGlView = (ECOpenGlView) surfaceView;
                ecOpenGlView.setAspectMode(ECOpenGlView.AspectMode.CROP);
                ecOpenGlView.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
            }
            setRootView(view);
            setVideoView(surfaceView);
            setNameView(nameView);
            return true;
        }
        return false;
    }

    /**
     * Unlike hideVideo, this also empties the name label. Either view may be absent and is then
     * skipped.
     */
    public void hideVideoAndClearName() {
        if (null != videoView) {
            videoView.setVisibility(View.GONE);
        }
        if (null != nameView) {
            nameView.setText("");
        }
    }

    @Override
    public String toString() {
        // joined, online and videoRatio are not part of this text.
        return "EKMeetMember{" +
                "UserAccount='" + account + '\'' +
                ", UserName='" + displayName + '\'' +
                ", mUserPhone='" + userPhone + '\'' +
                ", contactType=" + contactType +
                ", mFactPhone='" + factPhone + '\'' +
                ", showIndex=" + showIndex +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", publish=" + publish +
                ", userType=" + userType +
                ", speakOpt=" + speakOpt +
                '}';
    }

    public String toXml() {
        // MemberType comes from contactType: 1 maps to 2 and every other value maps to 1. For
        // example, an external member with contactType 1 yields <MemberType>2</MemberType>.
        int type = 1;
        if (contactType == 1) {
            type = 2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<MemberInfo>");
        {
            sb.append("<MemberAccount>");
            sb.append(account);
            sb.append("</MemberAccount>");
            sb.append("<MemberPhone>");
            // Only the phone is normalised; account and name are appended as stored.
            sb.append(VoipCallManager.normalizePhone(userPhone));
            sb.append("</MemberPhone>");
            sb.append("<MemberType>");
            sb.append(type);
            sb.append("</MemberType>");
            sb.append("<MemberName>");
            sb.append(displayName);
            sb.append("</MemberName>");
        }
        sb.append("</MemberInfo>");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields follow the superclass data in a fixed order that the Parcel constructor must read
        // back exactly, so adding or moving a field here needs the same change there. Booleans are
        // written as the bytes 1 and 0.
        super.writeToParcel(dest, flags);
        dest.writeString(userPhone);
        dest.writeString(factPhone);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeByte((byte) (publish ? 1 : 0));
        dest.writeByte((byte) (joined ? 1 : 0));
        // A null userType is written as -1, otherwise as its enum ordinal, so both sides depend on
        // the SDK's enum order.
        dest.writeInt(null == userType ? -1 : userType.ordinal());
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(showIndex);
        dest.writeParcelable(videoRatio, flags);
        dest.writeByte((byte) (speakOpt ? 1 : 0));
    }

    protected EKMeetMember(Parcel in) {
        super(in);
        userPhone = in.readString();
        factPhone = in.readString();
        ip = in.readString();
        port = in.readInt();
        publish = in.readByte() != 0;
        joined = in.readByte() != 0;
        int typeOrdinal = in.readInt();
        // -1 restores null. Any other value indexes ECMeetingMember.Type.values(), and an ordinal
        // out of range throws ArrayIndexOutOfBoundsException.
        userType = typeOrdinal == -1 ? null : ECMeetingMember.Type.values()[typeOrdinal];
        online = in.readByte() != 0;
        showIndex = in.readInt();
        // VideoRatio's class loader is needed to rebuild the nested Parcelable. A null written by
        // writeParcelable reads back as null.
        videoRatio = in.readParcelable(VideoRatio.class.getClassLoader());
        speakOpt = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void onAttach(Context context) {
    }


    /**
     * Android looks up this CREATOR field to rebuild instances from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<EKMeetMember> CREATOR = new Parcelable.Creator<EKMeetMember>() {
        @Override
        public EKMeetMember createFromParcel(Parcel in) {
            return new EKMeetMember(in);
        }

        @Override
        public EKMeetMember[] newArray(int size) {
            return new EKMeetMember[size];
        }
    };
}
